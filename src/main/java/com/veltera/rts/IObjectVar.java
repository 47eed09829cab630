package com.veltera.rts;

/**
 * An item holding the handle of a Java object.
 */
public interface IObjectVar extends ICobolVar {
}

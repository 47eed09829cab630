package com.veltera.rts;

/**
 * An alphanumeric-edited item.
 */
public interface IPicAlphaEdit extends ICobolVar {
}

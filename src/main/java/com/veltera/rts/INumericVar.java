package com.veltera.rts;

/**
 * A numeric data item as the runtime services see it.
 */
public interface INumericVar extends ICobolVar {
}

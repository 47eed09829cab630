package com.veltera.rts;

/**
 * A numeric-edited item.
 */
public interface IPicNumEdit extends ICobolVar {
}

package com.veltera.rts;

/**
 * A key of a file, as its driver is told at open; the sequential and relative files have none.
 */
public class KeyDescription {
}

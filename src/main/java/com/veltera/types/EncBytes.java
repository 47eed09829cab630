package com.veltera.types;

/**
 * Marks the items whose bytes hold encoded characters (edited and national items).
 */
public interface EncBytes {
}

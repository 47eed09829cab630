package com.veltera.types;

/**
 * Marks the edited items, one- and two-byte: their bytes hold the edited characters.
 */
public interface EncBytes {
}

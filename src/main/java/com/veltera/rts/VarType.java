package com.veltera.rts;

/**
 * Marks the types that describe the storage format of a data item by a type code.
 */
public interface VarType {
}

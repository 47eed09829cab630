package com.veltera.gui;

/**
 * The user interface events that a spool printer may report to.
 */
public class Events {
}

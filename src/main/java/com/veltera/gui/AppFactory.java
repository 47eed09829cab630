package com.veltera.gui;

/**
 * The user interface of a run; kept in VelteraSystem and handed on to the threads it starts.
 */
public class AppFactory {
}

package com.veltera.gui;

/**
 * The call channel to a remote client, held by FactoryData.
 */
public class ClientCall {
}

package com.zenlavex.irhost.mina;

/**
 * The type of protocol used to send data.
 */
public enum SocketType {
    UDP, TCP
}

package de.blinkt.publifon_datos.core;

/** Stand-in for the VPN core's connection levels. */
public enum ConnectionStatus {
    /**
     * Only three levels here; the VPN core's enum has more.
     */
    LEVEL_CONNECTED,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_NOTCONNECTED
}

package de.blinkt.publifon_datos;

/**
 * Stand-in for the VPN core's launch screen. ForTestingActivity only names it in an intent and
 * launches the profile itself, so it has no members.
 */
public class LaunchVPN {
}

package de.blinkt.publifon_datos.fragments;

import androidx.fragment.app.Fragment;

/** Stand-in for the VPN core's profile list screen; callers only create it. */
public class VPNProfileList extends Fragment {
}

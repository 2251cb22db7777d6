package de.blinkt.publifon_datos.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import de.blinkt.publifon_datos.VpnProfile;
import de.blinkt.publifon_datos.core.ProfileManager;
import de.blinkt.publifon_datos.core.VpnStatus;

/**
 * Stand-in for the VPN core's config import screen: reads the OpenVPN config at the intent's URI
 * (its "remote" line and <ca> block) into a new profile; an unreadable config cancels.
 */
public class ConfigConverter extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        int result = RESULT_CANCELED;
        if ("de.blinkt.publifon_datos.IMPORT_PROFILE".equals(getIntent().getAction()) && uri != null) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                VpnProfile profile = new VpnProfile(uri.getLastPathSegment(), UUID.randomUUID());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder ca = null;
                String line;
                // Only remote lines and the <ca> block are read, and the profile is saved at once;
                // the VPN core's import parses every directive and lets the user review it first.
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.equals("<ca>")) {
                        ca = new StringBuilder();
                    } else if (line.equals("</ca>") && ca != null) {
                        profile.mCaCert = ca.toString();
                        ca = null;
                    } else if (ca != null) {
                        ca.append(line).append('\n');
                    } else if (line.startsWith("remote ")) {
                        String[] parts = line.split("\\s+");
                        profile.mServerName = parts[1];
                        if (parts.length > 2) {
                            profile.mServerPort = Integer.parseInt(parts[2]);
                        }
                    }
                }
                ProfileManager.getInstance(this).addProfile(profile);
                result = RESULT_OK;
            } catch (IOException | RuntimeException e) {
                VpnStatus.logException("Import", e);
            }
        }
        setResult(result);
        finish();
    }
}

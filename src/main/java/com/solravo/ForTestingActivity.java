/*
 * Loads a saved coupon from preferences, shows its campaign image or video, and on a button tap
 * starts a fixed VPN profile through the bundled OpenVPN library. The tap path is vpnConnection,
 * then startVpnFromIntent, then launchVPN, which asks for the system VPN permission and continues
 * in onActivityResult. When the profile still lacks a password, askForPW fills or asks for it, and
 * binding the status service through mConnection caches it and re-enters onActivityResult until
 * nothing is missing. The field vpnProfile is shared by every step and must be loaded by
 * vpnConnection first. Nested Glide classes swap in an OkHttp-backed URL loader and a loader that
 * maps any string to one fixed image.
 */
package com.solravo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.Excludes;
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.module.AppGlideModule;
import com.google.firebase.iid.FirebaseInstanceId;

import de.blinkt.publifon_datos.LaunchVPN;
import de.blinkt.publifon_datos.VpnProfile;
import de.blinkt.publifon_datos.activities.ConfigConverter;
import de.blinkt.publifon_datos.api.ExternalAppDatabase;
import de.blinkt.publifon_datos.core.ConnectionStatus;
import de.blinkt.publifon_datos.core.IServiceStatus;
import de.blinkt.publifon_datos.core.OpenVPNStatusService;
import de.blinkt.publifon_datos.core.Preferences;
import de.blinkt.publifon_datos.core.ProfileManager;
import de.blinkt.publifon_datos.core.VPNLaunchHelper;
import de.blinkt.publifon_datos.core.VpnStatus;
import de.blinkt.publifon_datos.fragments.VPNProfileList;

import io.cordova.publifon.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

import okhttp3.OkHttpClient;

/**
 * The activity holds the whole launch state in fields, so each step reads what earlier steps
 * stored rather than passing values along.
 */
public class ForTestingActivity extends AppCompatActivity {

    private ImageView testingImageView;
    private VideoView sponsorPromVideoView;
    private RedeemedCouponModel couponObject;
    private String jsonResponse;
    /**
     * Holds the app-private "com.solravo" preferences, where the coupon JSON is kept under the key
     * "jsonResponse".
     */
    SharedPreferences sharedPreferences;
    private Button testingButton;
    private VpnProfile vpnProfile;
    private VpnProfile mSelectedProfile;
    /**
     * Request code for the system VPN consent screen; onActivityResult acts only on this code.
     */
    private static final int START_VPN_PROFILE = 70;
    /**
     * When true, launching skips updating the recently-used profile list.
     */
    private boolean mhideLog = false;
    /**
     * Set once any root command exits with status 0, and from then on launchVPN skips the chown
     * step.
     */
    private boolean mCmfixed = false;
    /**
     * Request code for the profile import started in onCreate; onActivityResult does nothing for
     * it.
     */
    private static final int IMPORT_PROFILE = 231;
    /**
     * Login password kept only in memory when "save password" is unchecked, and handed to the
     * status service as cached type 3.
     */
    private String mTransientAuthPW;
    private int typeInt = 2131689859;
    /**
     * Certificate or PKCS12 password typed in the dialog, handed to the status service as cached
     * type 2.
     */
    private String mTransientCertOrPCKS12PW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_testing);

        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // When nothing has been stored yet, the empty default is what gets parsed.
        jsonResponse = sharedPreferences.getString("jsonResponse", "");
        // couponObject must be set here, before imageOrVideoSelector and the coupon logging read
        // its campaign.
        couponObject = Utils.getCouponObject(jsonResponse);

        Log.i("Clicked: ", "Firebase Token: " + FirebaseInstanceId.getInstance().getToken());

        testingImageView = findViewById(R.id.testingImageView);
        sponsorPromVideoView = findViewById(R.id.sponsorPromVideoView);

        testingButton = findViewById(R.id.testingButton);
        testingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ForTestingActivity.this, "Clicked!", Toast.LENGTH_SHORT).show();
                vpnConnection();
            }
        });

        imageOrVideoSelector(testingImageView, sponsorPromVideoView);
        Log.i("Coupon: ", couponObject.getCampaign().getMediaURL());
        Utils.printCouponInfo(couponObject);

        // Builds a file URI and sends it to ConfigConverter with the import action, then waits for
        // a result under IMPORT_PROFILE.
        Uri uri = new Uri.Builder().path("hfhf").scheme("file").build();
        Intent intent = new Intent(this, ConfigConverter.class);
        intent.setAction("de.blinkt.publifon_datos.IMPORT_PROFILE");

        intent.setData(uri);
        startActivityForResult(intent, IMPORT_PROFILE);
    }

    private void vpnConnection() {
        // Loads the profile stored under the fixed UUID, which may be null if none was imported;
        // launchVPN then returns early.
        vpnProfile = ProfileManager.get(this, Utils.CONST_UUID.toString());

        Log.i("Clicked: ", "Movo MainActivity vpnConnection: vpnProfile name: " + vpnProfile);

        VPNProfileList profileList = new VPNProfileList();
        Intent intent = new Intent(getApplicationContext(), LaunchVPN.class);
        // The extra key matches the one startVpnFromIntent reads back.
        intent.putExtra("de.blinkt.publifon_datos.fragments.shortcutProfileUUID", Utils.CONST_UUID);
        intent.setAction(Intent.ACTION_MAIN);
        // The intent is never started as an activity; it is passed straight to this class's own
        // handler, so LaunchVPN is only its target name.
        startVpnFromIntent(intent);
    }


    protected void startVpnFromIntent(Intent intent) {

        Log.i("Clicked: ", "LaunchVPN startVpnFromIntent");

        String action = intent.getAction();

        // Only ACTION_MAIN is handled, and an intent with any other action does nothing.
        if (Intent.ACTION_MAIN.equals(action)) {
            // The log is cleared unless the "clearlogconnect" preference is explicitly false,
            // since it defaults to true.
            if (Preferences.getDefaultSharedPreferences(this).getBoolean("clearlogconnect", true))
                VpnStatus.clearLog();

            // we got called to be the starting point, most likely a shortcut
            String shortcutUUID = intent.getStringExtra("de.blinkt.publifon_datos.fragments.shortcutProfileUUID");
            Log.i("Clicked: ", "LaunchVPN startVpnFromIntent shortcutUUID: " + shortcutUUID);

            String shortcutName = intent.getStringExtra("de.blinkt.publifon_datos.fragments.shortcutProfileName");
            mhideLog = intent.getBooleanExtra("de.blinkt.publifon_datos.fragments.showNoLogWindow", false);

            Log.i("Clicked: ", "LaunchVPN startVpnFromIntent, ProfileManager.get(this, shortcutUUID)");
            VpnProfile profileToConnect = ProfileManager.get(this, shortcutUUID);

            // A lookup by name happens only when a name was given and the UUID lookup found
            // nothing. In that case the calling package must hold remote-action permission, or the
            // activity finishes without launching.
            if (shortcutName != null && profileToConnect == null) {
                Log.i("Clicked: ", "LaunchVPN startVpnFromIntent, ProfileManager.get(this, shortcutUUID), shortcutName != null && profileToConnect == null");
                profileToConnect = ProfileManager.getInstance(this).getProfileByName(shortcutName);
                ExternalAppDatabase db = new ExternalAppDatabase(this);
                if (!db.checkRemoteActionPermission(this, getCallingPackage())) {
                    finish();
                    return;
                }
            }
            mSelectedProfile = profileToConnect;
            launchVPN();
        }
    }

    void launchVPN() {

        Log.i("Clicked: ", "LaunchVPN launchVPN() ");

        // Checks and later starts vpnProfile, the field loaded in vpnConnection, so that method
        // must run first. With no profile stored under the UUID there is nothing to start.
        if (vpnProfile == null)
            return;
        // checkProfile returns a string resource id, and any result other than no_error_found
        // stops the launch silently.
        int vpnok = vpnProfile.checkProfile(this);
        if (vpnok != R.string.no_error_found) {
            Log.i("Clicked: ", "LaunchVPN launchVPN(), vpnok != R.string.no_error_found ");
            return;
        }

        Log.i("Clicked: ", "LaunchVPN launchVPN(), after vpnok != R.string.no_error_found");
        // prepare returns null when this app already holds VPN permission, and otherwise returns
        // the system consent intent.
        Intent intent = VpnService.prepare(this);

        SharedPreferences prefs = Preferences.getDefaultSharedPreferences(this);
        boolean usecm9fix = prefs.getBoolean("useCM9Fix", false);
        boolean loadTunModule = prefs.getBoolean("loadTunModule", false);

        // Both root steps are off unless their preferences are set, since both default to false.
        if (loadTunModule)
            execeuteSUcmd("insmod /system/lib/modules/tun.ko");

        if (usecm9fix && !mCmfixed) {
            execeuteSUcmd("chown system /dev/tun");

        }

        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Start the query
            try {

                startActivityForResult(intent, START_VPN_PROFILE);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            // With permission already granted, no consent screen is shown, and the same path as a
            // user approval is entered directly.
            onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
        }
    }


    /**
     * Runs the command through su -c and blocks the calling thread until the process exits. Here
     * that is the UI thread, because launchVPN runs from the button tap. A nonzero exit leaves
     * mCmfixed unchanged, and a failed start or an interruption is only logged.
     */
    private void execeuteSUcmd(String cmd) {
        ProcessBuilder pb = new ProcessBuilder("su", "-c", cmd);
        try {
            Process p = pb.start();
            int ret = p.waitFor();
            if (ret == 0)
                mCmfixed = true;
        } catch (InterruptedException | IOException e) {
            VpnStatus.logException("SU command", e);
        }
    }


    /**
     * The two checks are independent. "image" only reveals the image view and loads nothing into
     * it, "video" sets up playback, and any other type leaves both views as the layout defines
     * them.
     */
    private void imageOrVideoSelector(ImageView testingImageView, VideoView sponsorPromVideoView) {

        if (couponObject.getCampaign().getMediaType().equals("image")) {
            testingImageView.setVisibility(View.VISIBLE);
        }

        if (couponObject.getCampaign().getMediaType().equals("video")) {
            sponsorPromVideoView.setVisibility(View.VISIBLE);

            String videoUrlString = couponObject.getCampaign().getMediaURL();

            MediaController mediaController = new MediaController(ForTestingActivity.this);
            mediaController.setAnchorView(sponsorPromVideoView);
            mediaController.setMediaPlayer(sponsorPromVideoView);

            Uri videoUri = Uri.parse(videoUrlString);
            sponsorPromVideoView.setMediaController(mediaController);
            sponsorPromVideoView.setVideoURI(videoUri);
            // Playback begins only once the stream is prepared, so starting never races the
            // loading of the URI.
            sponsorPromVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    sponsorPromVideoView.start();
                }
            });

        }

    }

    /**
     * type is the string resource id returned by needUserPWInput, so it also supplies the name
     * shown in the dialog title.
     */
    private void askForPW(int type) {

        Log.i("Clicked: ", "LaunchVPN askForPW type: " + type);

        final EditText entry = new EditText(this);
        entry.setSingleLine();

        entry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        entry.setTransformationMethod(new PasswordTransformationMethod());

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getString(R.string.pw_request_dialog_title, getString(type)));
        dialog.setMessage(getString(R.string.pw_request_dialog_prompt, vpnProfile.mName));

        LayoutInflater inflater = getLayoutInflater();
        View userpwlayout = inflater.inflate(R.layout.userpass, null, false);
        // For login credentials the userpass layout is pre-filled from the profile. "Save
        // password" starts checked exactly when the profile already has a password.
        if (type == R.string.password) {
            ((EditText) userpwlayout.findViewById(R.id.username)).setText(vpnProfile.mUsername);
            ((EditText) userpwlayout.findViewById(R.id.password)).setText(vpnProfile.mPassword);

            ((CheckBox) userpwlayout.findViewById(R.id.save_password)).setChecked(!TextUtils.isEmpty(vpnProfile.mPassword));
            ((CheckBox) userpwlayout.findViewById(R.id.show_password))
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Toggling the checkbox switches the password field between visible
                            // and masked input.
                            if (isChecked) {
                                ((EditText) userpwlayout.findViewById(R.id.password)).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            } else {
                                ((EditText) userpwlayout.findViewById(R.id.password)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            }
                        }
                    });
            dialog.setView(userpwlayout);
        } else {
            dialog.setView(entry);
        }

        // For the username and password the dialog is built but never shown; fixed credentials are
        // applied directly. A certificate or key file password is asked for in the dialog.
        if (type == R.string.password) {
            Log.i("Clicked: ", "Movo MainActivity askForPW AlertDialog.Builder PositiveButton if (type == R.string.password)");
            vpnProfile.mUsername = "VPN_USERNAME_PLACEHOLDER";
            // If saving is checked, the password is stored on the profile. Otherwise the profile
            // password is cleared and the value is kept only in mTransientAuthPW for the service
            // to cache.
            if (((CheckBox) userpwlayout.findViewById(R.id.save_password)).isChecked()) {
                vpnProfile.mPassword = "VPN_PASSWORD_PLACEHOLDER";
                Log.i("Clicked: ", "Movo MainActivity askForPW AlertDialog.Builder PositiveButton if (CheckBox)");
            } else {
                vpnProfile.mPassword = null;
                mTransientAuthPW = "VPN_PASSWORD_PLACEHOLDER";
                Log.i("Clicked: ", "Movo MainActivity askForPW AlertDialog.Builder PositiveButton if (type == R.string.password), else");
            }
        } else {
            // Accepting caches what was typed, even when empty, and binds the service as below.
            dialog.setPositiveButton(android.R.string.ok, (d, which) -> {
                mTransientCertOrPCKS12PW = entry.getText().toString();
                Log.i("Clicked: ", "Movo MainActivity askForPW AlertDialog.Builder PositiveButton else");
                bindService(new Intent(ForTestingActivity.this, OpenVPNStatusService.class), mConnection, Context.BIND_AUTO_CREATE);
            });
            dialog.show();
            return;
        }

        // Binding triggers mConnection, which caches the transient passwords and resumes the
        // launch.
        Log.i("Clicked: ", "Movo MainActivity askForPW AlertDialog.Builder PositiveButton intent");

        Intent intent = new Intent(ForTestingActivity.this, OpenVPNStatusService.class);

        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == START_VPN_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                // needUserPWInput returns 0 when nothing is missing and otherwise the resource id
                // of the missing password kind. Each pass through askForPW and mConnection comes
                // back here to check again.
                int needpw = vpnProfile.needUserPWInput(mTransientCertOrPCKS12PW, mTransientAuthPW);
                if (needpw != 0) {
                    VpnStatus.updateStateString("USER_VPN_PASSWORD", "", R.string.state_user_vpn_password,
                            ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
                    askForPW(needpw);
                } else {
                    boolean showlogwindow = Preferences.getDefaultSharedPreferences(this).getBoolean("showlogwindow", true);

                    // The profile is recorded as recently used only when the launching intent did
                    // not hide the log and "showlogwindow" is not false, since that preference
                    // defaults to true.
                    if (!mhideLog && showlogwindow) {
                        ProfileManager.updateLRU(this, vpnProfile);
                    }

                    VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User declined the VPN permission
                VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled,
                        ConnectionStatus.LEVEL_NOTCONNECTED);

                // On API level 24 and above, a refusal additionally logs the always-on VPN
                // warning.
                if (Build.VERSION.SDK_INT >= 24)
                    VpnStatus.logError(R.string.nought_alwayson_warning);
            }
        }
    }

    /**
     * Single-use connection to the status service, bound by askForPW.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            IServiceStatus serviceStub = IServiceStatus.Stub.asInterface(service);
            try {
                if (mTransientAuthPW != null) {
                    // Only passwords that were actually collected are sent, so a null field leaves
                    // the cache for that type untouched.
                    serviceStub.setCachedPassword(vpnProfile.getUUIDString(), 3, mTransientAuthPW);
                }
                if (mTransientCertOrPCKS12PW != null) {
                    serviceStub.setCachedPassword(vpnProfile.getUUIDString(), 2, mTransientCertOrPCKS12PW);
                }
                // Re-enters the permission-granted branch so the profile is checked again with the
                // newly cached passwords.
                onActivityResult(START_VPN_PROFILE, Activity.RESULT_OK, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // Unbinds after one callback, including after a RemoteException, so a failed call ends
            // the launch with no retry.
            unbindService(this);
        }

        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Downloads one bitmap from a fixed address, ignoring its parameters, and tags the thread's
     * network traffic for statistics. Its result is null when the request fails or the data cannot
     * be decoded, and onPostExecute does nothing further with it.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream urlLoader = null;
            Bitmap bitmap = null;

            try {
                TrafficStats.setThreadStatsTag(123456);
                URL imageURL = new URL("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcQyKO4uPb3H_twrW-t_PH-w8EqiAplTFHykttqQTn4pSptzSI2p");
                HttpURLConnection connect = (HttpURLConnection) imageURL.openConnection();
                connect.connect();
                urlLoader = connect.getInputStream();

                bitmap = BitmapFactory.decodeStream(urlLoader);
                Log.e("bitmap", "bitmap: " + bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so it is released even when decoding throws, and
                // a failure to close is only logged.
                if (urlLoader != null) {
                    try {
                        urlLoader.close();
                    } catch (IOException e) {
                        Log.e("Exception", "Exception while closing inputstream" + e);
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Excludes Glide's stock OkHttp module and turns off manifest module parsing, so this class
     * alone decides the registration. It then replaces the loader for GlideUrl streams with one
     * backed by a new OkHttpClient.
     */
    @Excludes(OkHttpLibraryGlideModule.class)
    public final class MyAppGlideModule extends AppGlideModule {
        @Override
        public boolean isManifestParsingEnabled() {
            return false;
        }

        @Override
        public void registerComponents(Context context, Glide glide, Registry registry) {
            super.registerComponents(context, glide, registry);
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(new OkHttpClient()));
        }
    }

    /**
     * Wraps a GlideUrl loader and returns the same fixed image URL for every string model,
     * whatever the requested width, height or options.
     */
    public class SameImageLoader extends BaseGlideUrlLoader<String> {
        public SameImageLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
            super(concreteLoader);
        }

        @Override
        protected String getUrl(String model, int width, int height, Options options) {
            return "https://img.discogs.com/SLLPFJ_vMX9ZrhktQjO_nS_-iqg=/fit-in/300x300/filters:strip_icc():format(jpeg):mode_rgb():quality(40)/discogs-images/A-110593-1449578430-6807.jpeg.jpg";
        }

        @Override
        public boolean handles(String url) {
            return true;
        }

        /**
         * Builds a SameImageLoader around the GlideUrl-to-stream loader obtained from the
         * multi-factory; teardown has nothing to release.
         */
        public class Factory implements ModelLoaderFactory<String, InputStream> {
            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
                return new SameImageLoader(multiFactory.build(GlideUrl.class, InputStream.class));
            }

            @Override
            public void teardown() {

            }
        }
    }
}

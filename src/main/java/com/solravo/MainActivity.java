/*
 * Runs the data coupon's home screen. onCreate reads the coupon JSON and type from the
 * "com.solravo" preferences, styles the views from the campaign, restores the switch and the
 * notification list, and listens for pushed messages. onResume starts the expire logout once
 * couponExpireDate has passed, and shows the active-coupon dialog once when SplashActivity asks
 * for it. Turning the switch on records the start time, starts VPNTimerService, builds a
 * VpnProfile and launches OpenVPN through onActivityResult after any permission request; turning
 * it off stops the timer and disconnects.
 */
package com.solravo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.VpnService;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.voz.VozActivity;

import de.blinkt.publifon_datos.VpnProfile;
import de.blinkt.publifon_datos.core.ConnectionStatus;
import de.blinkt.publifon_datos.core.ProfileManager;
import de.blinkt.publifon_datos.core.VPNLaunchHelper;
import de.blinkt.publifon_datos.core.VpnStatus;

import io.cordova.publifon.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.ApplicationsAdapter;
import solravo.Utils.ObjectSerializer;
import solravo.Utils.SliderAdapter;
import solravo.Utils.TimeUtils;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.model.RedeemedCouponModel.Servers;
import solravo.service.LogOut;
import solravo.service.MovoDisconnectVPN;
import solravo.service.UnlinkCouponRequest;
import solravo.service.VPNTimerService;

/**
 * Home of a data coupon: the switch that turns the data service (VPN) on for ten minutes, the
 * coupon's applications, the pushed notifications and the side drawer menu. COMBO coupons also
 * reach VozActivity from the bottom bar.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code that ties the permission screen's result back to onActivityResult.
     * vpnConnection also passes it itself when permission already exists.
     */
    private static final int START_VPN_PROFILE = 70;

    /**
     * Static so TimerNotificationReceiver can turn it off when the ten minutes are over.
     */
    public static SwitchCompat vpnSwitch;

    private SharedPreferences sharedPreferences;
    private RedeemedCouponModel couponObject;
    private CouponType couponType;
    private SharedStyles sharedStyles;
    /**
     * Built by the latest vpnConnection call and read again in onActivityResult, so it must be set
     * before that result arrives.
     */
    private VpnProfile vpnProfile;
    private DrawerLayout drawerLayout;
    private TextView vpnStatusTextView;
    private ViewPager notificationsViewPager;
    /**
     * The same list object is handed to the SliderAdapter, so adding to it and calling
     * notifyDataSetChanged updates the pager.
     */
    private ArrayList<String> notifications;
    /**
     * Both dialogs are created once and refilled with setContentView each time they are shown.
     * unlinkDialog serves both the unlink layout and the active-coupon layout.
     */
    private Dialog couponInfoDialog;
    private Dialog unlinkDialog;

    // Pushed messages arrive from PublifonFirebaseMessagingService as the local broadcast "Data".
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addNotification(intent.getStringExtra("message"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        couponInfoDialog = new Dialog(this);
        unlinkDialog = new Dialog(this);

        sharedPreferences = getSharedPreferences("com.solravo", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("hasAPIExpiration", true).apply();
        couponType = CouponType.values()[sharedPreferences.getInt("couponType", -1)];
        couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));
        sharedStyles = new SharedStyles(this, couponObject);
        // Campaign colours arrive as strings parsed by Color.parseColor, which throws
        // IllegalArgumentException on an unparsable value.
        int backgroundColor = Color.parseColor(couponObject.getCampaign().getBackgrounColor());
        findViewById(R.id.mainLayout).setBackgroundColor(backgroundColor);
        getWindow().setStatusBarColor(backgroundColor);

        drawerLayout = findViewById(R.id.drawerLayout);
        ImageView hamburgerMenu = findViewById(R.id.hamburgerMenu);
        hamburgerMenu.setColorFilter(Color.parseColor(couponObject.getCampaign().getTextColor()));
        hamburgerMenu.setOnClickListener(view -> drawerLayout.openDrawer(Gravity.START));
        NavigationView navigationMenu = findViewById(R.id.navigationViewMenu);
        sharedStyles.slideMenu(navigationMenu);
        // The emergency contacts entry belongs to the emergency coupon only.
        navigationMenu.getMenu().findItem(R.id.contact_emergency).setVisible(false);
        // Returning false leaves the tapped entry unselected, so the menu never shows a
        // highlighted item.
        navigationMenu.setNavigationItemSelectedListener(item -> {
            onSlideMenuSelection(item.getItemId());
            return false;
        });

        vpnStatusTextView = findViewById(R.id.vpnStatusTextView);
        sharedStyles.commonText(vpnStatusTextView);
        // Assigned to the static field, so every new MainActivity replaces the switch that other
        // classes reach.
        vpnSwitch = findViewById(R.id.vpnSwitch);
        Utils.setSwitchColor(vpnSwitch, Color.parseColor(couponObject.getCampaign().getAccentuationColor()),
                getResources().getColor(R.color.gray));
        // The stored state is restored before the listener is set, so restoring it starts nothing.
        vpnSwitch.setChecked(sharedPreferences.getBoolean("isSwitchChecked", false));
        showVpnStatus(vpnSwitch.isChecked());
        // Every change of the check runs switchOn or switchOff, whether the user taps it or code
        // calls setChecked(false) in onResume, vpnConnection, onActivityResult or openVozActivity.
        // Unchecking from code therefore also stops the timer and disconnects.
        vpnSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                switchOn();
            } else {
                switchOff();
            }
        });

        ListView applicationsListView = findViewById(R.id.applicationsListView);
        applicationsListView.setAdapter(new ApplicationsAdapter(this, R.layout.applications_list_item,
                couponObject.getApplications(), sharedStyles));

        // Loaded before the adapter is built, so earlier messages reappear after a restart.
        notifications = loadNotifications();
        notificationsViewPager = findViewById(R.id.notificationsViewPager);
        notificationsViewPager.setAdapter(new SliderAdapter(this, notifications, couponObject.getCampaign().getTextColor()));
        // Registered here and unregistered in onDestroy, so messages still arrive while the screen
        // is paused but not after it is destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("Data"));

        // Only COMBO coupons show the bottom bar; other types keep the visibility set in the
        // layout.
        if (couponType == CouponType.COMBO) {
            BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
            bottomNavigation.setVisibility(View.VISIBLE);
            bottomNavigation.setOnNavigationItemSelectedListener(item -> {
                if (item.getItemId() == R.id.phone) {
                    openVozActivity();
                }
                return false;
            });
        }

        // SplashActivity reads these back to return here when a link arrives.
        SharedPreferences.Editor editorCuponEnable = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit();
        // The editor keeps both puts, so the second apply writes the flag and the activity name
        // together.
        editorCuponEnable.putBoolean("CuponEnableDis", true).apply();
        editorCuponEnable.putString("Acitivty", "MainActivity").apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate. Unchecking the switch
        // runs switchOff through the listener, so the timer and connection stop before the expire
        // logout starts.
        if (!checkCouponLife()) {
            vpnSwitch.setChecked(false);
            new LogOut(this).startLogout(UnlinkCouponRequest.Type.expire);
            return;
        }

        // The flag is cleared before the dialog opens, so each flag SplashActivity sets shows the
        // dialog only once.
        SharedPreferences cuponEnable = getSharedPreferences("CuponEnableDis", MODE_PRIVATE);
        if (cuponEnable.getBoolean("secondDynamic", false)) {
            cuponEnable.edit().putBoolean("secondDynamic", false).apply();
            activeCoupon();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    /**
     * Back is ignored, as on the other coupon screens.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * A data coupon ends at couponExpireDate, which SuccessActivity stores when it is activated.
     */
    private boolean checkCouponLife() {
        // The current time is formatted and parsed again, so both dates go through the same Utils
        // string format before they are compared.
        Date currentDate = Utils.getDateFromString(Utils.getCurrentDateAndTime());
        Date expireDate = Utils.getDateFromString(sharedPreferences.getString("couponExpireDate", ""));
        return !Utils.isCouponExpired(currentDate, expireDate);
    }

    // VPNTimerService reads "miliseconds" and fires TimerNotificationReceiver ten minutes later.
    private void switchOn() {
        // Saved so onCreate can restore the switch after a restart without running the listener.
        sharedPreferences.edit().putBoolean("isSwitchChecked", true).apply();
        // Start time of the ten-minute window that VPNTimerService reads.
        sharedPreferences.edit().putLong("miliseconds", System.currentTimeMillis()).apply();
        startService(new Intent(this, VPNTimerService.class));
        showVpnStatus(true);
        // vpnConnection may uncheck the switch again, which runs switchOff and undoes the flag,
        // the timer and the status text set above.
        vpnConnection();
    }

    private void switchOff() {
        sharedPreferences.edit().putBoolean("isSwitchChecked", false).apply();
        stopService(new Intent(this, VPNTimerService.class));
        // Constructed only for its effect; the instance is not kept.
        new MovoDisconnectVPN(getApplicationContext());
        showVpnStatus(false);
    }

    private void showVpnStatus(boolean isActive) {
        vpnStatusTextView.setText(isActive ? Utils.VPN_SERVICE_ACTIVE : Utils.VPN_SERVICE_DISCONNECTED);
    }

    /**
     * Stores the coupon's server and credentials as the profile CONST_UUID and launches it as the
     * VPN core's LaunchVPN does. The password is the one ValidateActivity stored from data_vpn.
     */
    private void vpnConnection() {
        Servers server = couponObject.getServer();
        // Always built under Utils.CONST_UUID, so every activation uses the same profile identity
        // with the coupon's current server values.
        vpnProfile = new VpnProfile(server.getName(), Utils.CONST_UUID);
        vpnProfile.mServerName = server.getRemote();
        vpnProfile.mServerPort = server.getPort();
        vpnProfile.mCaCert = server.getCaCert();
        vpnProfile.mUsername = couponObject.getDataVPN().getUsername();
        vpnProfile.mPassword = sharedPreferences.getString("password", "");
        ProfileManager.getInstance(this).addProfile(vpnProfile);

        // checkProfile returns a string resource id. Anything other than no_error_found unchecks
        // the switch, which runs switchOff.
        if (vpnProfile.checkProfile(this) != R.string.no_error_found) {
            vpnSwitch.setChecked(false);
            return;
        }
        // prepare returns an intent only while the user has not yet allowed the VPN.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission,
                    ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            startActivityForResult(intent, START_VPN_PROFILE);
        } else {
            // With permission already granted, the result path is called directly with RESULT_OK
            // and no data, so both cases launch from one place.
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go only to super.
        if (requestCode != START_VPN_PROFILE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Records the profile as last used before OpenVPN starts with the base context.
            ProfileManager.updateLRU(this, vpnProfile);
            VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
        } else {
            VpnStatus.updateStateString("USER_VPN_PERMISSION_CANCELLED", "", R.string.state_user_vpn_permission_cancelled,
                    ConnectionStatus.LEVEL_NOTCONNECTED);
            Toast.makeText(this, Utils.NEED_TO_ACTIVATE_VPN, Toast.LENGTH_LONG).show();
            // Unchecking runs switchOff, which clears "isSwitchChecked" and stops the timer
            // started in switchOn.
            vpnSwitch.setChecked(false);
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> loadNotifications() {
        try {
            Object stored = ObjectSerializer.deserialize(sharedPreferences.getString("notifications", ""));
            if (stored != null) {
                return (ArrayList<String>) stored;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    // The newest message goes first and is kept with the others in "notifications".
    private void addNotification(String message) {
        // Inserted at index 0 so the newest message is the first page, which setCurrentItem(0)
        // below brings into view.
        notifications.add(0, message);
        try {
            // If serialization fails, the message is still shown but will not be kept after a
            // restart.
            sharedPreferences.edit().putString("notifications", ObjectSerializer.serialize(notifications)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
        notificationsViewPager.getAdapter().notifyDataSetChanged();
        notificationsViewPager.setCurrentItem(0);
    }

    /**
     * Calls and data do not run together, so going to the voice screen turns the data service off.
     */
    private void openVozActivity() {
        // Unchecking runs switchOff before the voice screen opens, so VPNTimerService and the
        // connection stop first.
        if (vpnSwitch.isChecked()) {
            Toast.makeText(this, Utils.FORCE_TURN_OFF_VPN, Toast.LENGTH_LONG).show();
            vpnSwitch.setChecked(false);
        }
        startActivity(new Intent(this, VozActivity.class));
        // Finished so VozActivity replaces this screen and back cannot return to it.
        finish();
    }

    /**
     * Ids not listed are ignored. Only the tutorial and close entries close the drawer; the other
     * entries leave it open behind the new screen or dialog.
     */
    public void onSlideMenuSelection(int id) {
        switch (id) {
            case R.id.tutorial:
                drawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(this, SwitchTutorialActivity.class).putExtra("isFromTutorialActivity", true));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.AcercaDe:
                openActivity(AboutActivity.class);
                break;
            case R.id.faqs:
                openActivity(FaqsActivity.class);
                break;
            case R.id.terms_cond:
                openActivity(TermsCondsActivity.class);
                break;
            case R.id.closeMenu:
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.couponDetails:
                showInfoDialog();
                break;
            case R.id.unlinkCoupon:
                unlinkCouponDialog();
                break;
        }
    }

    private void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /*
     * Detalle del cupón de datos.
     */
    public void showInfoDialog() {
        // The layout is inflated again on each opening, so every label below starts from its
        // layout text and gets its value appended only once.
        couponInfoDialog.setContentView(R.layout.coupon_details_layout);
        sharedStyles.couponInfoDialog(couponInfoDialog);

        TextView couponCodeTextView = couponInfoDialog.findViewById(R.id.couponCodeTextView);
        // The coupon code shown is the data VPN username.
        couponCodeTextView.setText(couponCodeTextView.getText() + couponObject.getDataVPN().getUsername());

        TextView redemptionDateTextview = couponInfoDialog.findViewById(R.id.redemptionDateTextview);
        String redemptionDateTime = sharedPreferences.getString("couponDateAndTimeRedemption", "");
        redemptionDateTextview.setText(redemptionDateTextview.getText() + TimeUtils.dateFormatter(redemptionDateTime));

        String expirationDate = sharedPreferences.getString("couponExpireDate", "");
        TextView timeLeftTextView = couponInfoDialog.findViewById(R.id.timeLeftTextView);
        // Time left runs from now to couponExpireDate, the same two dates checkCouponLife
        // compares.
        timeLeftTextView.setText(timeLeftTextView.getText() + Utils.getTimeLeftUntilExpire(
                Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(expirationDate)));
        TextView expireDateTextView = couponInfoDialog.findViewById(R.id.expireDateTextView);
        expireDateTextView.setText(expireDateTextView.getText() + TimeUtils.dateFormatter(expirationDate));

        // Glide loads the sponsor logo asynchronously into the dialog's image view.
        Glide.with(this).load(couponObject.getCompany().getLogoURL())
                .into((ImageView) couponInfoDialog.findViewById(R.id.sponsor_logo));
        couponInfoDialog.findViewById(R.id.acceptUserButton).setOnClickListener(v -> couponInfoDialog.dismiss());
        couponInfoDialog.show();
    }

    /*
     * Desvincular cupón
     */
    public void unlinkCouponDialog() {
        // The layout must be set again because activeCoupon may have put its own layout into this
        // same dialog.
        unlinkDialog.setContentView(R.layout.unlink_coupon_layout);
        sharedStyles.commonText(unlinkDialog.findViewById(R.id.attentionTextView));
        sharedStyles.commonText(unlinkDialog.findViewById(R.id.warningTextView));
        sharedStyles.commonCard(unlinkDialog.findViewById(R.id.unlinkCouponCardView));
        Button acceptUnlinkUserButton = unlinkDialog.findViewById(R.id.acceptUnlinkUserButton);
        sharedStyles.commonButton(acceptUnlinkUserButton);
        acceptUnlinkUserButton.setOnClickListener(v -> unlinkCoupon());
        Button cancelUnlinkUserButton = unlinkDialog.findViewById(R.id.cancelUnlinkUserButton);
        sharedStyles.commonButton(cancelUnlinkUserButton);
        cancelUnlinkUserButton.setOnClickListener(v -> unlinkDialog.dismiss());
        unlinkDialog.findViewById(R.id.closeUnlinkDialogImageView).setOnClickListener(v -> unlinkDialog.dismiss());
        // A transparent window background leaves only the layout's card visible.
        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }

    /**
     * The same unlink with the active_coupon_layout, shown once after SplashActivity sets
     * "secondDynamic" for a link that arrived while this coupon is active.
     */
    public void activeCoupon() {
        // This layout reuses the unlink layout's view ids, so the same handlers apply. Its colours
        // are fixed instead of coming from the campaign.
        unlinkDialog.setContentView(R.layout.active_coupon_layout);
        ((TextView) unlinkDialog.findViewById(R.id.attentionTextView)).setTextColor(Color.parseColor("#EE0000"));
        ((TextView) unlinkDialog.findViewById(R.id.warningTextView)).setTextColor(getResources().getColor(R.color.black));
        unlinkDialog.findViewById(R.id.acceptUnlinkUserButton).setOnClickListener(v -> unlinkCoupon());
        unlinkDialog.findViewById(R.id.cancelUnlinkUserButton).setOnClickListener(v -> unlinkDialog.dismiss());
        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }

    /**
     * Refused while the VPN core has the tunnel up; otherwise the coupon flags are cleared and the suspend
     * logout starts.
     */
    private void unlinkCoupon() {
        // The toast is shown and the dialog stays open, so the unlink can be tried again after the
        // switch is turned off.
        if (VpnStatus.isVPNActive()) {
            Toast.makeText(this, Utils.TO_SUPEND_COUPON_DISABLE_VPN_CONNECTION, Toast.LENGTH_LONG).show();
            return;
        }
        // Clears the flags and the "Acitivty" name that onCreate stored for SplashActivity.
        getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit().putBoolean("CuponEnableDis", false)
                .putBoolean("EmergencyBtnActive", false).putString("Acitivty", "").apply();
        // Clears the stored link session values.
        getSharedPreferences("DynamicLink", MODE_PRIVATE).edit().putString("phonenumber", "")
                .putString("uniqueid", "").putString("deepLink", "").apply();
        unlinkDialog.dismiss();
        // The dialog is dismissed before the suspend logout starts.
        new LogOut(this).startLogout(UnlinkCouponRequest.Type.suspend);
    }
}

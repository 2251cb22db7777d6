/*
 * Hosts the voice-coupon screen: a tabbed ViewPager of fragments with a side drawer menu and a
 * bottom bar, laid out and styled according to the stored coupon type and redemption type.
 * onCreate reads the "com.solravo" and "MyPrefsFile" preferences to choose the bottom navigation
 * and the campaign or plain styling. onStart and onStop start and stop the GPS service, and
 * onResume registers a receiver that copies broadcast coordinates into the shared static latitude
 * and longitude. On each resume, non-combo coupons are checked against the earlier of their
 * hour-based and date-based deadlines and are logged out once past it. Drawer items open info
 * pages, a coupon details dialog or an unlink dialog; unlinking is refused while a tun interface
 * is up, and otherwise clears several preference files and hands off to LogOut with a suspend
 * request.
 */
package com.solravo.voz;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.solravo.AboutActivity;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.FaqsActivity;
import com.solravo.MainActivity;
import com.solravo.TermsCondsActivity;
import com.solravo.emergencyContact.AddContactEmActivity;
import com.solravo.emergencyContact.EmergencyContactActivity;
import com.solravo.emergencyContact.SliderEmergency;
import com.solravo.emergencyContact.emergencyActivity;

import io.cordova.publifon.R;

import java.net.NetworkInterface;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.TimeUtils;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.service.GPS_Service;
import solravo.service.LogOut;
import solravo.service.UnlinkCouponRequest;
import solravo.voz.VozSectionPagerAdapter;

/**
 * Implements the three fragment interaction callbacks so the pager's fragments can report back to
 * it; all three bodies are empty.
 */
public class VozActivity extends AppCompatActivity implements DialFragment.OnDialInteractionListener, ContactFragment.OnContactInteractionListener, HomeFragment.OnHomeInteractionListener {

    /**
     * Mirrors the "PhoneDataAddContact" preference and is refreshed in onRestart and onResume;
     * when true the emergency-contact drawer item opens EmergencyContactActivity, otherwise
     * AddContactEmActivity.
     */
    Boolean firstScreenAddContact = false;

    /**
     * Created on the first onResume and reused on later resumes; registered in onResume and
     * unregistered in onStop.
     */
    private BroadcastReceiver broadcastReceiver = null;
    private VozSectionPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private BottomNavigationView bottom_navigation_DA;
    /**
     * Read from MyPrefsFile in onCreate. "boton_emergencia" selects the bottom_navigation view and
     * keeps the emergency button; "cupon" and any other value, including the empty default, take
     * identical branches.
     */
    public String redeem_type;
    private FloatingActionButton btnFlotemergency;
    Boolean onbording = false;
    private BottomNavigationView navigationView;
    private static final String TAG = "VozActivity";
    /**
     * Name of the preferences file holding redeem_type, onboarding and contact flags; the unlink
     * dialogs open the same file by its literal name.
     */
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    /**
     * Parsed from the stored "jsonResponse"; supplies campaign colors, the VPN username and the
     * sponsor logo to datosStyle and the combo-style dialogs.
     */
    private RedeemedCouponModel couponObject;


    //layaout menu lateral

    private DrawerLayout drawerLayout;

    private ImageView hamburgerMenu;
    private NavigationView navigationMenu;
    private ActionBarDrawerToggle actionBarDrawerToggle;

    private TextView aboutText;
    private ImageView sponsorLogo;
    private ImageView aboutIcon;
    private CardView couponDetailCardView;
    private TextView detailTextView;
    private TextView redemptionDateTextview;
    private TextView timeLeftTextView;
    private TextView expireDateTextView;
    private TextView couponCodeTextView;
    private CardView unlinkCouponCardView;
    private TextView attentionTextView;
    private TextView warningTextView;
    private Button acceptUnlinkUserButton;
    private Button cancelUnlinkUserButton;
    private Button acceptUserButton;
    private TabLayout tabLayout;
    /**
     * Built only for SELECCION_VOZ and COMBO coupons and stays null otherwise, so every use must
     * sit behind a check for one of those two types.
     */
    private SharedStyles sharedStyles;
    /**
     * Index into CouponType.values() stored under "couponType"; decides the styling, which details
     * and unlink dialogs open, and whether expiry is checked on resume.
     */
    private CouponType couponType;
    private ImageView closeUnlinkDialogImageView;

    /**
     * The "com.solravo" file with coupon data: type, response JSON, redemption timestamp, validity
     * hours, ending date, coupon code and expiry strings.
     */
    private SharedPreferences sharedPreferences;

    //create popup dialog
    private Dialog unlinkDialog;
    /**
     * Created in onCreate and reused by showInfoDialog and showInfoComboDialog, while
     * showCouponInfoDialog replaces it with a fresh Dialog on each call. The unlink dialog field
     * is shared the same way by the three unlink and activation dialogs.
     */
    private Dialog couponInfoDialog;

    /**
     * Static, so the last fix from the location broadcast is readable without a reference to this
     * activity; both stay 0.0 until the first broadcast arrives.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;


    /**
     * Shared by both bottom navigation views. Only the mobile-data item acts, switching to
     * MainActivity and finishing this activity.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener onNavigationItem = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            switch (item.getItemId()) {


                case R.id.mobile_data:
                    startMainActivity();
                    break;

            }

            // Returning false leaves the tapped item unselected, because the bottom bar marks an
            // item as selected only when the listener returns true.
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voz);
        // Also called from onStart, which runs right after onCreate. A second startService on a
        // running service only delivers another start command with the same "keepAlive" extra.
        serviceStarter();

        // Both dialogs are created up front because the info and unlink methods only set content
        // on them and expect them to exist.
        unlinkDialog = new Dialog(this);
        couponInfoDialog = new Dialog(this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        Log.e(TAG, "Density: " + density);



        SharedPreferences prefrence = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE);
        // A missing key yields "", which falls into the final else branches below and behaves
        // exactly like "cupon".
        redeem_type = prefrence.getString("redeem_type", "");

        btnFlotemergency = (FloatingActionButton) findViewById(R.id.Flotemergency);

        // The version name only appears in the device log line; if the package lookup fails it
        // stays empty and the failure is just printed.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, Build.MODEL + "|Android:" + Build.VERSION.RELEASE + "|" + version);

        sharedPreferences = getSharedPreferences("com.solravo", MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("hasAPIExpiration", true).apply();
        // A valid ordinal must already be stored. The -1 default is not a valid array index, so a
        // missing key would throw ArrayIndexOutOfBoundsException here.
        couponType = CouponType.values()[sharedPreferences.getInt("couponType", -1)];
        // Parsed before styling, because SharedStyles and datosStyle read campaign colors from
        // this object.
        couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));
        if (couponType == CouponType.SELECCION_VOZ || couponType == CouponType.COMBO) {
            sharedStyles = new SharedStyles(this, couponObject);
        }
        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new VozSectionPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // The adapter supplies one fragment per page. The two listeners below sync tabs and pages
        // both ways: swiping updates the selected tab, and tapping a tab scrolls the pager.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                tab.getPosition();
            }
        });

        drawerLayout = findViewById(R.id.drawerLayout);
        hamburgerMenu = findViewById(R.id.hamburgerMenu);
        // Default tint is the primary color; datosStyle later replaces it with the campaign text
        // color for SELECCION_VOZ and COMBO coupons.
        hamburgerMenu.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY));
        hamburgerMenu.setOnClickListener(view -> {
            // Opens the drawer by both LEFT and START gravity; in a left-to-right layout both name
            // the same drawer.
            drawerLayout.openDrawer(Gravity.LEFT);
            drawerLayout.openDrawer(Gravity.START);
        });
        navigationMenu = (NavigationView) findViewById(R.id.navigationViewMenu);

        // Every drawer tap goes to onSlideMenuSelection, and returning false keeps the item from
        // being shown as checked.
        navigationMenu.setNavigationItemSelectedListener(item -> {
            onSlideMenuSelection(item.getItemId());
            return false;
        });
        aboutText = findViewById(R.id.about_text);
        // Hidden from the start; the click listener below is still attached so the text opens the
        // about page if it is made visible.
        aboutText.setVisibility(View.GONE);
        if (aboutText != null) {
            aboutText.setOnClickListener(view -> openAboutActivity());
        }
        if (couponType == CouponType.VOZ) {
            // Plain voice coupons get no terms-and-conditions entry, so the terms_cond case in
            // onSlideMenuSelection is never reached for them.
            navigationMenu.getMenu().removeItem(R.id.terms_cond);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }

        // Only "boton_emergencia" uses the bottom_navigation view. "cupon" and every other value
        // show bottom_navigation_DA, and both views share onNavigationItem.
        if (Objects.equals(redeem_type, "cupon")){
            bottom_navigation_DA = (BottomNavigationView) findViewById(R.id.bottom_navigation_DA);
            bottom_navigation_DA.setVisibility(View.VISIBLE);
            bottom_navigation_DA.setOnNavigationItemSelectedListener(onNavigationItem);
        }else if (Objects.equals(redeem_type, "boton_emergencia")){
            navigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
            navigationView.setVisibility(View.VISIBLE);
            navigationView.setOnNavigationItemSelectedListener(onNavigationItem);

        }else {
            bottom_navigation_DA = (BottomNavigationView) findViewById(R.id.bottom_navigation_DA);
            bottom_navigation_DA.setVisibility(View.VISIBLE);
            bottom_navigation_DA.setOnNavigationItemSelectedListener(onNavigationItem);
        }







        // Two alternative bottom bars: bottomAppBar is hidden for SELECCION_VOZ coupons, and
        // bottomAppBar_DC is made visible for COMBO coupons.
        BottomAppBar myBottomAppBar = (BottomAppBar) findViewById(R.id.bottomAppBar);
        BottomAppBar myBottomAppBarDC = (BottomAppBar)findViewById(R.id.bottomAppBar_DC);


        couponType = CouponType.values()[sharedPreferences.getInt("couponType", -1)];

        // The "cupon" and default branches style identically. Emergency contacts are removed from
        // the drawer and the floating emergency button is hidden. The coupon type then picks
        // campaign styling through datosStyle or the plain header through onlyVozStyles.
        if (Objects.equals(redeem_type, "cupon")){

            hideItem();
            if (couponType == CouponType.SELECCION_VOZ ) {
                btnFlotemergency.setVisibility(View.GONE);
                myBottomAppBar.setVisibility(View.GONE);
                datosStyle();
            } else if (couponType == CouponType.COMBO){
                btnFlotemergency.setVisibility(View.GONE);
                myBottomAppBarDC.setVisibility(View.VISIBLE);
                datosStyle();
            }else{
                btnFlotemergency.setVisibility(View.GONE);
                onlyVozStyles();
            }
        } else if (Objects.equals(redeem_type, "boton_emergencia")){
            // In emergency-button mode the bottom bar and floating button stay visible.
            // sharedStyles is non-null here only because onCreate built it for these same two
            // coupon types.
            navigationView.setVisibility(View.VISIBLE);
            myBottomAppBar.setVisibility(View.VISIBLE);
            if (couponType == CouponType.SELECCION_VOZ || couponType == CouponType.COMBO) {
                sharedStyles.slideMenu(navigationMenu);
            } else {
                onlyVozStyles();
            }
        }else{
            hideItem();
            if (couponType == CouponType.SELECCION_VOZ ) {
                btnFlotemergency.setVisibility(View.GONE);
                myBottomAppBar.setVisibility(View.GONE);
                datosStyle();
            } else if (couponType == CouponType.COMBO){
                btnFlotemergency.setVisibility(View.GONE);
                myBottomAppBarDC.setVisibility(View.VISIBLE);
                datosStyle();
            }else{
                btnFlotemergency.setVisibility(View.GONE);
                onlyVozStyles();
            }
        }

        onbording = prefrence.getBoolean("onbording",false);
        prefrence.getBoolean("VISIBLE",false);
        // Opens one of the two emergency screens and then finishes this activity, so returning
        // from them does not land back here.
        btnFlotemergency.setOnClickListener(v -> {

            onbording = false;

            if (onbording) {
                startActivity(new Intent(this, SliderEmergency.class));
            }else{
                startActivity(new Intent(this, emergencyActivity.class));
            }
           finish();

        });





        // Marks in "CuponEnableDis" that a coupon is enabled and which activity is current; the
        // unlink dialogs reset both values. The second apply on the same editor commits the string
        // entry.
        SharedPreferences.Editor editorCuponEnable = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit();
        editorCuponEnable.putBoolean("CuponEnableDis", true).apply();
        editorCuponEnable.putString("Acitivty", "VozActivity").apply();


    }

    @Override
    protected void onRestart() {
        // Refreshes the contact flag and consumes the "secondDynamic" flag. The flag is cleared
        // before activeCoupon runs, so the onResume that follows this restart (restart, start,
        // resume) reads false and does not open the dialog a second time.
        super.onRestart();
        SharedPreferences prefrence = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE);
        firstScreenAddContact = prefrence.getBoolean("PhoneDataAddContact", false);
        Boolean data = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).getBoolean("secondDynamic",false);
        if (data){
            getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit().putBoolean("secondDynamic",false).apply();
            activeCoupon();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        serviceStarter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefrence = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE);
        firstScreenAddContact = prefrence.getBoolean("PhoneDataAddContact", false);


        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Extras are read through toString and then parsed, so a double or a numeric
                    // string both work. A missing extra makes get return null and the toString
                    // call throws.
                    latitude = Double.parseDouble(intent.getExtras().get("latitude").toString());
                    longitude = Double.parseDouble(intent.getExtras().get("longitude").toString());
                    Log.d("VozActivity", "Lat: " + latitude);
                    Log.d("VozActivity", "Lng: " + longitude);
                }
            };
        }
        // Listens for "location_update" broadcasts. Passing Utils.LOCATION_UPDATE_PERMISSION means
        // only senders holding that permission are delivered.
        registerReceiver(broadcastReceiver, new IntentFilter("location_update"), Utils.LOCATION_UPDATE_PERMISSION, null);
        // check if coupon had expired.....but only on couponTypes other than combo
        if (couponType != CouponType.COMBO) {
            // A false result starts logout with the expire type, the same LogOut path the unlink
            // dialogs use with the suspend type.
            boolean isStillValid = checkCouponLife(this);
            if (!isStillValid) {
                LogOut vozActivityLogOut = createVozActivityLogOut();
                vozActivityLogOut.startLogout(UnlinkCouponRequest.Type.expire);
            }
        }

        // Same one-shot consumption of "secondDynamic" as in onRestart. This check covers the
        // first resume after onCreate and resumes that follow no restart.
        Boolean data = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).getBoolean("secondDynamic",false);

        if (data){
            getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit().putBoolean("secondDynamic",false).apply();
            activeCoupon();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume. The GPS service runs only between onStart and
        // onStop.
        unregisterReceiver(broadcastReceiver);
        serviceStopper();
    }

    /**
     * Leaves the voice screen for MainActivity; finish removes this activity, so back from there
     * does not return here.
     */
    private void startMainActivity() {

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Public, so callers outside the lifecycle can restart the service too; the "keepAlive" extra
     * is sent on every start.
     */
    public void serviceStarter() {
        // Restart the GPS service
        Intent intent = new Intent(this, GPS_Service.class);
        intent.putExtra("keepAlive", true);
        startService(intent);
    }

    public void serviceStopper() {
        // Stop the GPS service
        stopService(new Intent(getApplicationContext(), GPS_Service.class));
    }

    /**
     * Required by DialFragment's listener interface; nothing happens when it is called, nor in the
     * two callbacks below.
     */
    @Override
    public void onDialInteraction() {

    }

    @Override
    public void onContactInteraction() {

    }

    @Override
    public void onHomeInteraction() {

    }

    /**
     * Back is swallowed, so this screen is left only through bottom navigation, the emergency
     * button or logout.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    /**
     * True while now is at or before the earlier of two deadlines: redemptionTimestamp plus
     * Hours_Valid hours, and the last millisecond of EndingDate. Example: a redemption at R with
     * Hours_Valid 48 gives R + 172,800,000. With the far-future default ending date, that hour
     * limit is the earlier one and decides. If the hours and the timestamp are both missing, the
     * hour limit is 0 and the coupon reads as expired. It is static so that any Context can run
     * it.
     */
    public static boolean checkCouponLife(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.solravo", MODE_PRIVATE);
        final int timeValidity = sharedPreferences.getInt("Hours_Valid", 0); // number of hours
        final long redemptionTimeStamp = sharedPreferences.getLong("redemptionTimestamp", 0);
        // The 1000L literal makes the whole product long arithmetic, so large hour counts cannot
        // wrap around as int.
        final long expirationInHours = redemptionTimeStamp + (1000L * 60 * 60 * timeValidity);

        final String endingDateStr = sharedPreferences.getString("EndingDate", "2999-12-31");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Utils.SPANISH_LOCALE);
        long expirationLast1Millis;
        try {
            Date startingDate = dateFormatter.parse(endingDateStr);
            // set expire date to last millisecond of endingDate...
            long endingDateStamp = new Timestamp(startingDate.getTime()).getTime();
            // 86,400,000 ms is one day and still fits in an int, so the parsed local midnight plus
            // 86,399,999 is the final millisecond of the ending date.
            expirationLast1Millis = endingDateStamp + (1000 * 60 * 60 * 24) - 1;
        } catch (Exception e) {
            // An unparsable EndingDate sets the campaign limit to 0. The minimum then becomes 0,
            // and the coupon counts as expired.
            expirationLast1Millis = 0;
            e.printStackTrace();
        }


        long currentMillis = System.currentTimeMillis();
        Log.d(TAG, "Tiempo actual = " + currentMillis);
        Log.d(TAG, "expiracion campaña = " + expirationLast1Millis);
        Log.d(TAG, "expiracion horas = " + expirationInHours);

        // Takes the earlier deadline; on a tie both values are equal, so the choice does not
        // matter.
        long inmutableExpiration = expirationInHours >= expirationLast1Millis ? expirationLast1Millis : expirationInHours;
        return currentMillis <= inmutableExpiration;
    }

    // returns the earlier of the hour-based expiration and the end of the campaign's ending date, in millis,
    // with the same default as checkCouponLife
    public long getVozExpTimestamp() {

        final int timeValidity = sharedPreferences.getInt("Hours_Valid", 0); // number of hours
        final long redemptionTimeStamp = sharedPreferences.getLong("redemptionTimestamp", 0);
        final long expirationInHours = redemptionTimeStamp + (1000L * 60 * 60 * timeValidity);

        Calendar calendar = Calendar.getInstance();
        Locale spanishLocale = new Locale("es", "ES");
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", spanishLocale);
        final String endingDateStr = sharedPreferences.getString("EndingDate", "2999-12-31");

        // Unlike checkCouponLife, a parse failure leaves the calendar at the current time rather
        // than 0, so the date-based limit then equals the moment of the call.
        try {
            Date startingDate = dateFormatter.parse(endingDateStr);
            calendar.setTime(startingDate);
            // Adds 86,399,999 ms to the parsed local midnight, which lands on the final
            // millisecond of the ending date.
            calendar.add(Calendar.MILLISECOND, 1000 * 60 * 60 * 24 - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long endingDateStamp = calendar.getTimeInMillis();
        Log.d(TAG, "test");
        return endingDateStamp < expirationInHours ? endingDateStamp : expirationInHours;
    }

    // creates the LogOut used to expire or unlink the coupon
    private LogOut createVozActivityLogOut() {
        return new LogOut(this);
    }


    /**
     * Builds a new details dialog on each call. COMBO coupons show the stored redemption and
     * expiry strings as-is. Other types format redemptionTimestamp and getVozExpTimestamp through
     * Utils.timestampToFormat, so both paths feed the time-left calculation a string that
     * Utils.getDateFromString parses.
     */
    public void showCouponInfoDialog() {
        couponInfoDialog = new Dialog(this);
        if (couponType == CouponType.COMBO || couponType == CouponType.SELECCION_VOZ) {
            // Styling is applied before the layout is set; sharedStyles exists only for these two
            // types.
            sharedStyles.couponInfoDialog(couponInfoDialog);
        }

        couponInfoDialog.setContentView(R.layout.coupon_details_layout);
        if (couponType == CouponType.COMBO) {
            TextView redemptionDateTextView = couponInfoDialog.findViewById(R.id.couponRedemptionDateTextView);
            redemptionDateTextView.setText(sharedPreferences.getString("couponDateAndTimeRedemption", ""));


            TextView timeLeftTextView = couponInfoDialog.findViewById(R.id.couponLeftTimeTextView);
            String expirationDate = sharedPreferences.getString("couponExpireDate", "");
            // Time left runs from the current date-time string to the stored expiry string, both
            // converted back to dates by Utils.
            timeLeftTextView.setText(Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(expirationDate)));

            TextView expirationDateTextView = couponInfoDialog.findViewById(R.id.couponExpireDateTextView);
            expirationDateTextView.setText(expirationDate);
        } else {

            TextView redemptionDateTextView = couponInfoDialog.findViewById(R.id.couponRedemptionDateTextView);
            String redemptionDate = Utils.timestampToFormat(sharedPreferences.getLong("redemptionTimestamp", 0));
            redemptionDateTextView.setText(redemptionDate);


            TextView timeLeftTextView = couponInfoDialog.findViewById(R.id.couponLeftTimeTextView);
            String expirationDate = Utils.timestampToFormat(getVozExpTimestamp());
            timeLeftTextView.setText(Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(expirationDate)));

            TextView expirationDateTextView = couponInfoDialog.findViewById(R.id.couponExpireDateTextView);
            expirationDateTextView.setText(expirationDate);
        }

        Button acceptCouponButton = couponInfoDialog.findViewById(R.id.acceptUserButton);
        acceptCouponButton.setOnClickListener(v -> couponInfoDialog.dismiss());

        couponInfoDialog.show();
    }


    // Detalle del cupón (voz).
    public void showInfoDialog() {
        couponInfoDialog.setContentView(R.layout.coupon_details_layout);
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        couponDetailCardView = couponInfoDialog.findViewById(R.id.couponDetailCardView);
        detailTextView = couponInfoDialog.findViewById(R.id.detailTextView);
        redemptionDateTextview = couponInfoDialog.findViewById(R.id.redemptionDateTextview);
        timeLeftTextView = couponInfoDialog.findViewById(R.id.timeLeftTextView);
        timeLeftTextView.setTextColor(getResources().getColor(R.color.black));
        expireDateTextView = couponInfoDialog.findViewById(R.id.expireDateTextView);
        couponCodeTextView = couponInfoDialog.findViewById(R.id.couponCodeTextView);
        String couponCode = sharedPreferences.getString("couponCode", "");
        // The stored code is appended after the label already in the layout; a missing code leaves
        // only the label.
        couponCodeTextView.setText(couponCodeTextView.getText() + couponCode);

        redemptionDateTextview.setTextColor(getResources().getColor(R.color.black));
        long redemptionDateTime = sharedPreferences.getLong("redemptionTimestamp", 0);
        // The redemption time comes from the stored epoch millis, is formatted by Utils and then
        // reformatted for display by TimeUtils.
        redemptionDateTextview.setText(redemptionDateTextview.getText() + TimeUtils.dateFormatter(Utils.timestampToFormat(redemptionDateTime)));

        timeLeftTextView.setTextColor(getResources().getColor(R.color.black));
        // The expiry shown is the earlier of the hour and date limits from getVozExpTimestamp,
        // matching the rule checkCouponLife applies on resume.
        String expirationDate = Utils.timestampToFormat(getVozExpTimestamp());
        timeLeftTextView.setText(timeLeftTextView.getText() + Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(expirationDate)));

        expireDateTextView.setTextColor(getResources().getColor(R.color.black));
        expireDateTextView.setText(expireDateTextView.getText() + TimeUtils.dateFormatter(expirationDate));

        acceptUserButton = couponInfoDialog.findViewById(R.id.acceptUserButton);
        acceptUserButton.setOnClickListener(v -> {
            couponInfoDialog.dismiss();
        });
        // This replaces the colorPrimary background set at the top, so the window ends up
        // transparent behind the card.
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        couponInfoDialog.show();


    }


    /*
    * Detalle del cupón Combo / Selección Voz.
    * */
    public void showInfoComboDialog() {
        couponInfoDialog.setContentView(R.layout.coupon_details_layout);
        // Color.parseColor throws IllegalArgumentException on a malformed campaign color, which
        // would stop the dialog from opening.
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(couponObject.getCampaign().getBackgrounColor())));
        couponDetailCardView = couponInfoDialog.findViewById(R.id.couponDetailCardView);
        sharedStyles.commonCard(couponDetailCardView);
        detailTextView = couponInfoDialog.findViewById(R.id.detailTextView);
        sharedStyles.commonText(detailTextView);
        redemptionDateTextview = couponInfoDialog.findViewById(R.id.redemptionDateTextview);
        sharedStyles.commonText(redemptionDateTextview);
        timeLeftTextView = couponInfoDialog.findViewById(R.id.timeLeftTextView);
        sharedStyles.commonText(timeLeftTextView);
        expireDateTextView = couponInfoDialog.findViewById(R.id.expireDateTextView);
        sharedStyles.commonText(expireDateTextView);
        couponCodeTextView = couponInfoDialog.findViewById(R.id.couponCodeTextView);
        sharedStyles.commonText(couponCodeTextView);

        couponCodeTextView.setText(couponCodeTextView.getText() + couponObject.getDataVPN().getUsername());


        String redemptionDateTime = sharedPreferences.getString("couponDateAndTimeRedemption", "");
        redemptionDateTextview.setText(redemptionDateTextview.getText() + TimeUtils.dateFormatter(redemptionDateTime));


        // COMBO coupons keep expiry as a preformatted string, so no timestamp conversion happens
        // here, unlike the plain dialog.
        String expirationDate = sharedPreferences.getString("couponExpireDate", "");
        timeLeftTextView.setText(timeLeftTextView.getText() + Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(expirationDate)));

        expireDateTextView.setText(expireDateTextView.getText() + TimeUtils.dateFormatter(expirationDate));

        acceptUserButton = couponInfoDialog.findViewById(R.id.acceptUserButton);
        acceptUserButton.setTextColor(Color.parseColor(couponObject.getCampaign().getTextColor()));
        sharedStyles.commonButton(acceptUserButton);

        sponsorLogo = couponInfoDialog.findViewById(R.id.sponsor_logo);
        // Glide loads the sponsor logo asynchronously, so the image may appear after the dialog is
        // already showing.
        Glide.with(this)
                .load(couponObject.getCompany().getLogoURL())
                .into(sponsorLogo);


        acceptUserButton.setOnClickListener(v -> {

            couponInfoDialog.dismiss();
        });
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        couponInfoDialog.show();
    }


    /*
    * Desvincular cupón
    * */
    public void unlinkCouponDialog() {
        unlinkDialog.setContentView(R.layout.unlink_coupon_layout);
        acceptUnlinkUserButton = unlinkDialog.findViewById(R.id.acceptUnlinkUserButton);
        closeUnlinkDialogImageView = unlinkDialog.findViewById(R.id.closeUnlinkDialogImageView);
        cancelUnlinkUserButton = unlinkDialog.findViewById(R.id.cancelUnlinkUserButton);
        attentionTextView = unlinkDialog.findViewById(R.id.attentionTextView);
        // The warning heading is forced to red and the body to black, independent of any campaign
        // colors.
        attentionTextView.setTextColor(Color.parseColor("#EE0000"));
        warningTextView = unlinkDialog.findViewById(R.id.warningTextView);
        warningTextView.setTextColor(getResources().getColor(R.color.black));
        unlinkCouponCardView = unlinkDialog.findViewById(R.id.unlinkCouponCardView);

        acceptUnlinkUserButton.setOnClickListener(v -> {

            // check if vpn is active
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            }
            else {
                // reset shared preferences
                SharedPreferences.Editor sharedPrefEditor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                sharedPrefEditor.putBoolean("SendEmergency", false).apply();
                // Has no apply of its own, but it is on the same editor, so the next apply commits
                // it along with the following value.
                sharedPrefEditor.putLong("time", 0);
                sharedPrefEditor.putBoolean("suspendCoupom", true).apply();
                sharedPrefEditor.putString("emergencyContacts","").apply();
                sharedPrefEditor.putBoolean("ActTutorialEmergency",false).apply();

                SharedPreferences.Editor sharedPreferencesDynamicLinkEditor = getSharedPreferences("DynamicLink", MODE_PRIVATE).edit();
                sharedPreferencesDynamicLinkEditor.putString("phonenumber", "").apply();
                sharedPreferencesDynamicLinkEditor.putString("uniqueid", "").apply();
                sharedPreferencesDynamicLinkEditor.putString("deepLink", "").apply();

                SharedPreferences.Editor sharedPrefEdi = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit();
                sharedPrefEdi.putBoolean("CuponEnableDis", false).apply();
                sharedPrefEdi.putBoolean("EmergencyBtnActive", false).apply();
                sharedPrefEdi.putString("Acitivty", "").apply();
                // Dismissed before handing over to LogOut, which runs the suspend request.
                unlinkDialog.dismiss();
                LogOut vozActivityLogOut = createVozActivityLogOut();
                vozActivityLogOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });
        closeUnlinkDialogImageView.setOnClickListener(v -> unlinkDialog.dismiss());

        cancelUnlinkUserButton.setOnClickListener(v -> unlinkDialog.dismiss());
        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }

    /**
     * Opened when "secondDynamic" was set. It uses the active-coupon layout, which has no close
     * icon, and its accept button runs the same VPN check, preference reset and suspend logout as
     * the plain unlink dialog.
     */
    public void activeCoupon() {
        unlinkDialog.setContentView(R.layout.active_coupon_layout);
        acceptUnlinkUserButton = unlinkDialog.findViewById(R.id.acceptUnlinkUserButton);
        cancelUnlinkUserButton = unlinkDialog.findViewById(R.id.cancelUnlinkUserButton);
        attentionTextView = unlinkDialog.findViewById(R.id.attentionTextView);
        attentionTextView.setTextColor(Color.parseColor("#EE0000"));
        warningTextView = unlinkDialog.findViewById(R.id.warningTextView);
        warningTextView.setTextColor(getResources().getColor(R.color.black));
        unlinkCouponCardView = unlinkDialog.findViewById(R.id.unlinkCouponCardView);
        acceptUnlinkUserButton.setOnClickListener(v -> {

            // check if vpn is active
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            }
            else {
                // reset shared preferences
                SharedPreferences.Editor sharedPrefEditor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                sharedPrefEditor.putBoolean("SendEmergency", false).apply();
                sharedPrefEditor.putLong("time", 0);
                sharedPrefEditor.putBoolean("suspendCoupom", true).apply();
                sharedPrefEditor.putString("emergencyContacts","").apply();
                sharedPrefEditor.putBoolean("ActTutorialEmergency",false).apply();

                SharedPreferences.Editor sharedPreferencesDynamicLinkEditor = getSharedPreferences("DynamicLink", MODE_PRIVATE).edit();
                sharedPreferencesDynamicLinkEditor.putString("phonenumber", "").apply();
                sharedPreferencesDynamicLinkEditor.putString("uniqueid", "").apply();
                sharedPreferencesDynamicLinkEditor.putString("deepLink", "").apply();

                SharedPreferences.Editor sharedPrefEdi = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit();
                sharedPrefEdi.putBoolean("CuponEnableDis", false).apply();
                sharedPrefEdi.putBoolean("EmergencyBtnActive", false).apply();
                sharedPrefEdi.putString("Acitivty", "").apply();
                unlinkDialog.dismiss();
                LogOut vozActivityLogOut = createVozActivityLogOut();
                vozActivityLogOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });

        cancelUnlinkUserButton.setOnClickListener(v -> unlinkDialog.dismiss());
        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }

    /*
    * Desvincular Cupon Combo
    * */
    public void unlinkComboCouponDialog() {
        unlinkDialog.setContentView(R.layout.unlink_coupon_layout);
        acceptUnlinkUserButton = unlinkDialog.findViewById(R.id.acceptUnlinkUserButton);
        closeUnlinkDialogImageView = unlinkDialog.findViewById(R.id.closeUnlinkDialogImageView);
        cancelUnlinkUserButton = unlinkDialog.findViewById(R.id.cancelUnlinkUserButton);
        attentionTextView = unlinkDialog.findViewById(R.id.attentionTextView);
        sharedStyles.commonText(attentionTextView);
        warningTextView = unlinkDialog.findViewById(R.id.warningTextView);
        sharedStyles.commonText(warningTextView);
        unlinkCouponCardView = unlinkDialog.findViewById(R.id.unlinkCouponCardView);
        sharedStyles.commonCard(unlinkCouponCardView);
        sharedStyles.commonButton(acceptUnlinkUserButton);
        acceptUnlinkUserButton.setOnClickListener(v -> {

            // check if vpn is active
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            }
            else {
                // reset shared preferences
                SharedPreferences.Editor sharedPrefEditor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
                sharedPrefEditor.putBoolean("SendEmergency", false).apply();
                sharedPrefEditor.putLong("time", 0);
                sharedPrefEditor.putBoolean("suspendCoupom", true).apply();
                sharedPrefEditor.putString("emergencyContacts","").apply();
                sharedPrefEditor.putBoolean("ActTutorialEmergency",false).apply();
                sharedPrefEditor.putBoolean("saveContact", false).apply();
                sharedPrefEditor.putString("jsondata", null).apply();

                SharedPreferences.Editor sharedPreferencesDynamicLinkEditor = getSharedPreferences("DynamicLink", MODE_PRIVATE).edit();
                sharedPreferencesDynamicLinkEditor.putString("phonenumber", "").apply();
                sharedPreferencesDynamicLinkEditor.putString("uniqueid", "").apply();
                sharedPreferencesDynamicLinkEditor.putString("deepLink", "").apply();

                SharedPreferences.Editor sharedPrefEdi = getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit();
                sharedPrefEdi.putBoolean("CuponEnableDis", false).apply();
                sharedPrefEdi.putBoolean("EmergencyBtnActive", false).apply();
                sharedPrefEdi.putString("Acitivty", "").apply();
                unlinkDialog.dismiss();
                LogOut vozActivityLogOut = createVozActivityLogOut();
                vozActivityLogOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });
        // Closing, cancelling and the system back key only dismiss the dialog; no preference is
        // touched on those paths.
        closeUnlinkDialogImageView.setOnClickListener(v -> unlinkDialog.dismiss());
        sharedStyles.commonButton(cancelUnlinkUserButton);
        cancelUnlinkUserButton.setOnClickListener(v -> unlinkDialog.dismiss());
        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }

    /**
     * Collects the names of interfaces that are up and reports a VPN when one is named tun0, tun1
     * or tunX. An exception while listing leaves the list partial or empty, so an unreadable
     * interface list counts as no VPN.
     */
    private static boolean vpnDetected() {
        List<String> nInterfaces = new ArrayList();
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nInterface : networkInterfaces) {
                if (nInterface.isUp())
                    nInterfaces.add(nInterface.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nInterfaces.contains("tun0") || nInterfaces.contains("tun1") || nInterfaces.contains("tunX");
    }

    /**
     * Centers the message text. The toast is shown only when its default message TextView is
     * found; otherwise nothing appears.
     */
    public void showToast(String text) {
        Toast t = Toast.makeText(VozActivity.this, text, Toast.LENGTH_LONG);
        TextView v = t.getView().findViewById(android.R.id.message);
        if (v != null) {
            v.setGravity(Gravity.CENTER);
            t.show();
        }
    }

    /**
     * Applies campaign colors to the drawer, hamburger icon, toolbar, tabs, about text and status
     * bar. It needs sharedStyles and couponObject, so onCreate calls it only for SELECCION_VOZ and
     * COMBO coupons.
     */
    private void datosStyle() {
        sharedStyles.slideMenu(navigationMenu);
        hamburgerMenu.setColorFilter(Color.parseColor(couponObject.getCampaign().getTextColor()));
        AppBarLayout toolbarContainer = findViewById(R.id.appbar);
        toolbarContainer.setBackgroundColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_import_export_black_24dp).mutate();
        drawable.setColorFilter(Color.parseColor(couponObject.getCampaign().getTextColor()), PorterDuff.Mode.SRC_IN);
        tabLayout.setBackgroundColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));
        // Unselected tabs take the campaign text color and the selected tab takes the accentuation
        // color, which also colors the indicator below.
        tabLayout.setTabTextColors(Color.parseColor(couponObject.getCampaign().getTextColor()), Color.parseColor(couponObject.getCampaign().getAccentuationColor()));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(couponObject.getCampaign().getAccentuationColor()));
        sharedStyles.vectorImageTint(aboutIcon);
        sharedStyles.commonText(aboutText);
        if (aboutIcon != null) {
            aboutIcon.setColorFilter(Color.parseColor(couponObject.getCampaign().getAccentuationColor()));
        }
        sharedStyles.commonText(aboutText);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));
        }

    }

    /**
     * Plain voice styling only inflates the default menu header into the drawer; each call adds
     * one more header view.
     */
    public void onlyVozStyles() {
        View inflatedView = getLayoutInflater().inflate(R.layout.menu_header, null);
        navigationMenu.addHeaderView(inflatedView);
    }

    /**
     * Only tutorial and closeMenu close the drawer explicitly; the other items open screens or
     * dialogs on top of it.
     */
    public void onSlideMenuSelection(int id) {

        switch (id) {
            case R.id.tutorial:
                drawerLayout.closeDrawer(Gravity.START);
                startActivity(new Intent(this, VozTutorialActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.AcercaDe:
                openAboutActivity();
                break;
            case R.id.faqs:
                openFaqsActivity();
                break;
            case R.id.terms_cond:
                openTermsCondsActivity();
                break;
            case R.id.closeMenu:
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.couponDetails:
                showCorrespondingInfoDialog();
                break;
            case R.id.unlinkCoupon:
                showCorrespondingUnlinkDialog();
                break;
            case R.id.contact_emergency:

                if (firstScreenAddContact){
                    startActivity(new Intent(this, EmergencyContactActivity.class));
                }else {
                    startActivity(new Intent(this, AddContactEmActivity.class));
                }
                break;
        }
    }

    /**
     * SELECCION_VOZ and COMBO share the campaign-styled details dialog, and every other type gets
     * the plain one; the unlink choice below uses the same split.
     */
    public void showCorrespondingInfoDialog() {
        if (couponType == CouponType.COMBO || couponType == CouponType.SELECCION_VOZ) {
            showInfoComboDialog();
        } else {
            showInfoDialog();
        }
    }

    public void showCorrespondingUnlinkDialog() {
        if (couponType == CouponType.COMBO || couponType == CouponType.SELECCION_VOZ) {
            unlinkComboCouponDialog();
        } else {
            unlinkCouponDialog();
        }
    }

    /**
     * Each of the three info pages opens with a fade transition instead of the default slide.
     */
    private void openTermsCondsActivity() {
        startActivity(new Intent(this, TermsCondsActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openFaqsActivity() {
        startActivity(new Intent(this, FaqsActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    private void openAboutActivity() {
        startActivity(new Intent(this, AboutActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Hides the emergency-contact drawer item. onCreate calls this for every redeem type except
     * "boton_emergencia".
     */
    private void hideItem()
    {
        navigationMenu.getMenu().findItem(R.id.contact_emergency).setVisible(false);
    }



}

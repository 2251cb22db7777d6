/*
 * Drives an emergency screen where a panic button must be held through three timer ticks before
 * the current location is sent through WhatsAppAPI. Next to it, a horizontal row of help buttons,
 * built from a cached or freshly fetched services list, lets the user confirm and place a call
 * through VozWebServices. Each onResume and onRestart runs onResSend, which reloads state from the
 * MY_SHARED_PREFRENCE preferences and asks StatusBEAPI for the remaining uses. It also switches
 * between the idle button and the "emergency active" animation, depending on how long ago the
 * stored "time" was set. The activity is the delegate of all four network callbacks, and their
 * results rewrite its views. A drawer menu and a bottom bar open coupon details, tutorials,
 * contacts and other screens, and the unlink dialogs clear three preference files before a suspend
 * logout.
 */
package com.solravo.emergencyContact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.solravo.AboutActivity;
import com.solravo.ExtendedValidationActivity;
import com.solravo.FaqsActivity;
import com.solravo.MainActivity;
import com.solravo.TermsCondsActivity;
import com.solravo.emergencyContact.ListAdapters.HelpButtonsAdapter;
import com.solravo.emergencyContact.Models.HelpButton;
import com.solravo.emergencyContact.Models.HelpButtonRoot;
import com.solravo.emergencyContact.api.EmergencyServicesAPI;
import com.solravo.emergencyContact.api.StatusBEAPI;
import com.solravo.emergencyContact.api.WhatsAppAPI;
import com.solravo.voz.VozActivity;
import com.squareup.picasso.Picasso;

import de.blinkt.publifon_datos.ActBlockPhoneData;

import io.cordova.publifon.R;

import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.TimeUtils;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.service.LocationLibrary;
import solravo.service.LogOut;
import solravo.service.UnlinkCouponRequest;
import solravo.voz.DialActivity.AsyncDBQuery;
import solravo.voz.DialActivity.DialRecyclerViewAdapter;
import solravo.voz.RecentCallsModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets itself as the delegate on each request it starts (call, WhatsApp send, status check,
 * services list), so every result comes back through one of the callback methods at the end of
 * this class.
 */
public class emergencyActivity extends AppCompatActivity implements VozWebServices.MakeCallResponse, WhatsAppAPI.OnWhatsappSend, StatusBEAPI.VerifyStatusBEResponse, EmergencyServicesAPI.VerifyEmergencyServicesResponse {

    Dialog dialog;
    /**
     * Animation that takes the panic button's place while an emergency is active; onResSend shows
     * and plays it, and hides and pauses it once the active window has passed.
     */
    LottieAnimationView lottieAnimationView;
    private Button txtbtnPanic;
    private TextView txtnumIntentos;
    private TextView txtAviso;
    private TextView txtPressButton;
    /**
     * Shown instead of linearLayout3 when the status check reports zero remaining uses;
     * onVerifyStatusBEResponse always toggles the two as a pair.
     */
    private LinearLayout LayoutDisableButton;
    private LinearLayout linearLayout3;
    /**
     * Filling ring while the button is held: its progress climbs 40, 80, 120 against a max of 120
     * and is reset to 0 on release, while progressBarStart is the idle ring shown when not
     * pressed.
     */
    private ProgressBar progressBarEnd;
    private ProgressBar progressBarStart;
    private LinearLayout layoutService;
    private static final int CONTACT_REQUEST_CODE = 111;
    private Vibrator vibrator;
    private LocationLibrary ubicacion;
    /**
     * Mirrors progressBarEnd in steps of 40 per tick. It keeps counting past 120 while the finger
     * stays down, but the bar clamps to its max, so getProgress() stays at 120.
     */
    private int currentProgress = 0;
    private String phone_number;
    private ArrayList<RecentCallsModel.Call> mCallData = new ArrayList<>();
    private DialRecyclerViewAdapter mCallAdapter;
    /**
     * The "com.solravo" preferences: coupon JSON and type, coupon code, dates, and the last
     * latitude/longitude strings that sendCalls reads.
     */
    private SharedPreferences sharedPreferences;
    private CardView couponDetailCardView,unlinkCouponCardView;
    private TextView detailTextView,warningTextView;
    private TextView redemptionDateTextview;
    private TextView expireDateTextView;
    private TextView couponCodeTextView,attentionTextView;
    private TextView timeLeftTextView;
    private ImageView sponsorLogo,closeUnlinkDialogImageView;
    private Button acceptUserButton,acceptUnlinkUserButton;
    private Button cancelUnlinkUserButton;
    private ImageView menuImageView;
    private URL image_url;
    private String service_name;
    private RedeemedCouponModel couponObject;
    private Dialog couponInfoDialog,unlinkDialog;
    /**
     * Restored from its stored ordinal in onCreate; COMBO and SELECCION_VOZ select the
     * SharedStyles-themed dialogs, and every other type gets the plain ones.
     */
    private ExtendedValidationActivity.CouponType couponType;
    private SharedStyles sharedStyles;


    /**
     * Whether an emergency contact has been saved, refreshed from "saveContact" in onCreate and
     * onResSend; when false, a press on the panic button opens dialogContact instead of starting
     * the timer.
     */
    Boolean SaveContact = false;
    /**
     * Read from "PhoneDataAddContact"; when true the contacts menu entry opens
     * EmergencyContactActivity, otherwise AddContactEmActivity.
     */
    Boolean firstScreenAddContact = false;
    /**
     * Emergency-state file: saveContact, SendEmergency, PhoneDataAddContact, idCoupon, time,
     * hours_activate, jsondata and ActTutorialEmergency are read from it, and the unlink dialogs
     * reset saveContact, SendEmergency, time, jsondata and the tutorial flag in it.
     */
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    /**
     * Length of the activation window in seconds: 3600000 ms per hour times hours_activate,
     * divided by 1000, so 2 hours gives 7200.0. A value of 0.0 makes onResSend fall back to a
     * 600-second window.
     */
    private double hours_total;
    /**
     * Seconds elapsed since the stored "time", compared with hours_total to decide whether the
     * active state has run out.
     */
    private double finaltime;
    private int remaining_attempts;
    private Boolean success;
    private RecyclerView contactsRecycler;
    private RecyclerView recyclerViewButtons;
    private Button animationbutton;
    private DrawerLayout drawerLayoutEmergency;
    private NavigationView navigationMenu;
    private ActionBarDrawerToggle toggle;
    public static SwitchCompat vpnSwitch;
    private boolean isSwitchChecked = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ubicacion = new LocationLibrary(this,"emergencyActivity");
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        unlinkDialog = new Dialog(this);
        // Every findViewById below needs this layout in place, so the view lookups must stay after
        // this call.
        setContentView(R.layout.activity_emergency);
        lottieAnimationView = findViewById(R.id.lottieSend);
        dialog = new Dialog(this);

        couponInfoDialog = new Dialog(this);
        txtbtnPanic = findViewById(R.id.txtbtnPanic);
        txtnumIntentos = findViewById(R.id.txtnumIntentos);
        progressBarEnd = findViewById(R.id.progressBar2);
        progressBarStart = findViewById(R.id.progressStart);
        layoutService = findViewById(R.id.layoutService);
        linearLayout3 = findViewById(R.id.linearLayout3);
        LayoutDisableButton = findViewById(R.id.LayoutDisableButton);
        txtPressButton = findViewById(R.id.txtPressButton);
        txtAviso = findViewById(R.id.txtAviso);
        txtMinPress = findViewById(R.id.txtMinPress);
        txtbtnPanic.setVisibility(View.VISIBLE);
        progressBarEnd.setVisibility(View.VISIBLE);
        progressBarStart.setVisibility(View.VISIBLE);
        recyclerViewButtons = findViewById(R.id.recyclerViewButtons);

        // animation() attaches the touch listener to txtbtnPanic, and its timer drives
        // progressBarEnd and txtMinPress, so those views have to be found before this call.
        animation();
        imgopen();

        // "com.solravo" holds the coupon data; emergency state lives in MY_SHARED_PREFRENCE.
        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("hasAPIExpiration", true).apply();
        // Coupon model parsed from the stored "jsonResponse"; SharedStyles and showInfoComboDialog
        // read its campaign colours, company logo and VPN username.
        couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));
        // The stored int is used as an index into CouponType.values(), so it must match the enum's
        // declaration order.
        couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", -1)];
        sharedStyles = new SharedStyles(this, couponObject);

        if (couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ || couponType == ExtendedValidationActivity.CouponType.COMBO) {
            sharedStyles = new SharedStyles(this, couponObject);
        }

        SharedPreferences shared = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
        SaveContact = shared.getBoolean("saveContact", false);

        // The tutorial opens on top of this screen until "ActTutorialEmergency" is true; the
        // unlink dialogs set it back to false, so it shows again after an unlink.
        if (!shared.getBoolean("ActTutorialEmergency", false)) {
            Intent i = new Intent(this, ActTutorialEmergency.class);
            startActivity(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation_main);
        // Bottom bar taps go to onNavigationItem, which opens the blocking screen or the
        // data/phone screens depending on the emergency state.
        navigation.setOnNavigationItemSelectedListener(onNavigationItem);

        drawerLayoutEmergency = findViewById(R.id.drawerLayoutEmergency);
        menuImageView = findViewById(R.id.menuImageViews);

        menuImageView.setOnClickListener(view -> {
            drawerLayoutEmergency.openDrawer(Gravity.LEFT);
        });

        navigationMenu = findViewById(R.id.navigationViewMenus);
        sharedStyles.slideMenu(navigationMenu);

        // Returning false keeps the tapped drawer item from being shown as selected;
        // onSlideMenuSelection does the actual work.
        navigationMenu.setNavigationItemSelectedListener(item -> {
            onSlideMenuSelection(item.getItemId());
            return false;
        });

        if (isSwitchChecked) {
            createToastWithTimer("Tu servicio de datos ha sido desactivado para poder realizar llamadas, para volver a usar datos tendrás que activarlo de nuevo.");
            vpnSwitch.setChecked(false);
        }

        // Marks the coupon and the emergency button as enabled and records this screen under
        // "Acitivty"; the unlink dialogs write false and an empty string to these same keys.
        SharedPreferences pref = getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("CuponEnableDis", true).apply();
        editor.putBoolean("EmergencyBtnActive", true).apply();
        editor.putString("Acitivty", "emergencyActivity").apply();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Android calls onRestart and then onResume when the screen comes back from being stopped,
        // so onResSend, its status request and the secondDynamic check run twice on that path.
        onResSend();

        SharedPreferences pref = getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE);
        Boolean secondDynamic = pref.getBoolean("secondDynamic", false);
        // secondDynamic is a one-time request: it is reset before activeCoupon opens, so the
        // onResume pass that follows a restart finds it false and the dialog opens only once.
        if (secondDynamic) {
            getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE).edit().putBoolean("secondDynamic", false).apply();
            activeCoupon();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first one after onCreate, so the
        // help-button row and panic display are always built from the current stored state.
        onResSend();

        SharedPreferences pref = getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE);
        Boolean secondDynamic = pref.getBoolean("secondDynamic", false);
        if (secondDynamic) {
            getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE).edit().putBoolean("secondDynamic", false).apply();
            activeCoupon();
        }
        
        
    }

    public void onlyStyles() {
        // Inflates a new menu_header with no parent, sets the logo and an empty title, and adds it
        // to the drawer; each call adds one more header view.
        View headerView = getLayoutInflater().inflate(R.layout.menu_header, null);
        ImageView headerImageView = headerView.findViewById(R.id.headerImageView);
        headerImageView.setImageResource(R.drawable.publifon);
        TextView headerTextView = headerView.findViewById(R.id.headerTextView);
        headerTextView.setText("");

        navigationMenu.addHeaderView(headerView);
    }

    private void vibrate(long duracion) {
        // Below API 26 the plain millisecond overload is used; from Android O on, a one-shot
        // VibrationEffect of the same length at default amplitude.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            vibrator.vibrate(duracion);
        } else {
            vibrator.vibrate(VibrationEffect.createOneShot(duracion, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }

    /**
     * Counter label on the panic button: it shows 1, 2 and 3 as the hold progresses and is hidden
     * on release and on every tick after the third.
     */
    private TextView txtMinPress;

    /**
     * Builds one CountDownTimer (11000 ms, 1000 ms ticks) and binds it to the panic button:
     * pressing starts it and releasing cancels it. Each tick adds 40 to currentProgress. The third
     * tick reaches 120, shows "3", vibrates for a full second, sets SendWA and calls sendMessage,
     * and it is the only place that sets SendWA to true.
     */
    public void animation() {
        final CountDownTimer countDownTimer = new CountDownTimer(11000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Tick one gives 40, tick two 80 and tick three 120; ticks four onward give 160,
                // 200 and so on, which fall into the else branch and hide the counter, so no
                // second send is triggered.
                currentProgress = currentProgress + 40;
                progressBarEnd.setProgress(currentProgress);
                progressBarEnd.setMax(120);
                if (currentProgress == 40) {
                    txtMinPress.setVisibility(View.VISIBLE);
                    txtMinPress.setText("1");
                    vibrate(250);
                } else if (currentProgress == 80) {
                    txtMinPress.setVisibility(View.VISIBLE);
                    txtMinPress.setText("2");
                    vibrate(250);
                } else if (currentProgress == 120) {
                    txtMinPress.setVisibility(View.VISIBLE);
                    txtMinPress.setText("3");
                    vibrate(1000);
                    SendWA = true;
                    sendMessage();
                } else {
                    txtMinPress.setVisibility(View.GONE);
                }
            }

            public void onFinish() {
            }
        };


        // Returning false leaves the event to the Button's own handling; as a clickable view it
        // still claims the gesture, so MOVE and UP keep arriving here.
        txtbtnPanic.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_BUTTON_RELEASE:
                        Log.e("hola", "MotionEvent.ACTION_BUTTON_RELEASE:");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // A cancelled gesture is treated like a release: rings and counter go back
                        // to idle and currentProgress returns to 0, so the next press counts from
                        // the first step again.
                        layoutService.setVisibility(View.VISIBLE);
                        progressBarEnd.setProgress(0);
                        progressBarStart.setVisibility(View.VISIBLE);
                        progressBarEnd.setVisibility(View.GONE);
                        progressBarEnd.refreshDrawableState();
                        currentProgress = 0;
                        txtMinPress.setVisibility(View.GONE);

                        // Releasing (or a touch taken away) before the third tick cancels the
                        // timer and clears SendWA, so a short press never sends anything.
                        countDownTimer.cancel();
                        SendWA = false;
                        Log.e("hola", "MotionEvent.ACTION_up:");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves after the third tick call sendMessage again. SendWA was already
                        // cleared by the send, so these calls only re-read the location.
                        if (progressBarEnd.getProgress() == 120) {
                            sendMessage();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // On a press the filling ring replaces the idle ring. Without a saved
                        // contact the contact dialog opens and the timer never starts, so holding
                        // cannot send. With a contact, the service row is hidden and counting
                        // begins.
                        progressBarStart.setVisibility(View.GONE);
                        progressBarEnd.setVisibility(View.VISIBLE);
                        Log.e("hola", "Se presiono el boton");
                        vibrate(250);
                        if (!SaveContact) {
                            dialogContact();
                        } else {
                            layoutService.setVisibility(View.GONE);
                            countDownTimer.start();
                        }
                        // SendWA is always false at the moment of a press, so this call only reads
                        // and logs the location.
                        sendMessage();
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Gate for the WhatsApp send: set only by the third timer tick and cleared right after the
     * send and on release, so one hold starts at most one WhatsAppAPI request.
     */
    private Boolean SendWA = false;

    /**
     * Reads the coupon id from the "cupon" key of the "CUPON" preferences and the current
     * location. Only when SendWA is set does it start a WhatsAppAPI request with that id and the
     * coordinates, whose outcome arrives in onWhatsappSendResult.
     */
    private void sendMessage() {
        SharedPreferences sharedPrefId = this.getSharedPreferences("CUPON", Context.MODE_PRIVATE);
        String id_cupon = sharedPrefId.getString("cupon", "");

        LatLng location = null;
        // The location is read twice and only the second reading is kept; both readings are
        // logged.
        for (int i = 0; i < 2; i++) {
            location = ubicacion.getLocation().getUbicacion();
            Log.e("UBICACION ", i + "longitude: " + location.longitude + "latitude: " + location.latitude);
        }

        double longitude = location.longitude;
        double latitude = location.latitude;
        Log.e("Longitud y latitud", "longitude: " + longitude + "latitude: " + latitude);
        if (SendWA) {
            WhatsAppAPI whatsAppAPI = new WhatsAppAPI(id_cupon, latitude, longitude);
            whatsAppAPI.delegate = this;
            whatsAppAPI.execute();
            // Cleared as soon as the request starts, so later calls in the same hold, such as from
            // ACTION_MOVE, cannot send again.
            SendWA = false;
        }
    }

    private void imgopen() {
        final ImageView imageButton = findViewById(R.id.imgEmergency);
    }

    /**
     * Confirmation before calling a help service. It shows the service icon loaded by Picasso from
     * image_url and the service name. Because the builder is not cancelable, only the two buttons
     * close it, and the call button dismisses the dialog before handing the button to sendCalls.
     */
    private void dialogopen(HelpButton helpButton) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme).setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_custom_alert,
                findViewById(R.id.layoutcustomalert));

        builder.setView(view);

        Picasso.with(this).load(helpButton.image_url).into((ImageView) view.findViewById(R.id.ivCustomAlertIcon));

        ((TextView) view.findViewById(R.id.tvCustomAlertTitle)).setText("¿Seguro que quieres realizar una llamada a " + helpButton.service_name + "?");
        ((TextView) view.findViewById(R.id.tvCustomAlertDesc)).setText(R.string.layout_custom_emergency_desc);
        ((TextView) view.findViewById(R.id.txtLlamar)).setText(R.string.layout_custom_Llamar);
        ((TextView) view.findViewById(R.id.txtCancelar)).setText(R.string.layout_custom_Cancelar);

        final AlertDialog alertDialog = builder.create();
        view.findViewById(R.id.txtLlamar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                sendCalls(helpButton);
            }
        });

        view.findViewById(R.id.txtCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // A transparent window lets only the custom layout's own background show.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    /**
     * Reuses the custom alert layout to ask for an emergency contact: "now" opens
     * AddContactEmActivity and "next" only closes the dialog, leaving that press without a running
     * timer.
     */
    private void dialogContact() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme).setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_custom_alert,
                findViewById(R.id.layoutcustomalert));

        builder.setView(view);

        ((ImageView) view.findViewById(R.id.ivCustomAlertIcon)).setImageResource(R.drawable.ic_contact_emergency);
        ((TextView) view.findViewById(R.id.tvCustomAlertTitle)).setText(R.string.layout_custom_contact);
        ((TextView) view.findViewById(R.id.tvCustomAlertDesc)).setText(R.string.layout_custom_contact_desc);
        ((TextView) view.findViewById(R.id.txtLlamar)).setText(R.string.layout_custom_now);
        ((TextView) view.findViewById(R.id.txtCancelar)).setText(R.string.layout_custom_next);

        final AlertDialog alertDialog = builder.create();
        view.findViewById(R.id.txtLlamar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent i = new Intent(emergencyActivity.this, AddContactEmActivity.class);
                startActivity(i);
            }
        });

        view.findViewById(R.id.txtCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    /**
     * Within 8000 ms, a tick every 2000 ms shows the same long toast again, keeping the message on
     * screen longer than a single toast; nothing happens on finish.
     */
    public void createToastWithTimer(final String message) {
        int countdown = 8000;
        int mInterval = 2000;
        new CountDownTimer(countdown, mInterval) {
            public void onTick(long millisUntilFinished) {
                Toast.makeText(emergencyActivity.this, message, Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * Opens the voice screen and finishes this one, so this screen is removed from the back stack;
     * startMainActivity does the same for MainActivity.
     */
    private void openVozActivity() {
        if (isSwitchChecked) {
            createToastWithTimer("Tu servicio de datos ha sido desactivado para poder realizar llamadas, para volver a usar datos tendrás que activarlo de nuevo.");
            vpnSwitch.setChecked(false);
        }
        Intent i = new Intent(this, VozActivity.class);
        startActivity(i);
        finish();
    }

    private void startMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * While no emergency is active and hours_activate is non-zero, both items open
     * ActBlockPhoneData and tell it which one was tapped through "PhoneData". Otherwise data opens
     * MainActivity and phone opens VozActivity. Returning false keeps the tapped item from being
     * shown as selected.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener onNavigationItem = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            SharedPreferences shared = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            int hours_activate = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE).getInt("hours_activate", 0);
            switch (item.getItemId()) {
                case R.id.mobile_data:
                    if (!SendEmergency && hours_activate != 0) {
                        editor.putString("PhoneData", "Data").apply();
                        Intent i = new Intent(emergencyActivity.this, ActBlockPhoneData.class);
                        startActivity(i);
                    } else {
                        startMainActivity();
                    }
                    break;
                case R.id.phone:
                    if (!SendEmergency && hours_activate != 0) {
                        editor.putString("PhoneData", "Phone").apply();
                        Intent i = new Intent(emergencyActivity.this, ActBlockPhoneData.class);
                        startActivity(i);
                    } else {
                        openVozActivity();
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Coupon detail dialog styled through SharedStyles, with dates read from the "com.solravo"
     * preferences.
     */
    public void showInfoComboDialog() {
        // setContentView re-inflates the layout on every call, so each label starts fresh and the
        // values appended below are added once per opening.
        couponInfoDialog.setContentView(R.layout.coupon_details_layout);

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
        // Each text view holds a label from the layout, and the value is appended after it; here
        // the code comes from the coupon's VPN username.
        couponCodeTextView.setText(couponCodeTextView.getText() + couponObject.getDataVPN().getUsername());

        String redemptionString = sharedPreferences.getString("couponDateAndTimeRedemption", "");
        redemptionDateTextview.setText(redemptionDateTextview.getText() + TimeUtils.dateFormatter(redemptionString));

        String expireDateString = sharedPreferences.getString("couponExpireDate", "");
        // Time left runs from the current date-time to the stored "couponExpireDate", both turned
        // into dates by Utils.getDateFromString; Utils.getTimeLeftUntilExpire decides how the
        // difference reads.
        timeLeftTextView.setText(timeLeftTextView.getText() + Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()),
                Utils.getDateFromString(expireDateString)));
        expireDateTextView.setText(expireDateTextView.getText() + TimeUtils.dateFormatter(expireDateString));

        acceptUserButton = couponInfoDialog.findViewById(R.id.acceptUserButton);
        // Button text takes the campaign text colour through Color.parseColor before commonButton
        // styles the button.
        acceptUserButton.setTextColor(Color.parseColor(couponObject.getCampaign().getTextColor()));
        sharedStyles.commonButton(acceptUserButton);
        sponsorLogo = couponInfoDialog.findViewById(R.id.sponsor_logo);
        Glide.with(this).load(couponObject.getCompany().getLogoURL()).into(sponsorLogo);
        acceptUserButton.setOnClickListener(v -> {
            couponInfoDialog.dismiss();
        });

        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        couponInfoDialog.show();
    }

    /**
     * COMBO and SELECCION_VOZ coupons get the SharedStyles-themed dialog; all other types get
     * showInfoDialog with fixed colours.
     */
    public void showCorrespondingInfoDialog() {
        if (couponType == ExtendedValidationActivity.CouponType.COMBO ||
                couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ) {
            showInfoComboDialog();
        } else {
            showInfoDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.movo_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no drawer toggle set, the item is reported as not handled and super is not reached.
        if (this.toggle == null) return false;
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Drawer actions: only the tutorial and closeMenu entries close the drawer, and the others
     * open dialogs or screens over it.
     */
    public void onSlideMenuSelection(int id) {
        switch (id) {
            case R.id.couponDetails:
                showCorrespondingInfoDialog();
                break;
            case R.id.tutorial:
                drawerLayoutEmergency.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this, ActTutorialEmergency.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.contact_emergency:
                startActivity(firstScreenAddContact ? new Intent(this, EmergencyContactActivity.class) : new Intent(this, AddContactEmActivity.class));
                break;

            case R.id.unlinkCoupon:
                showCorrespondingUnlinkDialog();
                break;
            case R.id.faqs:
                openFaqsActivity();
                break;
            case R.id.terms_cond:
                openTermsCondsActivity();
                break;
            case R.id.AcercaDe:
                startActivity(new Intent(this, AboutActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.closeMenu:
                drawerLayoutEmergency.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Coupon details with fixed black text for non-combo coupons. The code comes from
     * "couponCode". The redemption time comes from the "redemptionTimestamp" milliseconds and the
     * expiry from getVozExpTimestamp, and both are made into strings by Utils.timestampToFormat
     * before TimeUtils.dateFormatter formats them.
     */
    public void showInfoDialog() {
        couponInfoDialog.setContentView(R.layout.coupon_details_layout);
        couponInfoDialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        couponDetailCardView = couponInfoDialog.findViewById(R.id.couponDetailCardView);
        detailTextView = couponInfoDialog.findViewById(R.id.detailTextView);
        redemptionDateTextview = couponInfoDialog.findViewById(R.id.redemptionDateTextview);
        timeLeftTextView = couponInfoDialog.findViewById(R.id.timeLeftTextView);
        timeLeftTextView.setTextColor(getResources().getColor(R.color.black));
        expireDateTextView = couponInfoDialog.findViewById(R.id.expireDateTextView);
        couponCodeTextView = couponInfoDialog.findViewById(R.id.couponCodeTextView);

        String couponCode = sharedPreferences.getString("couponCode", "");
        couponCodeTextView.setText(couponCodeTextView.getText() + couponCode);

        redemptionDateTextview.setTextColor(getResources().getColor(R.color.black));
        // A missing timestamp reads as 0 and goes through the same formatting as any other value.
        long milli = sharedPreferences.getLong("redemptionTimestamp", 0);
        String formattedDate = Utils.timestampToFormat(milli);
        redemptionDateTextview.setText(redemptionDateTextview.getText() + TimeUtils.dateFormatter(formattedDate));

        timeLeftTextView.setTextColor(getResources().getColor(R.color.black));
        String expireDate = Utils.timestampToFormat(getVozExpTimestamp());
        timeLeftTextView.setText(timeLeftTextView.getText() + Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(expireDate)));
        expireDateTextView.setTextColor(getResources().getColor(R.color.black));
        expireDateTextView.setText(expireDateTextView.getText() + TimeUtils.dateFormatter(expireDate));

        acceptUserButton = couponInfoDialog.findViewById(R.id.acceptUserButton);
        acceptUserButton.setOnClickListener(v -> {
            couponInfoDialog.dismiss();
        });

        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        couponInfoDialog.show();
    }

    /**
     * Expiry is the earlier of two instants: redemptionTimestamp plus Hours_Valid hours, and
     * midnight at the start of EndingDate parsed as yyyy-MM-dd in the device time zone. Example:
     * redemption at R ms with Hours_Valid 48 gives R + 172800000; if EndingDate's midnight falls
     * before that, it is returned instead.
     */
    public long getVozExpTimestamp() {
        long expirationTime = sharedPreferences.getLong("redemptionTimestamp", 0) +
                (sharedPreferences.getInt("Hours_Valid", 0) * 60L * 60L * 1000L);
        Calendar endDateCalendar = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", new Locale("es", "ES"));
        String endDate = sharedPreferences.getString("EndingDate", "1970-01-01");
        try {
            // If parsing fails the calendar keeps the current time from getInstance, and that time
            // becomes the expiry whenever it is earlier than the computed sum.
            endDateCalendar.setTime(s.parse(endDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        long cpuExpTimestamp = endDateCalendar.getTimeInMillis();
        if (cpuExpTimestamp < expirationTime) {
            expirationTime = cpuExpTimestamp;
        }
        return expirationTime;
    }

    /**
     * Same coupon-type split as showCorrespondingInfoDialog: the themed unlink dialog for COMBO
     * and SELECCION_VOZ, the plain one otherwise.
     */
    public void showCorrespondingUnlinkDialog() {
        if (couponType == ExtendedValidationActivity.CouponType.COMBO ||
                couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ) {
            unlinkComboCouponDialog();
        } else {
            unlinkCouponDialog();
        }
    }

    /**
     * Themed unlink confirmation. While vpnDetected() finds a tun interface, accepting only shows
     * a toast. Otherwise the preferences are reset, the dialog closes and a new LogOut starts a
     * suspend logout.
     */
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
        // The combo variant clears the same emergency, coupon-flag and link preferences as
        // unlinkCouponDialog before the logout.
        acceptUnlinkUserButton.setOnClickListener(v -> {
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            } else {
                // One editor per file with a single apply writes each file's changes together.
                getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).edit().putBoolean("SendEmergency", false).putLong("time", 0)
                        .putBoolean("suspendCoupom", true).putString("emergencyContacts", "").putBoolean("ActTutorialEmergency", false)
                        .putBoolean("saveContact", false).putString("jsondata", null).apply();
                getSharedPreferences("CuponEnableDis", MODE_PRIVATE).edit().putBoolean("CuponEnableDis", false)
                        .putBoolean("EmergencyBtnActive", false).putString("Acitivty", "").apply();
                getSharedPreferences("DynamicLink", MODE_PRIVATE).edit().putString("phonenumber", "")
                        .putString("uniqueid", "").putString("deepLink", "").apply();
                unlinkDialog.dismiss();
                LogOut logOut = createLogOut();
                logOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });

        closeUnlinkDialogImageView.setOnClickListener(v -> {
            unlinkDialog.dismiss();
        });

        sharedStyles.commonButton(cancelUnlinkUserButton);
        cancelUnlinkUserButton.setOnClickListener(v -> {
            unlinkDialog.dismiss();
        });

        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }

    /**
     * Plain-coloured unlink confirmation with the same VPN check, preference reset and suspend
     * logout as the themed one, but each put here is applied on its own.
     */
    public void unlinkCouponDialog() {
        unlinkDialog.setContentView(R.layout.unlink_coupon_layout);

        acceptUnlinkUserButton = unlinkDialog.findViewById(R.id.acceptUnlinkUserButton);
        closeUnlinkDialogImageView = unlinkDialog.findViewById(R.id.closeUnlinkDialogImageView);
        cancelUnlinkUserButton = unlinkDialog.findViewById(R.id.cancelUnlinkUserButton);
        attentionTextView = unlinkDialog.findViewById(R.id.attentionTextView);
        attentionTextView.setTextColor(Color.parseColor("#EE0000"));
        warningTextView = unlinkDialog.findViewById(R.id.warningTextView);
        warningTextView.setTextColor(getResources().getColor(R.color.black));
        unlinkCouponCardView = unlinkDialog.findViewById(R.id.unlinkCouponCardView);

        acceptUnlinkUserButton.setOnClickListener(v -> {
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            } else {
                SharedPreferences shared = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean("SendEmergency", false).apply();
                // This put has no apply of its own, but the editor keeps it pending and the next
                // apply() on the same editor writes it too.
                editor.putLong("time", 0);
                editor.putBoolean("suspendCoupom", true).apply();
                editor.putString("emergencyContacts", "").apply();
                editor.putBoolean("ActTutorialEmergency", false).apply();
                editor.putBoolean("saveContact", false).apply();
                editor.putString("jsondata", null).apply();

                SharedPreferences cuponActive = getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE);
                SharedPreferences.Editor mCuponActive = cuponActive.edit();
                mCuponActive.putBoolean("CuponEnableDis", false).apply();
                mCuponActive.putBoolean("EmergencyBtnActive", false).apply();
                mCuponActive.putString("Acitivty", "").apply();

                SharedPreferences delSharedPref = getSharedPreferences("DynamicLink", MODE_PRIVATE);
                SharedPreferences.Editor delEditor = delSharedPref.edit();
                delEditor.putString("phonenumber", "").apply();
                delEditor.putString("uniqueid", "").apply();
                delEditor.putString("deepLink", "").apply();

                unlinkDialog.dismiss();
                LogOut logOut = createLogOut();
                logOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });

        closeUnlinkDialogImageView.setOnClickListener(v -> {
            unlinkDialog.dismiss();
        });

        cancelUnlinkUserButton.setOnClickListener(v -> {
            unlinkDialog.dismiss();
        });

        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }

    /**
     * Shows active_coupon_layout in the shared unlinkDialog when "secondDynamic" was found set.
     * Accepting runs the same VPN check, preference reset and suspend logout as
     * unlinkCouponDialog. Only the accept and cancel buttons are wired here.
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
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            } else {
                SharedPreferences shared = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean("SendEmergency", false).apply();
                editor.putLong("time", 0);
                editor.putBoolean("suspendCoupom", true).apply();
                editor.putString("emergencyContacts", "").apply();
                editor.putBoolean("ActTutorialEmergency", false).apply();
                editor.putBoolean("saveContact", false).apply();
                editor.putString("jsondata", null).apply();

                SharedPreferences cuponActive = getSharedPreferences("CuponEnableDis", Context.MODE_PRIVATE);
                SharedPreferences.Editor mCuponActive = cuponActive.edit();
                mCuponActive.putBoolean("CuponEnableDis", false).apply();
                mCuponActive.putBoolean("EmergencyBtnActive", false).apply();
                mCuponActive.putString("Acitivty", "").apply();

                SharedPreferences delSharedPref = getSharedPreferences("DynamicLink", MODE_PRIVATE);
                SharedPreferences.Editor delEditor = delSharedPref.edit();
                delEditor.putString("phonenumber", "").apply();
                delEditor.putString("uniqueid", "").apply();
                delEditor.putString("deepLink", "").apply();

                unlinkDialog.dismiss();
                LogOut logOut = createLogOut();
                logOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });

        cancelUnlinkUserButton.setOnClickListener(v -> {
            unlinkDialog.dismiss();
        });

        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();
    }


    // An active tun interface means a VPN connection is up
    private static boolean vpnDetected() {
        // A failure while listing interfaces is only printed; the list then holds whatever was
        // gathered, and with no tun name in it the result is false.
        List<String> networkList = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp())
                    networkList.add(networkInterface.getName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return networkList.contains("tun0") || networkList.contains("tun1") || networkList.contains("tunX");
    }

    /**
     * Centers the text and shows the toast only when the standard message TextView is found in the
     * toast's view.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        TextView v = toast.getView().findViewById(android.R.id.message);
        if (v != null) {
            v.setGravity(Gravity.CENTER);
            toast.show();
        }
    }

    private LogOut createLogOut() {
        return new LogOut(this);
    }


    public void tutorial() {
        // Opens SliderEmergency and finishes this screen, so back navigation does not return here.
        Intent i = new Intent(this, SliderEmergency.class);
        startActivity(i);
        finish();
    }

    private void openTermsCondsActivity() {
        Intent i = new Intent(this, TermsCondsActivity.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void openFaqsActivity() {
        Intent i = new Intent(this, FaqsActivity.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * True while an emergency is active. onResSend loads it from "SendEmergency" and sets it false
     * once the window has passed, which changes only this field and not the stored value. The
     * bottom bar opens the blocking screen only while it is false.
     */
    private Boolean SendEmergency = false;

    /**
     * Refreshes everything that depends on stored state each time the screen returns: the flags, a
     * StatusBEAPI request for the coupon id, the help-button row, and the active or idle panic
     * display.
     */
    private void onResSend() {

        SharedPreferences shared = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
        SaveContact = shared.getBoolean("saveContact", false);
        SendEmergency = shared.getBoolean("SendEmergency", false);
        firstScreenAddContact = shared.getBoolean("PhoneDataAddContact", false);
        String id_cupon = shared.getString("idCoupon", "");
        int hours_activate = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE).getInt("hours_activate", 0);
        Log.e("Este es el id_cupon", "Este es el id_cupon" + id_cupon);
        Long tsLong = shared.getLong("time", 0);
        // Example: with hours_activate 3 and "time" set 5400 s ago, hours_total is 10800.0,
        // finaltime is 5400.0 and diference is (int) 1.5 = 1, so the notice reads 2 hrs and the
        // state stays active.
        hours_total = ((3600000 * hours_activate) / 1000.0);
        // When "time" is 0, as after an unlink, finaltime counts all seconds since 1970 and
        // exceeds any window, so an active state always ends on that resume.
        Long tsLong2 = System.currentTimeMillis() - tsLong;
        finaltime = tsLong2 / 1000.0;
        Log.e("final time", String.valueOf(finaltime));
        int diference = (int) (finaltime / 3600.0);

        // The status request runs on every call; its reply drives the remaining-uses layout in
        // onVerifyStatusBEResponse.
        StatusBEAPI statusBEAPI = new StatusBEAPI(Utils.STATUS_BE, this);
        statusBEAPI.delegate = this;
        statusBEAPI.execute(id_cupon);

        String jsondata = shared.getString("jsondata", null);
        // A cached services list is rebuilt locally and no services request is made. Only when
        // "jsondata" is absent is EmergencyServicesAPI called, and its reply also fills the cache.
        if (jsondata != null) {
            try {
                // Parsing with JSONObject first sends malformed cached text into the JSONException
                // branch, which only logs and leaves the row without a new adapter.
                JSONObject json = new JSONObject(jsondata);
                final HelpButtonRoot helpButtons = new Gson().fromJson(json.toString(), HelpButtonRoot.class);
                HelpButtonsAdapter adapter = new HelpButtonsAdapter(emergencyActivity.this, helpButtons);
                recyclerViewButtons.setLayoutManager(new LinearLayoutManager(emergencyActivity.this, LinearLayoutManager.HORIZONTAL, false));
                adapter.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked item view is mapped back to its adapter position, which is
                        // then used as the index into helpButtons.data.
                        int index = recyclerViewButtons.getChildAdapterPosition(v);
                        HelpButton button = helpButtons.data.get(index);
                        dialogopen(button);
                    }
                });
                recyclerViewButtons.setAdapter(adapter);
            } catch (JSONException e) {
                Log.e("Error", "No se cargaron los servicios");
            }
        } else {
            EmergencyServicesAPI emergencyServicesAPI = new EmergencyServicesAPI(Utils.EMERGENCY_SERVICE, this);
            emergencyServicesAPI.delegate = this;
            emergencyServicesAPI.execute(id_cupon);
        }

        if (SendEmergency) {
            // Active state: the panic button and both rings are hidden and the confirmation
            // animation plays. The notice shows the hours left, or a fixed minutes text when
            // hours_activate is 0.
            txtbtnPanic.setVisibility(View.GONE);
            progressBarEnd.setVisibility(View.GONE);
            progressBarStart.setVisibility(View.GONE);
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.setAnimation(R.raw.panic_button_ok);
            lottieAnimationView.playAnimation();
            txtPressButton.setText(R.string.act_send_emergency_active);

            if (hours_activate == 0) {
                txtAviso.setText(R.string.act_send_emergency_active_minutes);
            } else {
                txtAviso.setText("Ahora puedes hacer uso de llamadas y whatsapp por " + (hours_activate - diference) + " hrs");
            }

            // With hours configured the window is hours_total seconds, and with none it is 600
            // seconds. Once it has elapsed, the idle button and rings come back and the animation
            // is hidden and paused.
            if (hours_total != 0.0){
                if (finaltime >= hours_total) {
                    SendEmergency = false;
                    txtPressButton.setText(R.string.act_press_button);
                    txtAviso.setText(R.string.act_detail_press_button);
                    txtbtnPanic.setVisibility(View.VISIBLE);
                    progressBarEnd.setVisibility(View.VISIBLE);
                    progressBarStart.setVisibility(View.VISIBLE);
                    lottieAnimationView.setVisibility(View.GONE);
                    lottieAnimationView.pauseAnimation();
                }
            } else if (hours_total == 0.0) {
                if (finaltime >= 600) {
                    SendEmergency = false;
                    txtPressButton.setText(R.string.act_press_button);
                    txtAviso.setText(R.string.act_detail_press_button);
                    txtbtnPanic.setVisibility(View.VISIBLE);
                    progressBarEnd.setVisibility(View.VISIBLE);
                    progressBarStart.setVisibility(View.VISIBLE);
                    lottieAnimationView.setVisibility(View.GONE);
                    lottieAnimationView.pauseAnimation();
                }
            }
            Log.e("time", "timmenejenekjkej " + finaltime);
        }
    }


    /**
     * Call request for a help button. The coupon code and the last saved latitude and longitude
     * come from the "com.solravo" preferences; the coordinates are stored as strings and default
     * to "0.0". The destination number comes from the button, and the reply arrives in
     * onMakeCallResponse.
     */
    public void sendCalls(HelpButton button) {
        VozWebServices.MakeCallParams makeCallParams = new VozWebServices.MakeCallParams();
        makeCallParams.coupon = sharedPreferences.getString("couponCode", "");
        Log.e("Phone_number coupon: ", makeCallParams.coupon);
        makeCallParams.destinationNumber = button.phone_number;
        Log.e("Phone_number: ", makeCallParams.destinationNumber);
        makeCallParams.lat = Double.valueOf(sharedPreferences.getString("latitude", "0.0"));
        makeCallParams.lng = Double.valueOf(sharedPreferences.getString("longitude", "0.0"));
        VozWebServices webServices = new VozWebServices(this);
        webServices.makeCallDelegate = this;
        webServices.makeCall(makeCallParams, sharedStyles);
    }

    @Override
    public void onMakeCallResponse(JSONObject response) {
        // The response body is not read here; the reply only triggers a reload of recent calls.
        updateCallsRecycler();
    }

    private void updateCallsRecycler() {
        // Starts an AsyncDBQuery with the getLimit action and a limit of 20 on this context,
        // asking for the 20 most recent call records.
        AsyncDBQuery getDataFromDB = new AsyncDBQuery();
        AsyncDBQuery.AsyncParams asyncParams = new AsyncDBQuery.AsyncParams();
        asyncParams.context = this;
        asyncParams.limit = 20;
        asyncParams.query = AsyncDBQuery.queryAction.getLimit;
        getDataFromDB.execute(asyncParams);
    }

    @Override
    public void onWhatsappSendResult(Boolean check, String mensajeWA) {
        if (check) {
            startActivity(new Intent(this, ActSendEmergencyLottie.class));
            finish();
        }
        if (!"Mensajes enviados".equals(mensajeWA)) {
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
            alertDialog.setTitle("Ocurrio un error");
            alertDialog.setMessage(mensajeWA);
            alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Aceptar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    @Override
    public void onVerifyStatusBEResponse(JSONObject response) {
        Log.e("onVerifyStatusBE", "onVerifyStatusBEResponse: " + response.toString());
        try {
            JSONObject jsonObject = response.getJSONObject("data");
            remaining_attempts = jsonObject.getInt("remaining_attempts");

            if (remaining_attempts == 0) {
                linearLayout3.setVisibility(View.GONE);
                LayoutDisableButton.setVisibility(View.VISIBLE);
                txtnumIntentos.setVisibility(View.GONE);
            } else {
                linearLayout3.setVisibility(View.VISIBLE);
                LayoutDisableButton.setVisibility(View.GONE);
                txtnumIntentos.setVisibility(View.VISIBLE);
                // With remaining_attempts 2 this reads "2 usos disponibles".
                txtnumIntentos.setText(remaining_attempts + " usos disponibles");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            success = response.getBoolean("success");
            Log.e("onBEResponse", "onVerifyStatusBEResponse" + success);

            if (!success) {
                linearLayout3.setVisibility(View.VISIBLE);
                LayoutDisableButton.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onVerifyEmergencyServicesResponse(JSONObject response) {
        // A failed request (timeoutError's {"success":false}) has no list: nothing is cached or shown.
        if (!response.optBoolean("success")) return;

        SharedPreferences shared = getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // The raw successful response is cached under "jsondata" for onResSend to reuse on later
        // resumes.
        editor.putString("jsondata", response.toString()).apply();

        // Gson maps the same response into HelpButtonRoot; its data list backs both the adapter
        // and the click lookup below.
        final HelpButtonRoot helpButtons = new Gson().fromJson(response.toString(), HelpButtonRoot.class);
        HelpButtonsAdapter adapter = new HelpButtonsAdapter(emergencyActivity.this, helpButtons);

        recyclerViewButtons.setLayoutManager(new LinearLayoutManager(emergencyActivity.this, LinearLayoutManager.HORIZONTAL, false));

        adapter.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = recyclerViewButtons.getChildAdapterPosition(v);
                HelpButton button = helpButtons.data.get(index);
                dialogopen(button);
            }
        });

        recyclerViewButtons.setAdapter(adapter);
    }

    @Override
    public void onRequestStarted() {
    }

    @Override
    public void onBackPressed() {

    }
}

/*
 * Builds a phone dialer screen. A keypad grid appends digits to a number field, and a backspace
 * key trims or clears it. The call button checks the number before asking VozWebServices to place
 * a call with the stored coupon code and location. While the field is empty, a list of recent
 * calls is shown; once it has text, the ViewFlipper switches to a contact list filtered by that
 * text. Recent calls and contacts load in background queries that report back through
 * onFinishDatabaseQuery and onFinishContactQuery, and each call response starts a fresh
 * recent-calls query.
 */
package com.solravo.voz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solravo.ExtendedValidationActivity;

import io.cordova.publifon.R;

import java.util.ArrayList;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.voz.AsyncContactQuery;
import solravo.voz.DialActivity.AsyncDBQuery;
import solravo.voz.DialActivity.DialContactAdapter;
import solravo.voz.DialActivity.DialRecyclerViewAdapter;
import solravo.voz.DialActivity.GridDialAdapter;
import solravo.voz.DialActivity.GridDialModel;
import solravo.voz.Model.ContactModel;
import solravo.voz.RecentCallsModel;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONObject;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class DialFragment extends Fragment implements AsyncDBQuery.DatabaseResponse, AsyncContactQuery.ContactResponse, VozWebServices.MakeCallResponse {

    private final String TAG = "DialFragment";

    private DialRecyclerViewAdapter mCallAdapter;

    private DialContactAdapter mContactAdapter;

    private ExtendedValidationActivity.CouponType couponType;

    private SharedStyles sharedStyles;

    private  TextView recyclerTitle;

    private RecyclerView callsRecycler;

    private RecyclerView contactsRecycler;

    private ArrayList<GridDialModel> mDialGridData = new ArrayList<>();

    private ArrayList<RecentCallsModel.Call> mCallData = new ArrayList<>();

    private ArrayList<ContactModel> mContactData = new ArrayList<>();

    private SharedPreferences sharedPreferences;

    private OnDialInteractionListener mListener;

    private boolean contactsLoaded = false;

    public DialFragment() {
    }

    public static DialFragment newInstance() {
        DialFragment fragment = new DialFragment();
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // callsRecycler is only set in onCreateView. The null check skips the reload while no view
        // exists; otherwise each resume re-queries the recent calls.
        if (callsRecycler != null) updateCallsRecycler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below reads the "com.solravo" preferences, so they are loaded before any
        // listener or query is set up.
        final View view = inflater.inflate(R.layout.fragment_dial, container, false);

        sharedPreferences = getActivity().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

        int couponTypeOrdinal = sharedPreferences.getInt("couponType", -1);

        // The stored ordinal picks the CouponType constant. A VOZ coupon skips the shared styling
        // at the end of this method.
        couponType = ExtendedValidationActivity.CouponType.values()[couponTypeOrdinal];

        final TextView phoneNumber = (TextView) view.findViewById(R.id.phoneNumber);

        ImageView dialBackspace = (ImageView) view.findViewById(R.id.dialBackspace);

        ImageView callButton = (ImageView) view.findViewById(R.id.callFloatingButton);

        final ViewFlipper viewFlipper = (ViewFlipper) view.findViewById(R.id.dialViewFlipper);

        recyclerTitle = (TextView) view.findViewById(R.id.dial_recycler_title);

        dialBackspace.setOnClickListener(view1 -> {

            String str = phoneNumber.getText().toString();

            // Removes one trailing character. On an empty field nothing happens, so substring
            // never gets a negative end index.
            if (str.length() > 0) {

                String cut_end = str.substring(0, str.length() - 1);
                phoneNumber.setText(cut_end);
            }
        });

        dialBackspace.setOnLongClickListener(view1 -> {

            // A long press clears the whole number. Returning true consumes the event, so no click
            // follows it.
            phoneNumber.setText("");

            return true;
        });

        callButton.setOnClickListener(view1 -> {

            int phoneNumberLen = phoneNumber.getText().length();

            if (phoneNumberLen != 0) {

                // The result only picks a branch: "corto" and "invalido" show a message and stop,
                // and any other value places the call.
                String cleanPhoneNumber = cleanPhoneNumber(String.valueOf(phoneNumber.getText()));

                switch (cleanPhoneNumber) {

                    case "corto":
                        Toast.makeText(getContext(), "El número ingresado es muy corto.", Toast.LENGTH_LONG).show();
                        return;

                    case "invalido":
                        Toast.makeText(getContext(), "Te recordamos que para llamar a teléfonos fijos y celulares en México deberás de marcar a 10 dígitos", Toast.LENGTH_LONG).show();
                        return;

                    default:

                        VozWebServices.MakeCallParams callParams = new VozWebServices.MakeCallParams();
                        callParams.coupon = sharedPreferences.getString("couponCode", "");

                        // The number sent is recomputed by Utils.cleanPhoneNumber from the raw
                        // field text; it is not the value switched on above.
                        callParams.destinationNumber = Utils.cleanPhoneNumber(phoneNumber.getText().toString());
                        Log.e("Phone_number: ",callParams.destinationNumber);

                        // Coordinates are stored as strings and parsed here. When absent, they
                        // default to 0.0.
                        callParams.lat = Double.valueOf(sharedPreferences.getString("latitude", "0.0"));
                        callParams.lng = Double.valueOf(sharedPreferences.getString("longitude", "0.0"));
                        Log.d(TAG, "xxx");
                        Log.d(TAG, "latitude 1: "+ callParams.lat);
                        Log.d(TAG, "longitude 1: "+ callParams.lng);

                        VozWebServices makeCallWebservice = new VozWebServices(getActivity());

                        // Registering this fragment makes onMakeCallResponse run when the request
                        // answers. sharedStyles is only built for non-VOZ coupons, so for VOZ it
                        // is passed as null.
                        makeCallWebservice.makeCallDelegate = DialFragment.this;

                        makeCallWebservice.makeCall(callParams, sharedStyles);

                }

            } else {

                Toast.makeText(getContext(), "Para llamar debes ingresar un número.", Toast.LENGTH_SHORT).show();

            }

        });

        final GridView numbersGrid = (GridView) view.findViewById(R.id.numbersGrid);

        mDialGridData = GridDialModel.createDataSet();

        GridDialAdapter mAdapter = new GridDialAdapter(this.mDialGridData, getContext());

        numbersGrid.setAdapter(mAdapter);

        numbersGrid.setOnItemClickListener((adapterView, view1, i, l) -> {

            TextView keyNumber =  view1.findViewById(R.id.number);

            // Appending the key label changes the field text, which fires the TextWatcher below.
            phoneNumber.setText(phoneNumber.getText().toString() + keyNumber.getText().toString());

        });

        phoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Any text shows the contact page (child 1) filtered by the typed characters, and
                // the title switches to suggestions. Emptying the field returns to the
                // recent-calls page (child 0).
                if (charSequence.length() > 0) {

                    recyclerTitle.setText(R.string.suggeestions);

                    if (viewFlipper.getDisplayedChild() != 1) {

                        viewFlipper.setDisplayedChild(1);

                    }

                    // mContactAdapter is read at each change, so filtering always targets the
                    // adapter most recently set by onCreateView or onFinishContactQuery.
                    mContactAdapter.getFilter().filter(charSequence);

                } else {

                    recyclerTitle.setText(R.string.recent);

                    viewFlipper.setDisplayedChild(0);

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        callsRecycler = (RecyclerView) view.findViewById(R.id.callsRecycler);

        callsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter starts on the empty mCallData list. onFinishDatabaseQuery later swaps in a
        // new adapter holding the loaded rows.
        mCallAdapter = new DialRecyclerViewAdapter(mCallData, null, getActivity());

        callsRecycler.setAdapter(mCallAdapter);

        updateCallsRecycler();

        contactsRecycler = (RecyclerView) view.findViewById(R.id.contactRecyclerInclude);

        contactsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        mContactAdapter = new DialContactAdapter(mContactData, null, getActivity());

        contactsRecycler.setAdapter(mContactAdapter);

        AsyncContactQuery contactQuery = new AsyncContactQuery();

        AsyncContactQuery.AsyncContactParams contactParams = new AsyncContactQuery.AsyncContactParams();

        contactQuery.delegate = DialFragment.this;

        contactParams.context = getActivity();

        // Contacts load in the background. Until onFinishContactQuery runs, filtering works on the
        // empty initial list.
        contactQuery.execute(contactParams);

        if (couponType != ExtendedValidationActivity.CouponType.VOZ) {

            // The style data comes from the coupon JSON stored under "jsonResponse".
            RedeemedCouponModel couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));

            sharedStyles = new SharedStyles(getActivity(), couponObject);

        }

        return view;

    }

    // Returns the normalized number, or "corto" / "invalido" when the length is not dialable
    public static String cleanPhoneNumber(String phoneNumber) {

        System.out.println("CleanNumber Original: " + phoneNumber);

        // Strips every non-digit, so "(55) 1234-5678" becomes "5512345678".
        String cleanPhoneNumber = phoneNumber.replaceAll("\\D", "").replaceAll("\\s+", "");

        if (cleanPhoneNumber.startsWith("+")) {

            cleanPhoneNumber = cleanPhoneNumber.substring(1);

            System.out.println("Phone: " + cleanPhoneNumber);
        }

        // The outcome depends on the digit count. 1–2 digits give "corto" and 5–9 give "invalido".
        // 10 digits get the 521 prefix, e.g. "5512345678" becomes "5215512345678". 11–14 digits
        // lose a leading 044 or 045, e.g. "0445512345678" becomes "5512345678". Counts of 0, 3, 4
        // and 15 or more pass through unchanged.
        switch (cleanPhoneNumber.length()) {

            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                cleanPhoneNumber = "invalido";
                return cleanPhoneNumber;

            case 1:
            case 2:
                cleanPhoneNumber = "corto";
                return cleanPhoneNumber;

            case 10:
                cleanPhoneNumber = "521" + cleanPhoneNumber;
                return cleanPhoneNumber;

            case 11:
            case 12:
            case 13:
            case 14:
                if (cleanPhoneNumber.substring(0, 3).equals("044") ||
                        cleanPhoneNumber.substring(0, 3).equals("045")) {

                    cleanPhoneNumber = cleanPhoneNumber.substring(3);

                }

                return cleanPhoneNumber;

            default:
                return cleanPhoneNumber;

        }

    }

    private void updateCallsRecycler() {

        AsyncDBQuery dbQuery = new AsyncDBQuery();

        AsyncDBQuery.AsyncParams params = new AsyncDBQuery.AsyncParams();

        dbQuery.delegate = DialFragment.this;

        params.context = getActivity();

        // Asks AsyncDBQuery for at most 20 recent calls. The rows come back in
        // onFinishDatabaseQuery.
        params.limit = 20;

        params.query = AsyncDBQuery.queryAction.getLimit;

        dbQuery.execute(params);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnDialInteractionListener; any other host makes
        // attaching throw.
        if (context instanceof OnDialInteractionListener) {
            mListener = (OnDialInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnDialInteractionListener {

        void onDialInteraction();

    }

    @Override
    public void onFinishDatabaseQuery(ArrayList<RecentCallsModel.Call> list) {

        // Builds a new adapter over the returned list rather than updating the old one, so each
        // query result fully redraws the recent calls.
        mCallData = list;

        mCallAdapter = new DialRecyclerViewAdapter(mCallData, null, getActivity());

        callsRecycler.setAdapter(mCallAdapter);

        mCallAdapter.notifyDataSetChanged();

        Log.d(TAG, "adapter data updated");

    }

    @Override
    public void onFinishContactQuery(ArrayList<ContactModel> list) {

        mContactData = list;

        // The contact query can finish after the fragment has left its activity. In that case the
        // list is stored but no adapter is built.
        if(getActivity() != null) {

            mContactAdapter = new DialContactAdapter(mContactData, null, getActivity());

            contactsRecycler.setAdapter(mContactAdapter);

            mContactAdapter.notifyDataSetChanged();

            if (!contactsLoaded) {

                contactsLoaded = true;

            }

        }else{

            Log.d(TAG, "Actividad nula");

        }


    }

    @Override
    public void onMakeCallResponse(JSONObject jsonObject) {

        // Every call response reloads the recent calls, whatever the JSON holds, so the new call
        // can appear in the list.
        updateCallsRecycler();

    }

}

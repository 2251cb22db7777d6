/*
 * Shows a searchable list of the device's contacts inside a host that must implement
 * OnContactInteractionListener, which is handed to the list adapter. onCreateView first fills the
 * list with one placeholder entry. If READ_CONTACTS is granted, it starts an AsyncContactQuery
 * with this fragment as delegate and shows a progress bar. onFinishContactQuery then installs the
 * loaded contacts in a new adapter. Search text changes and submits filter the adapter, and
 * closing the search view resets it.
 */
package com.solravo.voz;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.cordova.publifon.R;

import java.util.ArrayList;

import solravo.voz.AsyncContactQuery;
import solravo.voz.ContactRecyclerViewAdapter;
import solravo.voz.Model.ContactModel;
import solravo.voz.Model.MobileNumberModel;

public class ContactFragment extends Fragment implements AsyncContactQuery.ContactResponse {

    SearchView contactSearchView;
    RecyclerView recyclerView;
    ContactRecyclerViewAdapter mContactAdapter;
    private final String TAG = "ContactFragment";
    /**
     * Starts with the placeholder added in onCreateView and is replaced by the query result in
     * onFinishContactQuery.
     */
    ArrayList<ContactModel> mData = new ArrayList<>();
    private OnContactInteractionListener mListener;
    ProgressBar progressBar;
    /**
     * Set once the first query result arrives; while false, the progress bar is shown in place of
     * the list.
     */
    private boolean contactsLoaded = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ContactFragment() {
    }

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        contactSearchView = (SearchView) view.findViewById(R.id.contactSearch);
        // Opening the search view and then clearing focus shows the text field at once without it
        // starting focused.
        contactSearchView.setActivated(true);
        contactSearchView.onActionViewExpanded();
        contactSearchView.setIconified(false);
        contactSearchView.clearFocus();
        progressBar = (ProgressBar) view.findViewById(R.id.contactProgress);

        // Set the adapter
        Context context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.contactRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The placeholder holds one MobileNumberModel built from "0","0"; with READ_CONTACTS
        // denied no query runs, so it stays the only entry.
        ContactModel placeholder = new ContactModel();
        placeholder.name = "Sin acceso a tus contactos";
        MobileNumberModel mobileNumberModel = new MobileNumberModel("0","0");
        placeholder.mobileNumber.add(mobileNumberModel);
        mData.add(placeholder);

        // Load contacts in the background when the permission is granted
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            if (!contactsLoaded) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            AsyncContactQuery contactQuery = new AsyncContactQuery();
            AsyncContactQuery.AsyncContactParams contactParams = new AsyncContactQuery.AsyncContactParams();
            contactParams.context = getActivity();
            contactQuery.delegate = this;
            contactQuery.execute(contactParams);
        }

        //load the adapter
        mContactAdapter = new ContactRecyclerViewAdapter(mData, mListener, getActivity());
        recyclerView.setAdapter(mContactAdapter);

        contactSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Submit and every text change both filter the adapter; returning false leaves
            // SearchView's default handling in place.
            @Override
            public boolean onQueryTextSubmit(String newText) {

                mContactAdapter.getFilter().filter(newText);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                mContactAdapter.getFilter().filter(newText);

                return false;
            }
        });

        contactSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Closing restores the adapter's full list via resetData; returning false keeps
                // the default clearing and collapsing of the field.
                mContactAdapter.resetData();
                return false;
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnContactInteractionListener, or attaching throws a
        // RuntimeException.
        if (context instanceof OnContactInteractionListener) {
            mListener = (OnContactInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnContactInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the old host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnContactInteractionListener {
        void onContactInteraction();
    }

    @Override
    public void onFinishContactQuery(ArrayList<ContactModel> data) {

        // Builds a new adapter on the result instead of updating the old one, which removes the
        // placeholder entry; the progress bar is swapped back for the list only on the first
        // result.
        mData = data;
        mContactAdapter = new ContactRecyclerViewAdapter(data, mListener, getActivity());
        recyclerView.setAdapter(mContactAdapter);
        mContactAdapter.notifyDataSetChanged();

        if (!contactsLoaded) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            contactsLoaded = true;
        }

    }

}

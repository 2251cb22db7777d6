/*
 * Reads the device contacts on a background thread and builds one ContactModel for each contact
 * that has at least one phone number. Each model holds the contact's name, photo, and every number
 * with a Spanish type label. Contacts are queried in display-name order. For each contact, a
 * second query fetches its phone rows, and the photo is decoded once and shared by those rows. The
 * finished list goes to delegate in onPostExecute on the UI thread.
 */
package solravo.voz;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

import solravo.voz.Model.ContactModel;
import solravo.voz.Model.MobileNumberModel;

public class AsyncContactQuery extends AsyncTask<AsyncContactQuery.AsyncContactParams, Void, ArrayList<ContactModel>> {

    private final String TAG = "AsyncContactQuery";

    private Context context;
    private final String[] mCursorProjection = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
    };

    private final String[] mCursorInfoProjection = {
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    /**
     * Only context is read from these parameters; the other fields do not affect the queries.
     */
    public static class AsyncContactParams {
        public Context context;
        public String selection;
        public String selectionArgs;
    }

    public ContactResponse delegate = null;

    @Override
    protected ArrayList<ContactModel> doInBackground(AsyncContactParams... params) {

        ArrayList<ContactModel> mData = new ArrayList<>();

        ContentResolver cr = params[0].context.getContentResolver();
        // Sorting by display_name keeps the resulting list in name order.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, "display_name ASC");

        // With no contacts, an empty list is returned.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Contacts whose HAS_PHONE_NUMBER is 0 are skipped, so every model that is created
                // has at least one number.
                if (hasPhoneNumber > 0) {
                    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    // The string _ID is parsed into the contact's numeric id for the content URI.
                    // The stream is null when the contact has no photo, so photo stays null.
                    InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(params[0].context.getContentResolver(),
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(id)));

                    Bitmap photo = null;
                    if (is != null) {
                        photo = BitmapFactory.decodeStream(is);
                    }

                    while (phones.moveToNext()) {
                        // Phone rows of one contact arrive together. Example: contact 7 with two
                        // numbers. The first row, with the list empty, creates a model for 7 with
                        // one number. The second row finds that the last model's id is this same
                        // id variable and appends a second number. The first row of the next
                        // contact creates a new model.
                        if (mData.size() == 0) {
                            ContactModel contactModel = new ContactModel();
                            contactModel.id = id;
                            contactModel.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            contactModel.photo = photo;
                            contactModel.mobileNumber.add(new MobileNumberModel(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), getPhoneType(phones)));
                            mData.add(contactModel);
                        } else {
                            // The last model's id was set from this very id variable, so the
                            // comparison holds only for rows of the current contact.
                            if (id == mData.get(mData.size() - 1).id) {
                                mData.get(mData.size() - 1).mobileNumber.add(new MobileNumberModel(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), getPhoneType(phones)));
                            } else {
                                ContactModel contactModel = new ContactModel();
                                contactModel.id = id;
                                contactModel.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                contactModel.photo = photo;
                                contactModel.mobileNumber.add(new MobileNumberModel(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)), getPhoneType(phones)));
                                mData.add(contactModel);
                            }
                        }
                    }
                    phones.close();
                }
            }
        }
        cursor.close();
        return mData;
    }

    @Override
    protected void onPostExecute(ArrayList<ContactModel> mData) {
        super.onPostExecute(mData);

        // If no delegate is set, the result is dropped.
        if(delegate!=null){
            delegate.onFinishContactQuery(mData);
        }
    }

    /**
     * Maps the row's Phone.TYPE code to a Spanish label. Types not listed, such as TYPE_PAGER,
     * give "".
     */
    public String getPhoneType(Cursor phones) {
        String phoneType ="";
        switch (phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                phoneType = "Casa";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                phoneType = "Movil";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                phoneType = "Trabajo";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                phoneType = "Fax Trabajo";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                phoneType = "Fax Casa";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                phoneType = "Fax Otro";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                phoneType = "Otro";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                phoneType = "Asistente";
                break;
            // A custom type shows the fixed word "Personalizado", not the contact's own label
            // text.
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                phoneType = "Personalizado";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                phoneType = "Principal";
                break;
            default:
                phoneType = "";
                break;
        }
        return phoneType;
    }

    public interface ContactResponse {
        void onFinishContactQuery(ArrayList<ContactModel> mData);
    }
}

/*
 * Holds one contact's id, name, list of numbers and photo, and flattens it into an Android Parcel
 * and rebuilds it from one. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, with a presence byte before the number list. CREATOR is what the platform
 * calls to rebuild single instances and arrays.
 */
package solravo.voz.Model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContactModel implements Parcelable {

    private static String TAG = "Contact Model";
    public String id;
    public String name;
    public ArrayList<MobileNumberModel> mobileNumber = new ArrayList<>();
    public Bitmap photo;

    public ContactModel() {

    }

    protected ContactModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        // A byte of 0x01 means a list follows. 0x00 means the writer had a null list, so null is
        // restored rather than an empty list.
        if (in.readByte() == 0x01) {
            mobileNumber = new ArrayList<MobileNumberModel>();
            in.readList(mobileNumber, MobileNumberModel.class.getClassLoader());
        } else {
            mobileNumber = null;
        }
        photo = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        if (mobileNumber == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mobileNumber);
        }
        dest.writeValue(photo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactModel> CREATOR = new Creator<ContactModel>() {
        @Override
        public ContactModel createFromParcel(Parcel in) {
            return new ContactModel(in);
        }

        @Override
        public ContactModel[] newArray(int size) {
            return new ContactModel[size];
        }
    };
}

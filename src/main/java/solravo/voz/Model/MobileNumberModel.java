/*
 * Holds a number and its type label as an immutable pair that Android can flatten into a Parcel
 * and rebuild. writeToParcel and the Parcel constructor must handle the two strings in the same
 * order, number then type, or the fields swap on the way back.
 */
package solravo.voz.Model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone number of a contact with its type label; travels inside ContactModel's parcel.
 */
public class MobileNumberModel implements Parcelable {

    private String number;
    private String type;

    public MobileNumberModel(String number, String type) {
        this.number = number;
        this.type = type;
    }

    protected MobileNumberModel(Parcel in) {
        number = in.readString();
        type = in.readString();
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild instances; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<MobileNumberModel> CREATOR = new Creator<MobileNumberModel>() {
        @Override
        public MobileNumberModel createFromParcel(Parcel in) {
            return new MobileNumberModel(in);
        }

        @Override
        public MobileNumberModel[] newArray(int size) {
            return new MobileNumberModel[size];
        }
    };
}

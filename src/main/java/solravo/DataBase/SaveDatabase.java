/*
 * Writes one user record into the qrUserInfo table off the main thread. Calling execute starts the
 * task, and doInBackground ignores its string arguments. It hands the model held since
 * construction to saveUserInfo, which opens the database, inserts one row and closes the helper.
 */
package solravo.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.solravo.publifon3.models.QRInfoModel;

public class SaveDatabase extends AsyncTask<String,Void,Void> {

    private static final String TAG = "SaveDatabase";
    private Context context;
    private QRInfoModel infoModel;


    public SaveDatabase(QRInfoModel infoModel ,Context context) {
        this.infoModel = infoModel;
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {

        saveUserInfo(this.infoModel,this.context);

        return null;
    }

    private void saveUserInfo(QRInfoModel infoModel, Context context) {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(context);

        // On a fresh install this call can run DataBaseHelper.onCreate to build the table before
        // the insert.
        SQLiteDatabase db = dataBaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("userNames",infoModel.getUserNames());
        values.put("userFirstLastName",infoModel.getUserLastNames());
        values.put("userEmail",infoModel.getUserEmail());
        values.put("userPhoneNumber",infoModel.getPhoneNumber());
        values.put("userAge",infoModel.getAge());
        values.put("userPostalCode",infoModel.getPostalCode());

        // SQLiteDatabase.insert reports a constraint failure, such as a null model field hitting a
        // NOT NULL column, by returning -1 rather than throwing.
        db.insert("qrUserInfo",null,values);
        dataBaseHelper.close();

        Log.d(TAG, "SaveUserInfo");
    }
}

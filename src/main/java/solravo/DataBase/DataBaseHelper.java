/*
 * Creates and versions a local SQLite file holding one table of user records: an autoincrement _id
 * plus six required text columns. Android calls onCreate the first time the file is opened and
 * onUpgrade when DATABASE_VERSION rises.
 */
package solravo.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "userInfo.db";
    private static final int DATABASE_VERSION = 1;

    public DataBaseHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        final String SQL_CREATE_TABLE = "CREATE TABLE " + "qrUserInfo" + " (" +
                "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "userNames" + " TEXT NOT NULL, " +
                "userFirstLastName" + " TEXT NOT NULL, " +
                "userEmail" + " TEXT NOT NULL, " +
                "userPhoneNumber" + " TEXT NOT NULL, " +
                "userAge" + " TEXT NOT NULL, " +
                "userPostalCode" + " TEXT NOT NULL" + " )";

        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and rebuilds it empty, so every stored row is lost on any
        // version change.
        db.execSQL("DROP TABLE IF EXISTS " + "qrUserInfo");
        onCreate(db);
    }
}

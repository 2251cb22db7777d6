/*
 * Declares, through Room annotations, one table of call records, the queries over it and the
 * database class that Room generates an implementation for. Rows get an auto-incremented uid on
 * insert. getLimit sorts by timestamp, newest first, so getLimit(5) returns the five latest calls.
 */
package solravo.voz;

import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.PrimaryKey;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import java.util.List;

/**
 * Room storage of the calls placed from the app: the Call entity, its DAO and the database that
 * AsyncDBQuery opens as "database-name".
 */
public class RecentCallsModel {

    @Entity
    public static class Call {
        @PrimaryKey(autoGenerate = true)
        public int uid;

        public String number;
        public String contactName;
        public long timestamp;
        public String numberType;
        public String contactId;
    }

    @Dao
    public interface CallDao {
        @Query("SELECT * FROM Call")
        List<Call> getAll();

        /**
         * Ids with no matching row are simply missing from the returned list.
         */
        @Query("SELECT * FROM Call WHERE uid IN (:callIds)")
        List<Call> getByIds(int[] callIds);

        @Query("SELECT * FROM Call ORDER BY timestamp DESC LIMIT :limit")
        List<Call> getLimit(int limit);

        @Insert
        void insertCall(Call... calls);
    }

    /**
     * exportSchema false stops Room from writing a schema file at build time.
     */
    @Database(entities = {Call.class}, version = 1, exportSchema = false)
    public static abstract class RecentCallsDatabase extends RoomDatabase {
        public abstract CallDao callDao();
    }
}

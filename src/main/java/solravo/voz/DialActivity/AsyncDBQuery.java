/*
 * Runs one Room query on a background thread and hands the resulting list of recent calls to a
 * listener on the main thread. A caller fills an AsyncParams with a context and an action, plus
 * ids, a limit or a call as that action needs. It sets delegate and then executes the task.
 * doInBackground opens the database, runs the matching DAO call, closes the database and returns
 * the rows, and onPostExecute passes them to delegate.
 */
package solravo.voz.DialActivity;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Room;

import java.util.ArrayList;

import solravo.voz.RecentCallsModel;

public class AsyncDBQuery extends AsyncTask<AsyncDBQuery.AsyncParams, Void, ArrayList<RecentCallsModel.Call>>
{
    private String TAG = "AsyncDBQuery";

    private ArrayList<RecentCallsModel.Call> resultData = new ArrayList<>();

    /**
     * Set this before execute; it is notified in onPostExecute, and if it is left null the result
     * is dropped.
     */
    public DatabaseResponse delegate = null;

    public interface DatabaseResponse
    {
        void onFinishDatabaseQuery(ArrayList<RecentCallsModel.Call> data);
    }

    public enum queryAction
    {
        getAll, getByIds, getLimit, insert, delete
    }

    /**
     * Only params[0] is read, and which field matters depends on query: ids for getByIds, limit
     * for getLimit, call for insert.
     */
    public static class AsyncParams
    {
        public Context context;
        public int[] ids;
        public queryAction query;
        public int limit;
        public RecentCallsModel.Call call;
    }

    @Override
    protected ArrayList<RecentCallsModel.Call> doInBackground(AsyncParams... params)
    {
        ArrayList<RecentCallsModel.Call> result = null;
        // A new database handle is built on each run from the application context of params[0],
        // and it is closed before returning.
        RecentCallsModel.RecentCallsDatabase db = Room.databaseBuilder(params[0].context.getApplicationContext(), RecentCallsModel.RecentCallsDatabase.class, "database-name").build();

        switch (params[0].query)
        {
            case getAll:
            {
                result = (ArrayList<RecentCallsModel.Call>) db.callDao().getAll();
                break;
            }
            case getByIds:
            {
                result = (ArrayList<RecentCallsModel.Call>) db.callDao().getByIds(params[0].ids);
                break;
            }
            case getLimit:
            {
                result = (ArrayList<RecentCallsModel.Call>) db.callDao().getLimit(params[0].limit);
                break;
            }
            case insert:
            {
                // The single call is wrapped in a one-element array for the DAO; result stays null
                // here, so the delegate receives null after an insert.
                db.callDao().insertCall(new RecentCallsModel.Call[]{params[0].call});
                break;
            }
        }
        db.close();
        return result;
    }

    /**
     * Runs on the main thread after doInBackground, which makes the delegate callback the place to
     * update views.
     */
    protected void onPostExecute(ArrayList<RecentCallsModel.Call> result)
    {
        super.onPostExecute(result);

        if (delegate != null)
            delegate.onFinishDatabaseQuery(result);
    }
}

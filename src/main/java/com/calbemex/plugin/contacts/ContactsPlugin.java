/*
 * Returns every phone-number row on the device as a JSON array of {number, name} objects. execute
 * ignores the action and the raw arguments. It first tries a static SoftReference cache; on a miss
 * it starts LoadContactsTask on the thread pool. That task queries the phone data table in the
 * background and answers from onPostExecute. Only non-empty results are cached, and the garbage
 * collector may clear the cache under memory pressure, in which case the next call queries again.
 */
package com.calbemex.plugin.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.calbemex.lab.plugin.LABPlugin;
import com.calbemex.lab.plugin.PluginCallbackContext;
import com.calbemex.lab.plugin.PluginEntry;

import java.lang.ref.SoftReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsPlugin extends LABPlugin {

    private static final String TAG = "ContactsPlugin";

    /**
     * The column order fixes the cursor indices used below: 0 is the number and 1 is the display
     * name.
     */
    private static final String[] CONTACT_PROJECTION = new String[]{
            Phone.NUMBER,
            Phone.DISPLAY_NAME
    };

    /**
     * Static, so one cache is shared by all plugin instances. It is written only in onPostExecute.
     */
    private static SoftReference<JSONArray> contactsCache;

    public static PluginEntry createPluginEntry() {
        return new PluginEntry("common-contacts", ContactsPlugin.class, false);
    }

    @Override
    public boolean execute(String action, String rawArgs, final PluginCallbackContext callbackContext) throws JSONException {
        JSONArray contacts = null;
        // get() is assigned to a local so the array cannot be collected between the null check and
        // its use.
        if (contactsCache != null && (contacts = contactsCache.get()) != null) {
            Log.i(TAG, "getContacts cache...");
            callbackContext.success(contacts);
            return true;
        }
        // The pool executor lets this run alongside other AsyncTasks. Two calls made before the
        // cache fills will each start their own query.
        new LoadContactsTask(activity.getContentResolver(), callbackContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }


    /**
     * A static nested class, so the task keeps only the resolver and callback and holds no
     * reference to the plugin.
     */
    private static class LoadContactsTask extends AsyncTask<Void, Void, JSONArray> {

        private ContentResolver contentResolver;
        private PluginCallbackContext callbackContext;

        public LoadContactsTask(ContentResolver contentResolver, PluginCallbackContext callbackContext) {
            this.contentResolver = contentResolver;
            this.callbackContext = callbackContext;
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            Cursor cursor;
            try {
                // No selection or sort order is given, so every phone row comes back. A contact
                // with two numbers appears twice.
                cursor = contentResolver.query(Phone.CONTENT_URI, CONTACT_PROJECTION, null, null, null);
            } catch (SecurityException e) {
                Log.e(TAG, "LoadContactsTask e=" + e);
                return null;
            }
            // No permission (above) or no cursor: null, answered as an error.
            if (cursor == null) {
                return null;
            }
            JSONArray result = new JSONArray();
            try {
                while (cursor.moveToNext()) {
                    JSONObject contact = new JSONObject();
                    try {
                        contact.put("number", cursor.getString(0));
                        contact.put("name", cursor.getString(1));
                    } catch (JSONException e) {
                        Log.e(TAG, "LoadContactsTask e=" + e);
                    }
                    result.put(contact);
                }
            } finally {
                // Closed in finally, so the cursor is released even if the loop throws.
                cursor.close();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONArray contacts) {
            if (contacts == null) {
                callbackContext.error("读取联系人失败");
                return;
            }
            // An empty result is not cached, so for example contacts added later are picked up by
            // the next call.
            if (contacts.length() > 0) {
                contactsCache = new SoftReference<>(contacts);
            }
            callbackContext.success(contacts);
        }
    }
}

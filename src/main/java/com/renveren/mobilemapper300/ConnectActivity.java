/*
 * Lists saved NTRIP connections by name and returns the chosen one's settings to the activity that
 * started this one. All connections are stored as one JSON array string under the Ntrip key in
 * this activity's preferences. onCreate reads the names, onActivityResult adds or replaces a
 * record sent back by NtripConnectionActivity, and onListItemClick finds a record and finishes
 * with its fields as Intent extras. The extra keys written here and read here must stay identical.
 */
package com.renveren.mobilemapper300;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectActivity extends ListActivity {

    /**
     * Request code for the NtripConnectionActivity started by newConnection(); onActivityResult
     * ignores any other code.
     */
    public final static int CREATE_NTRIP_CONNECTION = 1;    // create new NTRIP connection

    /**
     * Backing list of the adapter. ArrayAdapter edits this same list, so adapter.add also makes
     * contains() see the new name.
     */
    private List<String> connections = new ArrayList<>();
    private ArrayAdapter<String> adapter = null;

    /**
     * Field names of each stored JSON record; each maps to one Intent extra in onActivityResult
     * and onListItemClick.
     */
    private static final String JSON_NAME = "name";
    private static final String JSON_SERVER = "server";
    private static final String JSON_PORT = "port";
    private static final String JSON_USER = "user";
    private static final String JSON_PASSWORD = "password";
    private static final String JSON_MOUNTPOINT = "mountpoint";
    private static final String JSON_STR_RECORD = "str_record";

    /**
     * Preferences key holding the whole JSON array as one string.
     */
    private static final String NTRIP = "Ntrip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        // getPreferences uses a file tied to this activity, so the records are shared only by
        // calls made from this activity.
        SharedPreferences shrdPrf = getPreferences(MODE_PRIVATE);
        String jsonString = "";
        jsonString = shrdPrf.getString(NTRIP, jsonString);

        // On first run the string is empty and new JSONArray throws, so the message is logged and
        // the list starts empty.
        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            // getJSONObject throws for a non-object element, which ends the loop and keeps only
            // the names read so far.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    connections.add(jsonObject.getString(JSON_NAME));
                }
            }
        } catch (JSONException e) {
            Log.d("MM300", "Unable to read NTRIP settings " + e.getMessage());
        }

        // simple_list_item_1 shows each name as a single text row.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                connections);
        setListAdapter(adapter);
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        // The Up button needs the action bar, which exists from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Show the Up button in the action bar.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.connect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up returns to the parent activity declared for this one.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else if (id == R.id.action_new) {
            newConnection();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves a connection made in NtripConnectionActivity. A name already listed is not shown
     * twice, and its first stored record is replaced with the new settings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or unrelated result leaves both the list and the stored records unchanged.
        if (requestCode == CREATE_NTRIP_CONNECTION && resultCode == Activity.RESULT_OK)
        {
            String connectionName = data.getStringExtra("com.renveren.mobilemapper300.NTRIP_NAME");
            // Adding only unseen names keeps each name once in the list; the stored array is still
            // rewritten below.
            if (!connections.contains(connectionName))
            {
                adapter.add(connectionName);
            }
            SharedPreferences shrdPrf = getPreferences(MODE_PRIVATE);
            String jsonString = "";
            jsonString = shrdPrf.getString(NTRIP, jsonString);
            try {
                JSONArray jsonArray = new JSONArray();
                // Unlike onCreate, an empty store starts a new array here instead of failing.
                if (!jsonString.isEmpty()) {
                    jsonArray = new JSONArray(jsonString);
                }
                // index starts at the array length, so an unmatched name appends a record and a
                // match replaces it. For example, with records A and B, saving B gives index 1,
                // while saving C keeps index 2.
                int index = jsonArray.length();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject existing = jsonArray.optJSONObject(i);
                    // optString gives an empty string for a missing name, so a record without a
                    // name never matches a nonempty one.
                    if (existing != null && existing.optString(JSON_NAME).equals(connectionName)) {
                        index = i;
                        break;
                    }
                }

                JSONObject jsonObject = new JSONObject();

                jsonObject.put(JSON_NAME, data.getStringExtra("com.renveren.mobilemapper300.NTRIP_NAME"));
                jsonObject.put(JSON_SERVER, data.getStringExtra("com.renveren.mobilemapper300.IP_ADDRESS"));
                jsonObject.put(JSON_PORT,data.getStringExtra("com.renveren.mobilemapper300.IP_PORT"));
                jsonObject.put(JSON_USER,data.getStringExtra("com.renveren.mobilemapper300.NTRIP_USER"));
                jsonObject.put(JSON_PASSWORD,data.getStringExtra("com.renveren.mobilemapper300.NTRIP_PASSWORD"));
                jsonObject.put(JSON_MOUNTPOINT,data.getStringExtra("com.renveren.mobilemapper300.NTRIP_MOUNT_POINT"));
                jsonObject.put(JSON_STR_RECORD,data.getStringExtra("com.renveren.mobilemapper300.NTRIP_STR_RECORD"));
                // put(index, …) overwrites an existing index and appends when index equals the
                // length.
                jsonArray.put(index, jsonObject);
                jsonString = jsonArray.toString();
                SharedPreferences.Editor editor = shrdPrf.edit();
                editor.putString(NTRIP, jsonString);
                // commit writes synchronously before returning.
                editor.commit();
            } catch (JSONException e) {
            }
        }
    }

    private void newConnection()
    {
        Intent myIntent = new Intent(this, NtripConnectionActivity.class);
        startActivityForResult(myIntent, CREATE_NTRIP_CONNECTION);
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {

        Intent ntripConnectionInfo = new Intent();

        // The clicked name is matched against the stored records, and the first record with that
        // name is returned.
        String selectedValue = (String) getListAdapter().getItem(position);
        SharedPreferences shrdPrf = getPreferences(MODE_PRIVATE);
        String jsonString = "";
        jsonString = shrdPrf.getString(NTRIP, jsonString);
        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            // If no record matches, setResult is never called and the caller gets the default
            // cancelled result.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString(JSON_NAME).equals(selectedValue))
                {
                    ntripConnectionInfo.putExtra("com.renveren.mobilemapper300.NTRIP_NAME", jsonObject.getString(JSON_NAME));
                    ntripConnectionInfo.putExtra("com.renveren.mobilemapper300.IP_ADDRESS", jsonObject.getString(JSON_SERVER));
                    ntripConnectionInfo.putExtra("com.renveren.mobilemapper300.IP_PORT", jsonObject.getString(JSON_PORT));
                    ntripConnectionInfo.putExtra("com.renveren.mobilemapper300.NTRIP_USER", jsonObject.getString(JSON_USER));
                    ntripConnectionInfo.putExtra("com.renveren.mobilemapper300.NTRIP_PASSWORD", jsonObject.getString(JSON_PASSWORD));
                    ntripConnectionInfo.putExtra("com.renveren.mobilemapper300.NTRIP_MOUNT_POINT", jsonObject.getString(JSON_MOUNTPOINT));
                    ntripConnectionInfo.putExtra("com.renveren.mobilemapper300.NTRIP_STR_RECORD", jsonObject.getString(JSON_STR_RECORD));
                    setResult(Activity.RESULT_OK, ntripConnectionInfo);
                    break;
                }
            }

        } catch (JSONException e) {
            // A missing field makes getString throw, as does a parse failure, so the caller gets
            // RESULT_CANCELED with an empty Intent.
            setResult(Activity.RESULT_CANCELED, ntripConnectionInfo);
        }

        // Finishes in every case, returning whichever result was set.
        finish();
    }

}

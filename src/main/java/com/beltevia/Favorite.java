/*
 * Edits one saved favorite place and saves or deletes it on the server. onCreate reads the
 * favorite's id, name, address, coordinates, note and delete flag from the "cek" preferences,
 * fills the form, and keeps the save button enabled only while the name is non-empty. Tapping the
 * address writes the typed name and note back to the same preferences and opens FavoriteMap1,
 * which stores f_address, f_lat and f_lng and starts a new Favorite that reads everything back.
 * Save and delete each post form fields on a background task, which reports through the shared
 * successFlag field; on "1" the screen returns to Ujicoba.
 */
package com.beltevia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for the four form views, so onClick dispatches on view id.
 */
public class Favorite extends android.support.v7.app.AppCompatActivity implements View.OnClickListener
{
    SharedPreferences prefs;
    JsonParser jsonClient;
    EditText nameInput, noteInput;
    TextView addressView;
    ImageView backButton;
    ImageView deleteButton;
    Button saveButton;

    /**
     * Written on a task's background thread and read in its post-execute step on the main thread;
     * both tasks use this one field.
     */
    String successFlag;
    String userCode, favoriteId, canDelete, inputName, name, address, note, latitude, longitude, addressText, noteText;
    /**
     * These defaults only seed the field initializers; onCreate rebuilds all three from the
     * base_url string resource.
     */
    String baseUrl = "http://taxi.example/";
    String deleteUrl = baseUrl + "android/deleteFavorite";
    String addUrl = baseUrl + "android/addFavorite";


    /**
     * Runs before onCreate, so it reads preferences from newBase rather than the activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences prefs = newBase.getSharedPreferences("cek", Context.MODE_PRIVATE);
        String languageToLoad = prefs.getString("language", "");
        Locale locale ;
        // Stored "" gives the device default, "US" gives en_US, and any other value, such as "ID",
        // gives Locale("in").
        if (languageToLoad.equals("")){
            locale = Locale.getDefault();
        }else if (languageToLoad.equals("US")){
            locale = new Locale("en", "US");
        }else {
            locale = new Locale("in");
        }
        super.attachBaseContext(com.beltevia.Pengaturan.LocaleWrapper.wrap(newBase,locale));
    }


    /**
     * Back always starts Ujicoba and finishes this screen instead of popping to whatever was below
     * it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Ujicoba.class));
        finish();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        // baseUrl must be reassigned before the two URLs are rebuilt from it; reversing the order
        // would keep the placeholder host.
        baseUrl = getString(R.string.base_url) + "/";
        addUrl = baseUrl + "android/addFavorite";
        deleteUrl = baseUrl + "android/deleteFavorite";
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_favorite);
        jsonClient = new JsonParser();
        prefs = getSharedPreferences("cek", MODE_PRIVATE);
        // Every key falls back to "" when absent, so a fresh install yields an empty form and an
        // empty user code.
        userCode = prefs.getString("kodeUser","");
        canDelete = prefs.getString("f_delete", "");
        favoriteId = prefs.getString("f_ID","");
        name = prefs.getString("f_nama", "");
        address = prefs.getString("f_address", "");
        latitude = prefs.getString("f_lat", "");
        longitude = prefs.getString("f_lng", "");
        note = prefs.getString("f_note", "");
        nameInput = (EditText) findViewById(R.id.nama);
        noteInput = (EditText) findViewById(R.id.note);
        addressView = (TextView) findViewById(R.id.address);
        deleteButton = (ImageView) findViewById(R.id.delete);
        backButton = (ImageView) findViewById(R.id.back);
        saveButton = (Button) findViewById(R.id.simpan);

        // Only the exact string "1" shows delete; otherwise its visibility is left as the layout
        // sets it.
        if (canDelete.equals("1")) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        // Reads the whole field rather than the changed slice, so the enabled state always tracks
        // whether the name is empty.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputName = nameInput.getText().toString();
                if (inputName.isEmpty()){
                    saveButton.setEnabled(false);
                }else {
                    saveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The watcher is attached first so that filling in a non-empty stored name runs it and
        // enables save.
        nameInput.setText(name);
        addressView.setText(address);
        noteInput.setText(note);
        addressView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    public void onClick(View view)
    {
        String nameString, noteString;

        switch(view.getId())
        {
            case R.id.delete:
                AlertDialog.Builder dialogBuilder;
                dialogBuilder = new AlertDialog.Builder(this);
                // The prompt uses the name loaded at startup, not any edit typed since.
                dialogBuilder.setMessage( getString(R.string.Hapus) +" "+name);

                dialogBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                dialogBuilder.setPositiveButton(getString(R.string.oke), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The request starts only after the user confirms; cancel just closes the
                        // dialog.
                        new DeleteTask().execute(new String[0]);
                    }
                });
                dialogBuilder.show();
                break;
            case R.id.simpan :
                // Copied into fields because SaveTask reads them later from its background thread.
                inputName = nameInput.getText().toString();
                addressText = addressView.getText().toString();
                noteText = noteInput.getText().toString();

                // The address is checked here too, since the name watcher only guards the name.
                if (inputName.isEmpty() || addressText.isEmpty()){
                    Toast.makeText(getApplicationContext(),getString(R.string.formInvalid),Toast.LENGTH_LONG).show();
                }else {
                    new SaveTask().execute(new String[0]);
                }
                break;
            case R.id.back :
                startActivity(new Intent(getApplicationContext(), Ujicoba.class));
                finish();
                break;
            case R.id.address:
                // The unsaved name and note go into preferences first so the Favorite started
                // after the map picker shows them again; this screen is not finished.
                nameString = nameInput.getText().toString();
                noteString = noteInput.getText().toString();
                Intent intent = new Intent(getApplicationContext(), FavoriteMap1.class);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("f_nama", nameString);
                editor.putString("f_note", noteString);

               editor.commit();
                startActivity(intent);
                break;
        }
    }

    /**
     * Raw AsyncTask: execute(new String[0]) passes that String[] itself as the varargs array, so
     * the cast back to String[] in doInBackground succeeds.
     */
    class DeleteTask extends AsyncTask
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Sends the user code and the favorite id under the key "status". It always returns null;
         * the outcome travels only through successFlag.
         */
        protected String requestDelete(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("kodeUser", userCode));
            params.add(new BasicNameValuePair("status", favoriteId));

            try {
                JSONObject json = jsonClient.makeHttpRequest(deleteUrl, "POST", params);
                // successFlag is an outer field. If the server can't be reached or the response
                // has no "success" key, it keeps whatever value it held before.
                successFlag = json.getString("success");

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onDeleteResult(String result) {
            super.onPostExecute(result);

            // Only "1" resets status_favorite to "0" and leaves the screen. Any other outcome
            // keeps the screen open and asks to try again.
            if("1".equals(successFlag)){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("status_favorite","0");
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), Ujicoba.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestDelete((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDeleteResult((String) result);
        }
    }

    /**
     * Same shape as DeleteTask, but it posts the full form to the add endpoint.
     */
    class SaveTask extends AsyncTask
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Latitude and longitude come from the preferences read in onCreate, while name, address
         * and note come from the values captured at the save click.
         */
        protected String requestSave(String... arg0) {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("status", favoriteId));
            params.add(new BasicNameValuePair("kodeUser", userCode));
            params.add(new BasicNameValuePair("lat", latitude));
            params.add(new BasicNameValuePair("lng", longitude));
            params.add(new BasicNameValuePair("nama", inputName));
            params.add(new BasicNameValuePair("address", addressText));
            params.add(new BasicNameValuePair("note", noteText));

            try {
                JSONObject json = jsonClient.makeHttpRequest(addUrl, "POST", params);
                successFlag = json.getString("success");

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onSaveResult(String result) {
            super.onPostExecute(result);

            // Handles the outcome exactly as delete does: "1" clears status_favorite and leaves,
            // anything else, including a stale flag from an earlier request, shows a retry toast.
            if("1".equals(successFlag)){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("status_favorite","0");
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), Ujicoba.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestSave((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveResult((String) result);
        }
    }

}

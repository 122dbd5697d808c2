/*
 * Shows and sends the chat messages of one order. onCreate builds the endpoint URLs, reads the
 * order code from the intent and the user code from the session, then starts LoadChatTask. The
 * send button starts SendChatTask, which on success clears the input and loads the whole list
 * again. Both tasks report through shared fields: onPreExecute sets the status to "404",
 * doInBackground overwrites it with the server's "success" value, and onPostExecute branches on
 * it.
 */
package com.beltevia.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.beltevia.JsonParser;
import com.beltevia.Pengaturan.LocaleWrapper;
import com.beltevia.R;
import com.beltevia.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat with the driver of one order (extra "kode_order"), opened from OnGoing or from a chat push.
 */
public class MainChat extends AppCompatActivity {

    ListView messageList;
    EditText messageInput;
    Button sendButton;
    ArrayAdapter<String> adapter;
    ArrayList<String> messages = new ArrayList<>();

    JsonParser jsonParser = new JsonParser();

    String baseUrl, chatUrl, sendUrl;
    String orderCode, userCode, text;
    String chatSuccess, sendSuccess;
    JSONArray chatArray;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The "language" preference picks the locale before any resource is loaded: empty keeps
        // the device default, "US" gives English (United States), and any other value gives
        // Indonesian ("in").
        SharedPreferences setting = newBase.getSharedPreferences("cek", Context.MODE_PRIVATE);
        String language = setting.getString("language", "");
        Locale locale;
        if (language.equals("")) {
            locale = Locale.getDefault();
        } else if (language.equals("US")) {
            locale = new Locale("en", "US");
        } else {
            locale = new Locale("in");
        }
        super.attachBaseContext(LocaleWrapper.wrap(newBase, locale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Needs only resources, which are available once attachBaseContext has run, so it can come
        // before super.onCreate.
        baseUrl = getString(R.string.base_url) + "/";
        chatUrl = baseUrl + "android/chat";
        sendUrl = baseUrl + "android/send_chat";

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_chat);

        orderCode = getIntent().getStringExtra("kode_order");
        userCode = new SessionManager(getApplicationContext()).getUserDetails().get("kode");

        messageList = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messages);
        messageList.setAdapter(adapter);

        messageInput = (EditText) findViewById(R.id.pesan);
        sendButton = (Button) findViewById(R.id.kirim);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text goes into the shared field that SendChatTask posts; blank input
                // sends nothing.
                text = messageInput.getText().toString().trim();
                if (!text.isEmpty()) {
                    new SendChatTask().execute();
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        new LoadChatTask().execute();
    }

    class LoadChatTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // "404" means no usable reply. It remains when the parser returns null or the reply
            // lacks "success", and onPostExecute then shows the connection toast.
            chatSuccess = "404";
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("kode_order", orderCode));

            try {
                JSONObject json = jsonParser.makeHttpRequest(chatUrl, "POST", params);
                Log.i("MainChat", "json chat " + json);
                if (json != null) {
                    chatSuccess = json.getString("success");
                    if (chatSuccess.equals("1")) {
                        // chatArray is replaced only on success; other codes leave the previous
                        // array and list untouched.
                        chatArray = json.getJSONArray("data");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (chatSuccess.equals("1")) {
                messages.clear();
                try {
                    for (int i = 0; i < chatArray.length(); i++) {
                        JSONObject obj = chatArray.getJSONObject(i);
                        // Each line is labelled by its "dari" field: "driver" gets the driver
                        // label, and any other sender gets the user's label.
                        String from = obj.getString("dari").equals("driver")
                                ? getString(R.string.chat_driver) : getString(R.string.chat_you);
                        messages.add(from + ": " + obj.getString("pesan"));
                    }
                } catch (JSONException e) {
                    // A malformed entry stops the loop, but the lines added before it are still
                    // shown.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                // Jumps to the last line of the list.
                messageList.setSelection(messages.size() - 1);
            } else if (chatSuccess.equals("404")) {
                Toast.makeText(getApplicationContext(), getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
            }
        }
    }

    class SendChatTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sendSuccess = "404";
        }

        @Override
        protected String doInBackground(String... args) {
            // The order code, the session's user code and the trimmed text are posted as form
            // fields.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("kode_order", orderCode));
            params.add(new BasicNameValuePair("kode_user", userCode));
            params.add(new BasicNameValuePair("pesan", text));

            try {
                JSONObject json = jsonParser.makeHttpRequest(sendUrl, "POST", params);
                Log.i("MainChat", "json send chat " + json);
                if (json != null) {
                    sendSuccess = json.getString("success");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (sendSuccess.equals("1")) {
                // The input is cleared only after the server accepts, so a failed send keeps the
                // text for another try.
                messageInput.setText("");
                // Reloading fetches the full conversation, so the sent message appears in the
                // order the server gives.
                new LoadChatTask().execute();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.checkInternet), Toast.LENGTH_LONG).show();
            }
        }
    }
}

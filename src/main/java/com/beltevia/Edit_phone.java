package com.beltevia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.Pengaturan.LocaleWrapper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the phone number the verification code goes to, from the resend dialog of Notif (not
 * logged in) or V_Phone (logged in). The server sends a new code, and the code entry opens again
 * with the new number.
 */
public class Edit_phone extends AppCompatActivity {

    EditText phoneInput;
    TextView isoView;
    Button saveButton;
    ProgressDialog progressDialog;

    JsonParser jsonParser = new JsonParser();
    SessionManager session;

    String baseUrl, editPhoneUrl;
    String result, message, email, phone, countryIso, newPhone;

    @Override
    protected void attachBaseContext(Context newBase) {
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
    public void onBackPressed() {
        openCodeEntry(phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        baseUrl = getString(R.string.base_url) + "/";
        editPhoneUrl = baseUrl + "android/edit_phone";

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_phone);

        session = new SessionManager(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        email = extras.getString("parse_email");
        phone = extras.getString("parse_phone");
        countryIso = extras.getString("iso");

        isoView = (TextView) findViewById(R.id.iso);
        isoView.setText(countryIso);
        phoneInput = (EditText) findViewById(R.id.kontak);
        phoneInput.setText(phone);

        saveButton = (Button) findViewById(R.id.submit);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPhone = phoneInput.getText().toString().trim();
                if (newPhone.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Empty), Toast.LENGTH_LONG).show();
                } else {
                    new EditPhoneTask().execute();
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCodeEntry(phone);
            }
        });
    }

    /**
     * Logged in (a change from the profile): V_Phone, replacing the one this screen came from.
     * Otherwise Notif, which finished itself before opening this screen.
     */
    private void openCodeEntry(String number) {
        Intent intent;
        Bundle parse = new Bundle();
        if (session.isLoggedIn()) {
            intent = new Intent(getApplicationContext(), V_Phone.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            parse.putString("parse_phone", number);
        } else {
            intent = new Intent(getApplicationContext(), Notif.class);
            parse.putString("parse_email", email);
            parse.putString("parse_phone", number);
            parse.putString("iso", countryIso);
        }
        intent.putExtras(parse);
        startActivity(intent);
        finish();
    }

    class EditPhoneTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            result = "404";
            progressDialog = new ProgressDialog(Edit_phone.this);
            progressDialog.setMessage(getString(R.string.tunggu) + "....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String code = String.valueOf(new SecureRandom().nextInt(10000) + 1);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("kontak", newPhone));
            params.add(new BasicNameValuePair("kode", code));

            try {
                JSONObject json = jsonParser.makeHttpRequest(editPhoneUrl, "POST", params);
                Log.i("Edit_phone", "json edit phone " + json);
                if (json != null) {
                    result = json.getString("success");
                    message = json.getString("message");
                    if (result.equals("1")) {
                        newPhone = json.getString("kontak");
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
            progressDialog.dismiss();

            if (result.equals("1")) {
                openCodeEntry(newPhone);
            } else if (result.equals("404")) {
                Toast.makeText(getApplication(),
                        "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

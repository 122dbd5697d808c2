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
 * Forgotten password: a code is sent to the e-mail, and NotifForgot takes it with the new
 * password. The e-mail is kept in prefs "cek_email" for NotifForgot.
 */
public class Forgot extends AppCompatActivity {

    EditText emailInput;
    Button sendButton;
    ProgressDialog progressDialog;

    JsonParser jsonParser = new JsonParser();

    String baseUrl, verifyUrl;
    String result, message, email;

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
        Intent intent = new Intent(getApplicationContext(), Sign.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        baseUrl = getString(R.string.base_url) + "/";
        verifyUrl = baseUrl + "android/verify";

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot);

        emailInput = (EditText) findViewById(R.id.email);

        sendButton = (Button) findViewById(R.id.submit);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = emailInput.getText().toString().trim();
                if (email.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Empty), Toast.LENGTH_LONG).show();
                } else {
                    new SendCodeTask().execute();
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Sign.class);
                startActivity(intent);
                finish();
            }
        });
    }

    class SendCodeTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            result = "404";
            progressDialog = new ProgressDialog(Forgot.this);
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
            params.add(new BasicNameValuePair("kode", code));
            params.add(new BasicNameValuePair("via", "email"));

            try {
                JSONObject json = jsonParser.makeHttpRequest(verifyUrl, "POST", params);
                Log.i("Forgot", "json kirim kode " + json);
                if (json != null) {
                    result = json.getString("success");
                    message = json.getString("message");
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
                SharedPreferences.Editor editor = getSharedPreferences("cek_email", Context.MODE_PRIVATE).edit();
                editor.putString("email", email);
                editor.commit();

                Intent intent = new Intent(getApplicationContext(), NotifForgot.class);
                startActivity(intent);
                finish();
            } else if (result.equals("404")) {
                Toast.makeText(getApplication(),
                        "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
            } else {
                // "0": the e-mail is not registered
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

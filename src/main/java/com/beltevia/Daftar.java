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
import android.widget.RadioButton;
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
 * Registration. A new account is unverified: a code is sent at once and Notif asks for it, as Sign
 * does for a registered but unverified account.
 */
public class Daftar extends AppCompatActivity {

    EditText nameInput, emailInput, phoneInput, passwordInput;
    RadioButton maleRadio, femaleRadio;
    Button registerButton;
    ProgressDialog progressDialog;

    JsonParser jsonParser = new JsonParser();

    String baseUrl, registerUrl, verifyUrl;
    String result, message, verifyPhone, countryIso;
    String name, email, phone, password, gender;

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
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        baseUrl = getString(R.string.base_url) + "/";
        registerUrl = baseUrl + "android/daftar";
        verifyUrl = baseUrl + "android/verify";

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daftar);

        nameInput = (EditText) findViewById(R.id.nama);
        emailInput = (EditText) findViewById(R.id.email);
        phoneInput = (EditText) findViewById(R.id.kontak);
        passwordInput = (EditText) findViewById(R.id.pasw);
        maleRadio = (RadioButton) findViewById(R.id.bapak);
        femaleRadio = (RadioButton) findViewById(R.id.ibu);

        registerButton = (Button) findViewById(R.id.register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = nameInput.getText().toString().trim();
                email = emailInput.getText().toString().trim();
                phone = phoneInput.getText().toString().trim();
                password = passwordInput.getText().toString();
                if (maleRadio.isChecked()) {
                    gender = "Bapak";
                } else if (femaleRadio.isChecked()) {
                    gender = "Ibu";
                } else {
                    gender = "";
                }

                if (name.isEmpty() || email.isEmpty() || phone.isEmpty() || password.isEmpty() || gender.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.signEmpty) + " !!", Toast.LENGTH_LONG).show();
                } else {
                    new RegisterTask().execute();
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    class RegisterTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            result = "404";
            progressDialog = new ProgressDialog(Daftar.this);
            progressDialog.setMessage(getString(R.string.Processing) + "....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("nama", name));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("kontak", phone));
            params.add(new BasicNameValuePair("password", password));
            params.add(new BasicNameValuePair("jk", gender));

            try {
                JSONObject json = jsonParser.makeHttpRequest(registerUrl, "POST", params);
                Log.i("Daftar", "json daftar " + json);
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
                new VerifyTask().execute();
            } else if (result.equals("404")) {
                Toast.makeText(getApplication(),
                        "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
            } else {
                // "2": e-mail already registered; "0": a field is missing
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    class VerifyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            result = "404";
            progressDialog = new ProgressDialog(Daftar.this);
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
            params.add(new BasicNameValuePair("via", "sms"));

            try {
                JSONObject json = jsonParser.makeHttpRequest(verifyUrl, "POST", params);
                Log.i("Daftar", "json kirim kode verification " + json);
                if (json != null) {
                    result = json.getString("success");
                    message = json.getString("message");
                    verifyPhone = json.getString("kontak");
                    countryIso = json.getString("iso");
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
                Intent intent = new Intent(getApplicationContext(), Notif.class);
                Bundle parse = new Bundle();
                parse.putString("parse_phone", verifyPhone);
                parse.putString("parse_email", email);
                parse.putString("iso", countryIso);
                intent.putExtras(parse);
                startActivity(intent);
                finish();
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

/*
 * On each token refresh, it reads the new token and the user code stored in the "cek" prefs under
 * "kodeUser". It then posts both to the register endpoint built from the base_url resource. No
 * request is made when the code is empty or missing, and the reply is ignored.
 */
package com.beltevia;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives token changes and sends the new token to the server for the stored user code.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    String refreshedToken, userCode, registerUrl = "http://api.example/firebase/register";
    //inisialisasi shared preferance
    SharedPreferences prefs;
    JsonParser jsonParser = new JsonParser();

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        prefs = getSharedPreferences("cek", MODE_PRIVATE);
        userCode = prefs.getString("kodeUser", "");
        // The URL is rebuilt on every refresh, so the field default is only used before the first
        // refresh.
        registerUrl = getString(R.string.base_url) + "/firebase/register";
        if (!userCode.equals("")) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("kode_user", userCode));
            params.add(new BasicNameValuePair("token", refreshedToken));
            // The return value is discarded, so a failed registration is not retried here.
            jsonParser.makeHttpRequest(registerUrl, "POST", params);
        }
    }
}

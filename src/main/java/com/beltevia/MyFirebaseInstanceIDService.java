package com.beltevia;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives token changes and reads the new token along with the stored user code.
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
        // An empty string when no user code has been stored.
        userCode = prefs.getString("kodeUser", "");
    }
}

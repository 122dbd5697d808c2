/*
 * Reacts to connectivity broadcasts by keeping a single non-cancelable alert up while neither the
 * mobile nor the Wi-Fi network is connected. onReceive passes every broadcast to checkConnection,
 * which logs the state and then decides. On the first connected result after a disconnect, it
 * cancels the dialog. On each disconnected result, it replaces the dialog. The connected flag and
 * the dialog field carry over between broadcasts only within the same receiver instance.
 */
package com.beltevia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Starts false, so the first connected broadcast logs and cancels any dialog once. Later
     * connected broadcasts skip that step until a disconnect resets the flag.
     */
    private boolean connected = false;
    AlertDialog dialog;

    /**
     * Returns true when connected. The context must be able to show an AlertDialog.
     */
    private boolean checkConnection(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A type the device lacks (no mobile radio) has no info and counts as not connected.
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE),
                    wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                    || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {

                // Once mobile or Wi-Fi reports connected, the scan returns true at the first
                // connected entry. A null array, or one with no connected entry, falls through to
                // the disconnected path.
                NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            if (!connected) {
                                Log.v("CheckNetworkStatus", "Now you are connected to Internet!");
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                connected = true;
                            }
                            return true;
                        }
                    }
                }
            }

            Log.v("CheckNetworkStatus", "You are not connected to Internet!");
            // Not cancelable, so the dialog stays until a later connected broadcast cancels it.
            // A repeated disconnected broadcast replaces the dialog, so only one is ever shown.
            if (dialog != null) {
                dialog.cancel();
            }
            dialog = new AlertDialog.Builder(context).setMessage("Not Connecton Internet").setCancelable(false).show();
            connected = false;
            return false;

        } catch (Exception e) {
            Log.e("NetworkChange", "respone " + e.toString());
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("CheckNetworkStatus", "Receieved notification about network status" + intent);

        // The boolean result is discarded. The visible effects are the dialog and the log lines.
        checkConnection(context, intent);

    }
}

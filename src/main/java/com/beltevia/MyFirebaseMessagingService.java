/*
 * Handles incoming Firebase data messages for a logged-in user and turns each one into a
 * notification. onMessageReceived stores the message's order code and status in fields, loads the
 * "cek" preferences and the session, and then calls showNotification. A "chat_order" status gives
 * a dismissible chat notification. Any other status is first recorded in the preferences, then
 * shown as an ongoing order notification, and the app may also jump straight to the order status
 * screen through openStatusOrder. attachBaseContext picks the display language from the same
 * preferences before the service starts.
 */
package com.beltevia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.beltevia.Pengaturan.LocaleWrapper;
import com.beltevia.chat.MainChat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    Bitmap image;
    SharedPreferences prefs;
    /**
     * Set by onMessageReceived for each message and read by showNotification and openStatusOrder,
     * so both of those methods depend on running after it.
     */
    String orderStatus,orderCode;
    SessionManager session;

    private void showNotification(String message,Bitmap image,String another){
        SharedPreferences.Editor editor = prefs.edit();
        // Read before the editor commits below, so this holds the status of the previous message;
        // the check at the end compares against it to detect a change.
        String statusOrderLast = prefs.getString("cek_status", "");
        // Android reads this as alternating off/on durations in milliseconds: wait 1 s, vibrate 1
        // s, pause 1 s, vibrate 1 s, pause 1 s.
        long[] pattern = new long[]{1000,1000,1000,1000,1000};
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent;
        PendingIntent pending;
        NotificationCompat.Builder notification;
        // Chat messages leave the stored order state alone and open the chat for this order code.
        if(orderStatus.equals("chat_order")) {
            intent = new Intent(this, MainChat.class);
            intent.putExtra("kode_order",orderCode);
            pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new NotificationCompat.Builder(this)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Pesan dari driver")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentText(message)
                    .setColor(Color.GRAY)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pending);
        }else {
            // Stores the new status and order code and drops the booking flag; commit writes
            // synchronously, so openStatusOrder can read the new status right after.
            editor.remove("cek_booking");
            editor.putString("cek_finish", "2");
            editor.putString("cek_status", orderStatus);
            editor.putString("kode_order", orderCode);
            editor.commit();
            String contentText="";
            // On "tiba_pickup" the local string resource replaces the server's text; every other
            // status shows the message as it was sent.
            if(orderStatus.equals("tiba_pickup")){
                contentText = getString(R.string.tiba2);
            }else{
                contentText=message;
            }
            intent = new Intent(this, Status_order.class);
            intent.putExtra("kode_order", orderCode);
            intent.putExtra("status_order", orderStatus);
            // FLAG_UPDATE_CURRENT with request code 0 makes a newer message replace the extras of
            // an earlier pending Status_order intent instead of creating a second one.
            pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new NotificationCompat.Builder(this)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("CityCab")
                    .setContentText(contentText)
                    .setColor(Color.GRAY)
                    .setOngoing(true)
                    .setVibrate(pattern)
                    .setSound(soundUri)
                    .setContentIntent(pending);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Chat uses id 1 and order updates use id 0, so one of each can be shown at once, and each
        // new one replaces the last of its kind.
        if(orderStatus.equals("chat_order")){
            notificationManager.notify(1, notification.build());
        }else{
            notificationManager.notify(0, notification.build());
            notificationManager.notify(0, notification.build());
            // The status screen opens on its own only when the status differs from the previous
            // message's, or on every "tiba_pickup". Example: two "tiba_pickup" messages in a row
            // open it twice, while two identical messages of any other status open it once.
            if(!orderStatus.equals(statusOrderLast)){
                openStatusOrder();
            }else {
                if(orderStatus.equals("tiba_pickup")){
                    openStatusOrder();
                }
            }
        }
    }

    /**
     * Starts Status_order from the service. FLAG_ACTIVITY_NEW_TASK is required when starting an
     * activity from a non-activity context, and the clear flags replace whatever task was showing.
     * The status extra comes from the preferences, which at this point hold the status just
     * committed.
     */
    private void openStatusOrder() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setComponent(new ComponentName(this, com.beltevia.Status_order.class));
        i.putExtra("kode_order",orderCode);
        i.putExtra("status_order", prefs.getString("cek_status", ""));
        startActivity(i);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FirebaseMessageService", "ini respone dari firebase"+remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessageService", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMessageService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        String message = remoteMessage.getData().get("message");
        String imageUri = remoteMessage.getData().get("image");
        String another = remoteMessage.getData().get("AnotherActivity");
        // Both values are null when the data payload lacks the key.
        orderCode = remoteMessage.getData().get("kode_order");
        orderStatus  = remoteMessage.getData().get("status");
        // A message without a status (a notification-only message) has no order to show.
        if (orderStatus == null) {
            return;
        }
        Log.i("status order",orderStatus);
        // Must be assigned before showNotification, which reads and writes these preferences.
        prefs = getSharedPreferences("cek", Context.MODE_PRIVATE);
        session = new SessionManager(this);
        // When no user is logged in, the message is only logged and dropped.
        if(session.isLoggedIn()) {
            showNotification(message, image, another);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // A stored "language" of "" means the device default, "US" means en_US, and any other
        // value means Indonesian ("in").
        SharedPreferences setting = newBase.getSharedPreferences("cek", Context.MODE_PRIVATE);
        String language = setting.getString("language","");
        Locale locale;
        if(language.equals("")){
            locale = Locale.getDefault();
        }else{
            if(language.equals("US")){
                locale = new Locale("en", "US");
            }else{
                locale = new Locale("in");
            }
        }
        super.attachBaseContext(LocaleWrapper.wrap(newBase, locale));
    }
}

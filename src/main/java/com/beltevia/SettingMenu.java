/*
 * Shows the signed-in user's settings screen. It reads name, phone, email and photo URL from
 * SessionManager into the views and builds a one-entry menu whose click opens Bahasa. It loads the
 * profile photo on a background task, and if that fails it shows a drawable picked by the "jk"
 * preference. attachBaseContext applies the language stored in the "cek" preferences before
 * onCreate runs, so every string loaded afterwards follows that choice. A connectivity receiver is
 * registered in onCreate and unregistered in onDestroy. Logout asks for confirmation, then ends
 * the session, blanks the favorite table and closes the screen.
 */
package com.beltevia;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevia.Pengaturan.Bahasa;
import com.beltevia.Pengaturan.LocaleWrapper;
import com.beltevia.db.DatabaseHelper;
import com.beltevia.menu.ContactAdapter;
import com.beltevia.menu.MenuItem2;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SettingMenu extends android.support.v7.app.AppCompatActivity {

    TextView nameView;
    TextView emailView;
    TextView phoneView;
    TextView editView;
    ListView menuList;
    Button logoutButton;
    DatabaseHelper dbHelper;

    ImageView photoView;

    String photoUrl, gender;
    String baseUrl = "http://booking.example/";
    /**
     * Created with the activity, so the same instance is registered in onCreate and unregistered
     * in onDestroy. Unregistering a different instance would throw IllegalArgumentException.
     */
    NetworkReceiver connectivityReceiver = new NetworkReceiver();
    SharedPreferences prefs;

    SessionManager userSession;
    private static ContactAdapter adapter;
    String userName;
    String phone;
    String email;
    static final Integer storageRequestCode = 1;
    /**
     * Set the first time a denied result is re-requested, so each activity instance asks again at
     * most once.
     */
    private boolean permissionRequested = false;

    /**
     * Does nothing when the permission is already granted. Both rationale branches issue the same
     * request, and the answer arrives in onRequestPermissionsResult with permissionCode as the
     * request code.
     */
    private void requestPermission(String permissionType, Integer permissionCode) {
        int permission = android.support.v4.content.ContextCompat.checkSelfPermission(this, permissionType);
        if(permission != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if(android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissionType)) {
                //explain
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{permissionType}, permissionCode);
            } else {
                //request
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{permissionType}, permissionCode);
            }
        }
    }

    public void onSettingSelected(String key){
        // Only key "1", the language entry added in setupMenu, does anything; any other key is
        // ignored. The screen finishes, so leaving Bahasa does not come back here.
        if(key.equals("1")){
            Intent intent = new Intent(getApplicationContext(), Bahasa.class);
            startActivity(intent);
            finish();

        }
    }

    //user pilih bahasa
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the preferences come from newBase and not from this activity.
        // An empty value keeps the device default, "US" gives en_US, and any other stored value
        // gives "in".
        SharedPreferences pref = newBase.getSharedPreferences("cek", Context.MODE_PRIVATE);
        String lang = pref.getString("language", "");
        Locale locale;
        if (lang.equals("")) {
            locale = Locale.getDefault();
        } else if (lang.equals("US")) {
            locale = new Locale("en", "US");
        } else {
            locale = new Locale("in");
        }
        super.attachBaseContext(LocaleWrapper.wrap(newBase, locale));
    }

    public void setupMenu(){

        // The click listener indexes this same list by position, so the list order must stay in
        // step with the adapter's order.
        final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
        items.add(new MenuItem2("1", getString(R.string.change_language), R.drawable.icon_a));

        adapter = new ContactAdapter(items, getApplicationContext());
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // get selected items
                MenuItem2 selectedItem = items.get(position);
                String code = selectedItem.getKey();
                //memberikan respon perintah
                onSettingSelected(code);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Goes to Ujicoba and finishes, so this screen is not left underneath it on the back
        // stack.
        Intent intent = new Intent(this, Ujicoba.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getString works this early because attachBaseContext has already supplied the resources.
        baseUrl = getString(R.string.base_url)+"/";
        // A window feature must be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_menu);

        //internet
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);

        dbHelper = new DatabaseHelper(this);
        prefs = getSharedPreferences("cek", MODE_PRIVATE);
        // Kept in a field because PhotoLoadTask's fallback reads it after the download attempt.
        gender = prefs.getString("jk", "");
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, storageRequestCode);

        userSession = new SessionManager(getApplicationContext());
        userSession.requireLogin();
        HashMap<String, String> userData = userSession.getUserDetails();
        userName = userData.get("nama");
        phone = userData.get("kontak");
        email = userData.get("email");
        photoUrl = userData.get("image");

        nameView = (TextView) findViewById(R.id.n);
        emailView = (TextView) findViewById(R.id.e);
        phoneView = (TextView) findViewById(R.id.k);
        menuList = (ListView) findViewById(R.id.list);


        // Needs menuList, which is looked up just above.
        setupMenu();
        nameView.setText(userName);
        // The stored number has no country prefix, so "812345" is shown as "+62812345".
        phoneView.setText("+62" + phone);
        emailView.setText(email);

        photoView = (ImageView) findViewById(R.id.myphoto);
        editView = (TextView) findViewById(R.id.edit);
        editView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Opens Image and finishes this screen.
                Intent intent = new Intent(SettingMenu.this, Image.class);
                SettingMenu.this.startActivity(intent);
                SettingMenu.this.finish();
            }
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), Ujicoba.class);
                startActivity(intent);
                finish();

            }
        });

        logoutButton = (Button) findViewById(R.id.logout);
        logoutButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SettingMenu.this, R.style.InvitationDialog);

                builder.setTitle(SettingMenu.this.getString(R.string.Logout));
                builder.setMessage(SettingMenu.this.getString(R.string.areUsure)+" ?");
                builder.setIcon(R.drawable.log);

                builder.setPositiveButton(getString(R.string.oke),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //delete session
                                userSession.logout();
                                // The update has no WHERE clause, so every row of favorite keeps
                                // its place but its text columns become empty.
                                android.database.sqlite.SQLiteDatabase favorites = dbHelper.getWritableDatabase();
                                favorites.execSQL("update favorite set favoriteName ='', favoritePickup ='', lat ='', lng ='', note ='' ");
                                dialog.dismiss();
                                // No next activity is started, so closing returns to whatever lies
                                // below on the stack.
                                SettingMenu.this.finish();
                            }
                        });
                builder.setNegativeButton(SettingMenu.this.getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                builder.show();

            }
        });

        // The task keeps its own reference to the ImageView. Any failure to build or read the URL,
        // including a missing one, is caught and leads to the drawable fallback.
        PhotoLoadTask loadTask = new PhotoLoadTask(photoView);
        loadTask.execute(photoUrl);

    }

    @Override
    protected void onDestroy() {
        Log.v("CheckNetworkStatus","onDestory");
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty arrays
        if (permissions.length == 0) {
            return;
        }
        // Checks the current state of the first permission again rather than reading grantResults.
        int result = android.support.v4.app.ActivityCompat.checkSelfPermission(this, permissions[0]);
        // asked again once: after a second denial the request is not shown again
        if(result != android.content.pm.PackageManager.PERMISSION_GRANTED && !permissionRequested) {
            // Set before asking again, so the next result does not trigger yet another request.
            permissionRequested = true;
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, storageRequestCode);
        }
    }

    private class PhotoLoadTask extends AsyncTask<String, Integer, Bitmap> {

        Bitmap bitmap = null;
        ImageView photoView;
        String loadStatus;

        public PhotoLoadTask(ImageView photoView) {
            this.photoView = photoView;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            // Starts as "404" and changes to "1" only when opening and decoding the stream throws
            // nothing.
            loadStatus = "404";
            String urlString = arg0[0];
            URL url;
            try {
                url = new URL(urlString);
                // The try-with-resources block closes the stream even if decoding throws.
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                loadStatus = "1";
            } catch (Exception e) {
                loadStatus = "404";
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            return bitmap;
        }

        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread. With "1" the downloaded bitmap is shown. Otherwise "Bapak"
            // picks the male drawable, and any other value, including an empty one, picks the
            // female drawable.
            if (loadStatus.equals("1")) {
                photoView.setImageBitmap(bitmap);
            } else {
                if (gender.equals("Bapak")) {
                    photoView.setImageResource(R.drawable.male);
                } else {
                    photoView.setImageResource(R.drawable.female);
                }
            }
        }
    }
}

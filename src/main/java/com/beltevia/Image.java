/*
 * Lets the signed-in user edit their profile name, contact and photo, and sends the changes to the
 * profile endpoint. onCreate fills the fields from the session and loads the current photo in the
 * background, falling back to a gender drawable. A picked gallery image goes through the square
 * cropper and is scaled to 150x150, and hasSelectedImage then switches OK to the Volley upload
 * with a base64 JPEG. Without a new image, OK runs SaveProfileTask with the text fields only. On
 * either path, "1" saves the session and returns to SettingMenu, "2" saves it and opens phone
 * verification, and anything else shows a toast.
 */
package com.beltevia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Image extends AppCompatActivity {
    String newName, email, code, name, userEmail,
            encodedImage, responseStatus, responseMessage,
            oldContact, newContact, userCode, gender,
            newImageJson, previousImage, imageUrl;
    /**
     * Request codes checked in onActivityResult. openGallery starts its chooser with pickRequest.
     */
    final int thumbnailRequest = 2;
    /**
     * hasSelectedImage is 0 until a thumbnail or crop result sets a bitmap, and the OK button
     * branches on it.
     */
    int galleryRequest = 1, hasSelectedImage = 0;
    int requestCode = 111;

    // inisialisasi JSON parser
    JsonParser jsonParser = new JsonParser();

    // inisialisasi progresdialog
    ProgressDialog saveDialog, progressDialog;

    // request codes
    private int captureRequest = 3, pickRequest = 4;

    // option chosen in the image dialog
    private String selectedOption;

    // inisialisasi sharedpreferance
    SharedPreferences prefs;

    // inisialisasi sessionmanager
    SessionManager session;

    // image bitmap
    Bitmap selectedBitmap;

    // inisialisasi view
    ImageView photoView;
    TextView addPhotoView;
    Button okButton;
    EditText nameInput, contactInput;

    //create random object
    Random random = new SecureRandom();
    /**
     * nextInt(10000) gives 0 to 9999, so the code ranges from 1 to 10000. It is drawn once per
     * activity instance and sent as "kode" on both save paths.
     */
    int randomCode = random.nextInt(10000) + 1;
    String randomCodeText = String.valueOf(randomCode);

    /**
     * Registered in onCreate and unregistered in onDestroy, so each instance holds exactly one
     * registration.
     */
    NetworkReceiver networkReceiver = new NetworkReceiver();

    //inisilaisasi baseUrl dan url
    String baseUrl = "http://api.example/";
    String profileUrl = baseUrl + "android/cek_profile";

    // onCreate method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the URL defaults with the base_url resource before any request can read
        // profileUrl.
        baseUrl = getString(R.string.base_url)+ "/";
        profileUrl = baseUrl + "android/cek_profile";

        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        // gender later chooses the fallback drawable in LoadImageTask. An empty value gives the
        // female image.
        prefs = this.getSharedPreferences("cek", this.MODE_PRIVATE);
        gender = prefs.getString("jk", "");

        // inisialisasi session manageer
        session = new SessionManager(getApplicationContext());

        session.requireLogin();

        // get user data
        HashMap<String, String> user = session.getUserDetails();

        // get name
        name = user.get("nama");

        // get old contact
        oldContact = user.get("kontak");

        // get userEmail
        userEmail = user.get("email");

        // get image uri
        imageUrl = user.get("image");
        // imageUrl is sent as "imageLama" on uploads and saved unchanged in the session when no
        // new image arrives.
        previousImage = imageUrl;

        // get user code
        userCode = user.get("kode");

        // inisialisasi view
        photoView = (ImageView) findViewById(R.id.FOTO);
        addPhotoView = (TextView) findViewById(R.id.addPoto);
        okButton = (Button) findViewById(R.id.ok);
        nameInput = (EditText) findViewById(R.id.nama);
        contactInput = (EditText) findViewById(R.id.kontak);

        // set name and number on field
        nameInput.setText(name);
        contactInput.setText(oldContact);

        // load the current image
        new LoadImageTask(photoView).execute(previousImage);

        // button back on click button
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same navigation as onBackPressed: it opens SettingMenu and finishes this screen.
                Intent intent = new Intent(getApplicationContext(), SettingMenu.class);
                startActivity(intent);
                finish();
            }
        });

        // photo view on click button
        addPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageChooser();
            }
        });

        // button ok on click button
        /*
         * IF, user change the photo
         * ELSE IF, user only change the name and/or contact
         */
        okButton.setOnClickListener(new View.OnClickListener() {
            // Any value other than 0 or 1 does nothing. Only 0 and 1 are ever assigned.
            @Override
            public void onClick(View v) {
                // if user change their photo
                if (hasSelectedImage == 1) {
                    // we set this response status to 404
                    // because at the beginning this value has not been initialized
                    responseStatus = "404";
                    saveProfile();

                    // if user only change their name and/or contact
                } else if (hasSelectedImage == 0) {
                    new SaveProfileTask().execute();
                }
            }
        });
    }

    @Override
    protected void onDestroy(){
        Log.v("CheckNetworkStatus", "onDestory");
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), SettingMenu.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result under code 1 goes straight to the cropper. The thumbnail branch below
        // uses the "data" extra unscaled and marks an image as chosen.
        if (requestCode == galleryRequest && resultCode == RESULT_OK && data != null) {
            cropImage(data.getData());
        }
        if (requestCode == thumbnailRequest && resultCode == RESULT_OK && data != null) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    selectedBitmap = extras.getParcelable("data");
                    photoView.setImageBitmap(selectedBitmap);
                    hasSelectedImage = 1;
                }

            }
        }
        // Results from openGallery arrive under pickRequest and go to the cropper through
        // handleGalleryResult.
        if (resultCode == RESULT_OK) {
            if (requestCode == pickRequest) {

                handleGalleryResult(data);
            } else if (requestCode == captureRequest) {

                handleCameraResult(data);
            }
        }
        // Crop results are passed on whatever their result code, so a crop error still reaches its
        // toast.
        if (requestCode == Crop.REQUEST_CROP){
            handleCropResult(resultCode, data);
        }

    }

    /**
     * Decodes the cropped file, scales it to 150x150 and marks an image as chosen. The crop is
     * square, so scaling keeps its proportions.
     */
    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri outputUri = Crop.getOutput(data);

                try {
                    InputStream in = getContentResolver().openInputStream(outputUri);
                    try {
                        selectedBitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream is closed in finally, even when decoding throws.
                        in.close();
                    }
                    selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, 150, 150, true);
                    photoView.setImageBitmap(selectedBitmap);
                    hasSelectedImage = 1;
                } catch (IOException e) {
                    e.printStackTrace();
                }

        } else if (resultCode == Crop.RESULT_ERROR) {
            // On a crop error the toast shows the error message, and the earlier bitmap and flag
            // stay as they were.
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    // This method is called when user confirm to select image from gallery
    private void handleGalleryResult(Intent data) {
        if (data != null) {
            // A result without data skips cropping, so the previous selection remains.
            Uri selectedImage = data.getData();

            cropImage(selectedImage);
        }
    }

    // This method is called when user confirm to take photo
    // then image will pass to croping activity
    private void handleCameraResult(Intent data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // Uses the current time in milliseconds as the file name, so each call makes a new .jpg in
        // the external storage root.
        File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // pass the uri
        cropImage(Uri.fromFile(destination));

    }

    private void showImageChooser() {
        final CharSequence[] options = { "Choose from Library",
                "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Storage permission is checked on every tap, even on Cancel. When it returns
                // false, tapping the gallery option does nothing.
                boolean result=PermissionUtils.checkStoragePermission(Image.this);
                // see if is item option 1 selected
                if (options[which].equals("Choose from Library")) {
                    // Matching is done on the option text, so renaming an entry in options also
                    // requires changing these comparisons.
                    selectedOption = "Choose from Library";
                    if(result){
                        openGallery();
                    }

                } else if (options[which].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked image comes back under pickRequest (4).
        startActivityForResult(Intent.createChooser(intent, "Select File"), pickRequest);
    }

    public void cropImage(Uri sourceUri) {
        // Every crop writes to the same "cropped" file in the app cache and overwrites the last
        // one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(sourceUri, destination).asSquare().start(this);
    }

    /**
     * Runs before onCreate, so every resource string on this screen uses the chosen locale. An
     * empty "language" gives the device default, "US" gives en_US, and any other value gives "in".
     */
    protected void attachBaseContext(Context context) {
        // we set language for this activity
        SharedPreferences shared = context.getSharedPreferences("cek", context.MODE_PRIVATE);
        String lang = shared.getString("language", "");
        Locale locale;
        if (lang.equals("")) {
            locale = Locale.getDefault();
        } else {
            if (lang.equals("US")) {
                locale = new Locale("en", "US");
            } else {
                locale = new Locale("in");
            }
        }
        super.attachBaseContext(com.beltevia.Pengaturan.LocaleWrapper.wrap(context, locale));
    }
    // AsyncTask for save profile changes
    class SaveProfileTask extends AsyncTask<String, String, String> {

        /**
         * Posts email, name, contact, old contact and the random code, and leaves the outcome in
         * responseStatus and responseMessage.
         */
        @Override
        protected String doInBackground(String... params) {
            // inisailisasi nama dan kontak ketika button ok di klik
            String name = nameInput.getText().toString();
            String contact = contactInput.getText().toString();

            // persiapan nama-parameter dan isi-parameter yang akan
            // dikirim ke WebService
            List<NameValuePair> nvp = new ArrayList<NameValuePair>();
            nvp.add(new BasicNameValuePair("email", userEmail));
            nvp.add(new BasicNameValuePair("nama", name));
            nvp.add(new BasicNameValuePair("kontak", contact));
            nvp.add(new BasicNameValuePair("no_lama", oldContact));
            nvp.add(new BasicNameValuePair("kode", randomCodeText));
            JSONObject result;
            // Kept when the reply is missing, not JSON or lacks a key, so onPostExecute shows the
            // failure.
            responseStatus = "404";
            responseMessage = "please try again";

            try {
                // kirim dan menerima json
                result = jsonParser.makeHttpRequest(profileUrl,
                        "POST", nvp);
                if (result == null) {
                    // An empty reply returns with the defaults, so onPostExecute shows "please try
                    // again".
                    return null;
                }
                Log.d("Edit Profile", result.toString());

                // ambil json (success dan message)
                responseStatus = result.getString("success");
                // "success" is read first, so a reply with "success" but no "message" still acts
                // on its status with the default message.
                responseMessage = result.getString("message");
                Log.e("error", "nilai sukses=" + responseStatus);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            saveDialog = new ProgressDialog(Image.this);
            saveDialog.setMessage(getString(R.string.tunggu) + "...");
            saveDialog.setIndeterminate(false);
            saveDialog.setCancelable(false);
            saveDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed before branching, so it closes on every outcome.
            saveDialog.dismiss();

            /* jika hasil dari server adalah 1, maka sukses
            membuat profile */
            if (responseStatus.equals("1")) {
                // set variable nama, kontak, email, image
                String finalEmail = userEmail;
                String finalCode = userCode;
                String finalName = nameInput.getText().toString();
                String finalContact = contactInput.getText().toString();
                String finalImage = imageUrl;

                // inisialisai session manager
                session = new SessionManager(getApplicationContext());

                // simpan session untuk nama, kontak, email, image
                session.saveSession(finalContact, finalName, finalEmail, finalCode, finalImage);

                // pindah ke SettingMenu
                Intent intent = new Intent(getApplicationContext(), SettingMenu.class);
                startActivity(intent);
                finish();

                // jika hasil dari server adalah 2, pindah ke phoneverification
            } else if (responseStatus.equals("2")) {
                // set variable nama, kontak, email, image
                String finalEmail = userEmail;
                String finalCode = userCode;
                String finalName = nameInput.getText().toString();
                String finalContact = contactInput.getText().toString();
                String finalImage = imageUrl;

                // inisialisai session manager
                session = new SessionManager(getApplicationContext());

                // simpan session untuk nama, kontak, email, image
                session.saveSession(finalContact, finalName, finalEmail, finalCode, finalImage);

                //save phoneCode
                session.savePhoneCode("1");

                // membuka phoneverification
                session.openPhoneVerification();

            } else {

                /* jika selain itu, maka gagal membuat profile
                tampilkan pesan dari server */
                Toast.makeText(getApplicationContext(),
                        responseMessage, Toast.LENGTH_LONG).show();

            }
        }
    }
    /**
     * Compresses selectedBitmap to JPEG at quality 100 and encodes it as base64. It then sends it
     * with the text fields as a form POST. The reply is handled on the main thread by the listener
     * below.
     */
    public void saveProfile(){
        progressDialog = new ProgressDialog(Image.this);
        progressDialog.setMessage(getString(R.string.tunggu)+ "...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // image display into base64
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT wraps lines, so the string holds newlines. It is stored in encodedImage
        // for getParams to read.
        encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, profileUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        progressDialog.dismiss();
                        Log.i("Edit Profile", response);

                        JSONObject result = null;
                        try {
                            result = new JSONObject(response);
                            if (result != null) {
                                // "JsonImage" is read before "success", so a reply missing it
                                // throws first. responseStatus then keeps the "404" set by the OK
                                // handler and the retry toast shows, even when the server sent
                                // "1".
                                newImageJson = result.getString("JsonImage");
                                responseStatus = result.getString("success");
                                responseMessage = result.getString("message");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("success", responseStatus);
                        if (responseStatus.equals("1")) {
                            // set variable nama, kontak, email, image
                            newName = nameInput.getText().toString();
                            newContact = contactInput.getText().toString();
                            email = userEmail;

                            code = userCode;

                            // inisialisai session manager
                            session = new SessionManager(getApplicationContext());

                            // simpan session untuk nama, kontak, email, image
                            session.saveSession(newContact, newName, email, code, newImageJson);

                            // pindah ke SettingMenu
                            Intent intent = new Intent(getApplicationContext(), SettingMenu.class);
                            startActivity(intent);
                            finish();
                        }
                        else if (responseStatus.equals("2")) {
                            // set variable nama, kontak, email, image
                            String finalEmail = userEmail;
                            String finalCode = userCode;
                            String finalName = nameInput.getText().toString();
                            String finalContact = contactInput.getText().toString();
                            String finalImage = imageUrl;

                            // inisialisai session manager
                            session = new SessionManager(getApplicationContext());

                            // simpan session untuk nama, kontak, email, image
                            session.saveSession(finalContact, finalName, finalEmail, finalCode, finalImage);

                            //save phoneCode
                            session.savePhoneCode("1");

                            // membuka phoneverification
                            session.openPhoneVerification();

                        } else{
                            Toast.makeText(getApplicationContext(), "please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network or HTTP errors skip the JSON handling, so no session change is made.
                Toast.makeText(Image.this, "Some error occurred -> "+error, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                //Create a Hashmap object
                String name = nameInput.getText().toString();
                String contact = contactInput.getText().toString();

                Map<String, String> params = new HashMap<String, String>();
                params.put("image", encodedImage);
                params.put("nama",name);
                params.put("kontak",contact);
                params.put("email", userEmail);
                params.put("imageLama",imageUrl);
                params.put("no_lama", oldContact);
                params.put("kode", randomCodeText);
                return params;
            }
        };
        // Each save creates its own request queue for this single request.
        Volley.newRequestQueue(this).add(stringRequest);
    }
    // asynctask class loads the current profile image
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        // Display image
        ImageView imageView;
        String result;
        Bitmap bitmap = null;

        public LoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... args) {

            // result becomes "1" only when opening and decoding finish without an exception. Any
            // exception, such as a bad URL, keeps "404".
            result="404";
            // insailisasi url (get image uri)
            String url = args[0];
            try {
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null for data it cannot decode, and this still sets
                    // result to "1".
                    bitmap = BitmapFactory.decodeStream(in);
                }
                result = "1";

            } catch (Exception e) {
                result="404";
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap loadedBitmap) {
            // if bitmap is success
            if (result.equals("1")) {

                // show the bitmap
                imageView.setImageBitmap(bitmap);

                // else, show default image according to gender
            } else if(gender.equals("Bapak")){

                imageView.setImageResource(R.drawable.male);

            }else {

                imageView.setImageResource(R.drawable.female);
            }
        }
    }
}

/*
 * Shows one promotion's details, read from the launching intent's extras "nama", "image_url",
 * "periode", "ket" and "link", and loads its header image on a background thread. Before any
 * resources are read, the base context is wrapped with a locale chosen from the "language" value
 * in the "cek" preferences. The stored link is used by two buttons: the go button opens it in a
 * browser after making sure it has a scheme, and the share button sends it as plain text. The back
 * arrow starts List_promotion and finishes this screen instead of relying on the back stack.
 */
package com.beltevia.promotion;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.Pengaturan.LocaleWrapper;
import com.beltevia.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class Grid_detail_promotion extends AppCompatActivity implements View.OnClickListener{

    TextView nameText,descText,periodText;
    ImageView headerImage;
    Button goButton;
    String link;

    @Override
    protected void attachBaseContext(Context base) {
        // Mode 0 is Context.MODE_PRIVATE. A missing "language" key reads as an empty string, so it
        // falls to the first case below.
        SharedPreferences prefs=base.getSharedPreferences("cek",0);
        String lang=prefs.getString("language","");

        Locale locale;

        // There are three cases. An empty value keeps Locale.getDefault(). The value "US"
        // (Locale.US.getCountry()) gives English for the US. Every other value, for instance "ID",
        // gives a locale built from the language "in" alone, with no country.
        if(lang.equals("")){
            locale = Locale.getDefault();
        }
        else if(lang.equals(Locale.US.getCountry())){
            locale = new Locale(Locale.ENGLISH.getLanguage(),Locale.US.getCountry());
        }
        else{
            locale = new Locale(new Locale("in").getLanguage());
        }

        // The context returned by LocaleWrapper.wrap becomes this activity's base context, which
        // the later setContentView and getString calls go through.
        super.attachBaseContext(LocaleWrapper.wrap(base,locale));
    }

    @Override
    public void onClick(View view) {
        if(view==goButton){
            if(!link.equals("")) {
                if (!link.startsWith("http://") && !link.startsWith("https://")) {
                    link = "http://" + link;
                }
                Uri uri = Uri.parse(link);
                Intent intent_link = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent_link);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_grid_detail_promotion);

        // These keys match the ones PromotionViewHolder puts into its bundle.
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("nama");
        String image_url = bundle.getString("image_url");
        String period = bundle.getString("periode");
        String desc = bundle.getString("ket");
        link = bundle.getString("link");
        nameText = (TextView) findViewById(R.id.nama);
        descText = (TextView) findViewById(R.id.ket);
        periodText = (TextView) findViewById(R.id.periode);
        headerImage = (ImageView) findViewById(R.id.toolbarImage);
        goButton = (Button) findViewById(R.id.go_to);

        nameText.setText(name);
        descText.setText(desc);
        periodText.setText("Periode sampai dengan "+period);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's layout supplies its own back ImageView, so the default title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView backButton = (ImageView) toolbar.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This starts a fresh List_promotion and finishes this screen, so the list fetches
                // again from its onCreate.
                Intent intent = new Intent(getApplicationContext(), List_promotion.class);
                startActivity(intent);
                finish();
            }
        });

        FloatingActionButton shareButton = (FloatingActionButton) findViewById(R.id.floating);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handle the shareButton
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = link;
                String shareSub = "Check out this site!";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                startActivity(Intent.createChooser(shareIntent, "Share Promotion"));
            }
        });

        goButton.setOnClickListener(this);

        // The download runs off the main thread, and the view is changed only in onPostExecute,
        // which runs on the main thread.
        new DetailImageTask(headerImage).execute(image_url);
    }

    /**
     * Downloads one image URL and decodes it into a Bitmap. The status field is written in
     * doInBackground and read in onPostExecute: it is "1" when decoding finished and "11" when
     * anything threw.
     */
    private class DetailImageTask extends AsyncTask<String,Void,Bitmap> {

        ImageView imageView;
        Bitmap bitmap = null;
        String status;

        public DetailImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // The status is reset before the attempt. A malformed URL or a failed connection lands
            // in the catch and leaves "11".
            status = "404";
            String urlToImage = params[0];
            String tag = "promotion";
            Log.i(tag,urlToImage);
            try {
                URL url = new URL(urlToImage);
                InputStream stream = url.openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(stream);
                } finally {
                    // The finally block closes the stream even when decoding throws.
                    stream.close();
                }
                status = "1";
            }
            catch (Exception e){
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
                status = "11";
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Only a completed decode touches the ImageView. On failure, the view keeps whatever
            // it showed before.
            if(status.equals("1")) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}

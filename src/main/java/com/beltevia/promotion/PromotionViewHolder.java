/*
 * Holds one grid cell's views and turns a tap into a detail request. The tapped cell's code text
 * is POSTed as "kode_promo" to the "android/detailPromo" path of the base_url resource.
 * PromotionDetailTask shows a progress dialog that cannot be cancelled and fetches the JSON on a
 * background thread. On success, it starts Grid_detail_promotion with the returned fields in a
 * bundle under the keys that screen reads. onClick stores the context and code in fields that the
 * task reads later, so they must be set before execute.
 */
package com.beltevia.promotion;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.JsonParser;
import com.beltevia.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView nameText;
    public TextView linkText;
    public ImageView imageView;
    String promoCode;
    Context context;
    ProgressDialog progressDialog;

    String baseUrl = "http://backend.example/";
    String detailUrl = baseUrl+"android/detailPromo";
    JsonParser jsonParser = new JsonParser();

    public PromotionViewHolder(View view){
        super(view);
        // Each holder builds its URL from the view's context resources, overwriting the field
        // initialisers.
        baseUrl = view.getContext().getString(R.string.base_url)+"/";
        detailUrl = baseUrl+"android/detailPromo";
        // The whole cell is the tap target.
        view.setOnClickListener(this);

        nameText = (TextView) view.findViewById(R.id.country_name);
        linkText = (TextView) view.findViewById(R.id.link_promo);
        imageView = (ImageView) view.findViewById(R.id.country_photo);
    }

    @Override
    public void onClick(View view) {
        context = view.getContext();
        // The code comes from the bound text view, so it is whatever onBindViewHolder last put
        // there.
        promoCode = linkText.getText().toString();

        new PromotionDetailTask().execute();
    }

    class PromotionDetailTask extends AsyncTask<String,String,String> {
        String name,imageUrl,periode,link,ket,status;

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject;
            List<NameValuePair> data = new ArrayList<>();
            data.add(new BasicNameValuePair("kode_promo", promoCode));

            try {
                // A null result or a JSONException leaves the status at "404", which onPreExecute
                // set.
                jsonObject = jsonParser.makeHttpRequest(detailUrl, "POST", data);
                if (jsonObject != null) {
                    Log.i("json promo detail", String.valueOf(jsonObject));
                    status = jsonObject.getString("success");

                    if (status.equals("1")) {
                        name = jsonObject.getString("nama");
                        imageUrl = jsonObject.getString("image_url");
                        periode = jsonObject.getString("periode");
                        link =  jsonObject.getString("link");
                        ket = jsonObject.getString("ket");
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

            // A success value other than "1" or "404" starts nothing and shows no message. The
            // dialog is dismissed in every case.
            if(status.equals("1")) {
                Intent intent = new Intent(context, Grid_detail_promotion.class);
                Bundle bundle = new Bundle();
                bundle.putString("nama", name);
                bundle.putString("image_url", imageUrl);
                bundle.putString("periode",periode);
                bundle.putString("link",link);
                bundle.putString("ket",ket);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
            else if(status.equals("404")){
                Toast.makeText(context, "There is no network available or can't reach our services right now", Toast.LENGTH_LONG).show();
            }

            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The status is set here on the main thread before the request, so a null JSON result
            // still reads as "404" in onPostExecute.
            status = "404";
            progressDialog = new ProgressDialog(context);
            // The message is R.string.tunggu followed by four dots. Because the dialog cannot be
            // cancelled, it stays until onPostExecute dismisses it.
            progressDialog.setMessage(context.getString(R.string.tunggu)+"....");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}

/*
 * Activity where the user picks how to pay: a cash row or a saved card, adds a card through the
 * payment SDK, and deletes saved cards. onCreate starts FetchPaymentConfigTask, which fills
 * currency, mallId, sharedKey and publicKey, and both payment starts read those fields. The card
 * list is built either from the server (LoadCardsTask, then refreshCardListFromServer, which
 * mirrors the cards into the local pembayaran_doku table) or from that table alone
 * (refreshCardListFromDb). The chosen row lives in the "cek" preferences under id_pembayaran_doku,
 * with "0" meaning cash. A successful SDK result goes to ChargeCardTask, which posts it to the
 * backend and then reloads the cards.
 */
package com.beltevia.doku;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevia.R;
import com.beltevia.Ujicoba;
import com.beltevia.JsonParser;
import com.beltevia.menu.CreditCardAdapter;
import com.beltevia.menu.MenuItem2;
import com.beltevia.db.DatabaseHelper;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pembayaran_doku extends AppCompatActivity {
    ListView cardList;

    /**
     * Replaced with a new SDK instance each time a payment flow starts, so no state carries over
     * between attempts.
     */
    com.doku.sdkocov2.DirectSDK dokuPayment;

    /**
     * Built once in onCreate from the base_url resource. These are the endpoints for listing
     * cards, deleting a card and fetching the merchant payment settings.
     */
    String baseUrl, getDokuUrl, deleteDokuUrl, getPaymentUrl;
    ImageView backButton;
    ImageView reloadButton;
    TextView addCardButton;
    TextView payButton;

    SharedPreferences prefs;

    /**
     * Static, and replaced by a new adapter on every list refresh. The ListView always shows the
     * adapter from the most recent refresh.
     */
    private static CreditCardAdapter cardAdapter;

    /**
     * The "data" array from the last card-list reply. It is assigned only when that reply's
     * success value was "1", and refreshCardListFromServer iterates it only in that same case.
     */
    JSONArray cardData;

    /**
     * The parsed JSON from the last SDK onSuccess with code "0000". ChargeCardTask reads its res_
     * fields on a background thread after the callback has stored it.
     */
    JSONObject chargeResponse;

    /**
     * Scratch value reused while building each row. It is either the check drawable or 0 for no
     * mark; only the row whose id equals id_pembayaran_doku gets the check.
     */
    int checkIcon;

    private GoogleApiClient apiClient;

    String userCode, responseJson;

    JsonParser jsonParser;
    DatabaseHelper dbHelper;

    /**
     * Holds the most recent cursor over the local card table, opened in refreshCardListFromDb.
     */
    Cursor cardCursor;

    /**
     * Set from the DokuKeys.encode* results when FetchPaymentConfigTask succeeds, and passed
     * through DokuKeys.decode wherever the payment flows need the plain text. They stay null until
     * that task has finished with success "1".
     */
    byte[] mallId,sharedKey,publicKey;

    /**
     * Per-attempt values, regenerated by each payment start. ChargeCardTask sends customerId,
     * tokenPayment, dokuWords and dokuSessionId straight from these fields, so they must not
     * change between the SDK callback and that task's background step.
     */
    String invoiceNo, dokuSessionId, dokuWords, customerId, tokenPayment, currency, cardId;

    /**
     * Reset to the "404" sentinel before each card-list request and overwritten with the server's
     * success string only if the reply parses. refreshCardListFromServer uses it to choose between
     * wiping and rebuilding the local table, or falling back to cash only.
     */
    String loadSuccess = "404";

    TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The trailing slash lets the endpoint paths below be appended directly.
        baseUrl = getString(R.string.base_url) + "/";

        getDokuUrl = baseUrl + "android/get_doku";

        deleteDokuUrl = baseUrl + "android/delete_doku";

        getPaymentUrl = baseUrl + "android/get_doku_payment";

        customerId = null;

        tokenPayment = null;

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pembayaran_doku);

        jsonParser = new JsonParser();
        dbHelper = new DatabaseHelper(this);
        // One preferences file holds the user code, the cek_doku flag and the current payment
        // selection (id, token, customer id, customer name). Every method that reads or changes
        // the selection uses it.
        prefs = getSharedPreferences("cek", MODE_PRIVATE);
        userCode = prefs.getString("kodeUser","");

        // Logs only the key names stored in the preferences, not their values.
        Map<String,?> keys = prefs.getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            Log.d("map values"," map values" +entry.getKey());
        }

        addCardButton = (TextView) findViewById(R.id.tambah_kartu);
        payButton = (TextView) findViewById(R.id.bayar);
        backButton = (ImageView) findViewById(R.id.back);
        reloadButton = (ImageView) findViewById(R.id.reload);
        cardList = (ListView) findViewById(R.id.list);

        // Used by both payment flows for getDeviceId, which goes into the words string and into
        // the SDK item data.
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        addCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFirstPayment(15);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSecondPayment(1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainScreen();
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadCardsTask().execute();
            }
        });

        // Starts the config fetch at once. Nothing waits for it, so a payment button tapped before
        // it completes runs with null keys and currency.
        new FetchPaymentConfigTask().execute();

        // When cek_doku is "1" the list comes from the server. Otherwise it comes from the local
        // table, which avoids a network call. A successful server load removes cek_doku, so later
        // launches use the local table.
        if(prefs.getString("cek_doku","").equals("1")) {
            new LoadCardsTask().execute();
        } else {
            refreshCardListFromDb();
        }

        // App Indexing client. It is connected in onStart and disconnected in onStop.
        apiClient = new GoogleApiClient.Builder(this).addApi(com.google.android.gms.appindexing.AppIndex.API).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        // Built with the same arguments as in onStop, so the end call there matches the action
        // started here.
        com.google.android.gms.appindexing.Action viewAction = com.google.android.gms.appindexing.Action.newAction("http://schema.org/ViewAction",
            "Main Page",
            Uri.parse("http://host/path"),
            Uri.parse("android-app://com.beltevia/http/host/path")
        );
        com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(apiClient, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must match the action passed to start in onStart so that end closes the same view action
        // before the client disconnects.
        com.google.android.gms.appindexing.Action viewAction = com.google.android.gms.appindexing.Action.newAction("http://schema.org/ViewAction",
            "Main Page",
            Uri.parse("http://host/path"),
            Uri.parse("android-app://com.beltevia/http/host/path")
        );
        com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(apiClient, viewAction);
        apiClient.disconnect();
    }

    /**
     * Records the id in the cardId field, where DeleteCardTask reads it. The cash row has key "0"
     * and cannot be deleted, so no dialog appears for it.
     */
    private void showDeleteDialog(String id) {
        cardId = id;

        if (!cardId.equals("0")) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.InvitationDialog);
            builder.setTitle("Credit Card");
            builder.setMessage("Delete this Card");
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.oke),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        new DeleteCardTask().execute();
                    }
                });
            builder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Saves the tapped row as the payment choice. Choosing "0" (cash) removes the stored token,
     * customer id and name so startSecondPayment finds no card data. The list is then rebuilt from
     * the same source chosen by cek_doku, which moves the check mark to the new row.
     */
    private void savePaymentSelection(String id, String customerId, String token, String customerName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id_pembayaran_doku", id);
        if(id.equals("0")) {
            editor.remove("token_payment");
            editor.remove("customer_id");
            editor.remove("customer_name");
        }else{
            editor.putString("token_payment", token);
            editor.putString("customer_id", customerId);
            editor.putString("customer_name", customerName);
        }
        editor.commit();
        // A server-side refresh reuses cardData and loadSuccess from the last LoadCardsTask
        // instead of fetching again. It also rewrites the local table from that data.
        if(prefs.getString("cek_doku", "").equals("1")){
            refreshCardListFromServer();
        }else{
            refreshCardListFromDb();
        }
    }

    /**
     * Stores the selection id and always clears the card fields, even when the id is not "0". It
     * is used when the list collapses to the cash row alone.
     */
    private void savePaymentId(String id){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id_pembayaran_doku", id);
        editor.remove("token_payment");
        editor.remove("customer_id");
        editor.remove("customer_name");
        editor.commit();
    }

    @SuppressLint("MissingPermission")
    private void startFirstPayment(int requestCode){

        // Creates a new invoice number and session id for each attempt, so two enrolments never
        // reuse the ones generated here.
        invoiceNo = String.valueOf(DokuUtils.randomNumber(10));
        customerId = userCode;

        dokuSessionId = String.valueOf(DokuUtils.randomNumber(9));
        // The words input is amount, mall id, shared key, invoice, currency, then device id, in
        // that order. The same amount, invoice, currency and device id are also passed to the SDK
        // below, so any change to one must be made in both places.
        dokuWords = DokuUtils.generateWords("1000.00"+new String(DokuKeys.decode(mallId))+new String(DokuKeys.decode(sharedKey))+invoiceNo+currency+telephonyManager.getDeviceId());

        dokuPayment = new com.doku.sdkocov2.DirectSDK();
        com.doku.sdkocov2.model.PaymentItems paymentData = new com.doku.sdkocov2.model.PaymentItems();
        paymentData.setDataAmount("1000.00");
        // Single-item basket whose amount and subtotal repeat the "1000.00" given to
        // setDataAmount.
        paymentData.setDataBasket("[{"+"\"name\":\"PEMBAYARAN TARIF TAXI\""+
            ","+"\"amount\":\"1000.00\""+
            ","+"\"quantity\":\"1\""+
            ","+"\"subtotal\":\"1000.00\""+"}"+"]");
        paymentData.setDataCurrency(currency);
        paymentData.setDataWords(dokuWords);
        paymentData.setDataMerchantChain("NA");
        paymentData.setDataSessionID(dokuSessionId);
        paymentData.setDataTransactionID(invoiceNo);
        paymentData.setDataMerchantCode(new String(DokuKeys.decode(mallId)));
        paymentData.setDataImei(telephonyManager.getDeviceId());
        paymentData.setMobilePhone("");
        paymentData.isProduction(true);
        // Ties the enrolled card to this user's code.
        paymentData.setCustomerID(customerId);
        paymentData.setPublicKey(new String(DokuKeys.decode(publicKey)));
        Log.d("Customer","connectFirstPay: cusomer "+paymentData.getCustomerID());
        // The custom layout is applied only in this enrolment flow; startSecondPayment never calls
        // setLayout.
        com.doku.sdkocov2.model.LayoutItems style = buildButtonStyle();

        dokuPayment.setLayout(style);
        dokuPayment.setCart_details(paymentData);
        dokuPayment.setPaymentChannel(1);
        dokuPayment.getResponse(new com.doku.sdkocov2.interfaces.iPaymentCallback() {
            @Override
            public void onException(Exception e) {
                e.printStackTrace();
            }
            @Override
            public void onSuccess(final String json) {
                try{
                    chargeResponse = new JSONObject(json);
                    // Only the code "0000" continues to the backend charge. Any other code in a
                    // success callback is dropped without a message.
                    if (chargeResponse.getString("res_response_code").equalsIgnoreCase("0000") ) {
                        responseJson = json;
                        Log.i("Pebayaran doku", "json dari connectFirst diterima");
                        // Cleared so ChargeCardTask sends empty customer id and token fields for a
                        // newly enrolled card. The card holder name comes from res_name in the SDK
                        // reply.
                        customerId = ""; tokenPayment = "";
                        new ChargeCardTask().execute("payment first", chargeResponse.getString("res_name"));
                    }
                }catch(final JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(String json) {
                Log.d("onError", json);
                try{
                    JSONObject errorResponse = new JSONObject(json);
                    // The codes 5539, 9996 and 5540 each get their own toast. Any other code falls
                    // through to the generic failedcard text followed by "CODE : " and the code.
                    if (errorResponse.getString("res_response_code").equalsIgnoreCase("5539") ) {
                        Toast.makeText(getApplicationContext(), "Failed enrolment, please check your credit card", Toast.LENGTH_SHORT).show();
                    }else if (errorResponse.getString("res_response_code").equalsIgnoreCase("9996") ) {
                        Toast.makeText(getApplicationContext(), "Internal server error, We're really sorry about this, and will work hard to get this resolved as soon as possible.", Toast.LENGTH_SHORT).show();
                    }else if (errorResponse.getString("res_response_code").equalsIgnoreCase("5540") ) {
                        Toast.makeText(getApplicationContext(), "Failed process 3D SECURE, please try again", Toast.LENGTH_SHORT).show();
                    }else{
                        String code = "CODE : " + errorResponse.getString("res_response_code");
                        Toast.makeText(getApplicationContext(), getString(R.string.failedcard)+code, Toast.LENGTH_SHORT).show();
                    }
                }catch(final JSONException e){
                    e.printStackTrace();
                }
            }
        },getApplicationContext());
    }

    @SuppressLint("MissingPermission")
    private void startSecondPayment(int requestCode){
        invoiceNo = String.valueOf(DokuUtils.randomNumber(10));
        Log.i("Pembayaran Doku", "invoice " + invoiceNo);
        dokuSessionId = String.valueOf(DokuUtils.randomNumber(9));

        // Uses DokuUtils.formatAmount("0") both here and in setDataAmount, keeping the words input
        // and the sent amount identical. The field order is the same as in startFirstPayment.
        dokuWords = DokuUtils.generateWords(DokuUtils.formatAmount("0")+new String(DokuKeys.decode(mallId))+new String(DokuKeys.decode(sharedKey))+invoiceNo+currency+telephonyManager.getDeviceId());

        // Empty strings are used if no card was ever selected, because these keys are absent until
        // savePaymentSelection stores them.
        tokenPayment = prefs.getString("token_payment","");
        customerId = prefs.getString("customer_id","");
        final String id = prefs.getString("id_pembayaran_doku","");
        final String customerName = prefs.getString("customer_name","");
        if(!id.equals("0")){

            dokuPayment = new com.doku.sdkocov2.DirectSDK();
            com.doku.sdkocov2.model.PaymentItems paymentData = new com.doku.sdkocov2.model.PaymentItems();
            paymentData.setDataAmount(DokuUtils.formatAmount("0"));
            paymentData.setDataBasket("[{"+"\"name\":\"PEMBAYARAN TARIF TAXI\""+
                ","+"\"amount\":\"1.00\""+
                ","+"\"quantity\":\"1\""+
                ","+"\"subtotal\":\"1.00\""+"}"+"]");
            paymentData.setDataCurrency(currency);
            paymentData.setDataWords(dokuWords);
            paymentData.setDataMerchantChain("NA");
            paymentData.setDataSessionID(dokuSessionId);
            paymentData.setDataTransactionID(invoiceNo);
            paymentData.setDataMerchantCode(new String(DokuKeys.decode(mallId)));
            paymentData.setDataImei(telephonyManager.getDeviceId());
            paymentData.setMobilePhone("");
            paymentData.isProduction(true);
            paymentData.setTokenPayment(tokenPayment);
            dokuPayment.setCart_details(paymentData);
            paymentData.setPublicKey(new String(DokuKeys.decode(publicKey)));
            paymentData.setCustomerID(customerId);
            dokuPayment.setPaymentChannel(1);
            dokuPayment.getResponse(new com.doku.sdkocov2.interfaces.iPaymentCallback() {
                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                }
                @Override
                public void onSuccess(final String json) {
                    try{
                        chargeResponse = new JSONObject(json);
                        if (chargeResponse.getString("res_response_code").equalsIgnoreCase("0000") ) {
                            responseJson = json;
                            Log.i("Pebayaran doku", "json dari connectSecond diterima");
                            // Passes the stored customer name, because this flow reuses a saved
                            // card rather than taking the name from the SDK reply.
                            new ChargeCardTask().execute("payment second", customerName);
                        }
                    }catch(final JSONException e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(String json) {
                    Log.d("onError", json);
                    // Shows the raw error JSON. This flow does not map error codes the way the
                    // enrolment flow does.
                    Toast.makeText(getApplicationContext(), json, Toast.LENGTH_SHORT).show();
                }
            },getApplicationContext());
        }
    }

    @Override
    public void onBackPressed () {
        openMainScreen();
    }

    /**
     * Finishing after starting Ujicoba removes this screen from the back stack, so both the back
     * button and the back arrow leave it the same way.
     */
    private void openMainScreen(){
        Intent intent = new Intent(getApplicationContext(), Ujicoba.class);
        startActivity(intent);
        finish();
    }

    /**
     * Colours and the button drawable for the SDK's own screens.
     */
    private com.doku.sdkocov2.model.LayoutItems buildButtonStyle () {
        com.doku.sdkocov2.model.LayoutItems style = new com.doku.sdkocov2.model.LayoutItems();
        style.setToolbarColor("#fec900");
        style.setToolbarTextColor("#595959");
        style.setFontColor("#fec900");
        style.setBackgroundColor("#595959");
        style.setLabelTextColor("#fec900");
        style.setButtonBackground(
            getResources().getDrawable(R.drawable.button_orange));
        style.setButtonTextColor("#595959");
        return style;
    }

    /**
     * Posts an accepted SDK result to the backend charge endpoint, showing a non-cancelable dialog
     * while it runs. params[0] is a label used only for logging and params[1] is the card holder
     * name.
     */
    private class
    ChargeCardTask extends AsyncTask<String, Object, JSONObject> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Pembayaran_doku.this);
            progressDialog.setMessage("Mohon Tunggu ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground (String... params) {
            String where = params[0];
            String name = params[1];
            JSONObject data = null;
            try {

                List<BasicNameValuePair> websiteData = new ArrayList<BasicNameValuePair>(3);
                // Every res_ key must be present in chargeResponse. A missing one throws
                // JSONException, the task returns null, and onPostExecute only closes the dialog.
                websiteData.add(new BasicNameValuePair("doku-token", chargeResponse.getString("res_token_id")));
                websiteData.add(new BasicNameValuePair("deviceid", chargeResponse.getString("res_device_id")));
                websiteData.add(new BasicNameValuePair("doku-invoice-no", chargeResponse.getString("res_transaction_id")));
                websiteData.add(new BasicNameValuePair("doku-pairing-code", chargeResponse.getString("res_pairing_code")));
                websiteData.add(new BasicNameValuePair("doku-amount", chargeResponse.getString("res_amount")));
                websiteData.add(new BasicNameValuePair("doku-email", chargeResponse.getString("res_data_email")));
                websiteData.add(new BasicNameValuePair("doku-name", name));
                websiteData.add(new BasicNameValuePair("doku-phone", chargeResponse.getString("res_data_mobile_phone")));
                // These come from the activity fields as set by the flow that launched the task.
                // The enrolment flow sends empty strings; the saved-card flow sends the stored
                // values.
                websiteData.add(new BasicNameValuePair("customer_id", customerId));
                websiteData.add(new BasicNameValuePair("kode_user", userCode));
                websiteData.add(new BasicNameValuePair("doku-token-payment", tokenPayment));
                websiteData.add(new BasicNameValuePair("doku-words", dokuWords));
                websiteData.add(new BasicNameValuePair("doku-session-id", dokuSessionId));

                final String websiteOutput = ApiClient.post(
                    Pembayaran_doku.this,
                    baseUrl+ "paygate/doku_charge",
                    websiteData);
                Log.d("CHARGING PAYMENT","data yang akan di kirim dari "+ where +" ke beta demotaxi");
                Log.d("CHARGING PAYMENT","CHARGING PAYMENT "+websiteOutput);
                // An unparseable backend reply also ends in the JSONException path and a null
                // result.
                data = new JSONObject(websiteOutput);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute (JSONObject json) {
            progressDialog.dismiss();
            if(json != null){
                try {
                    // "0000" reloads the list from the server so a newly saved card appears. 5548
                    // gets a specific toast, and other codes show failedcard with the code.
                    if(json.getString("res_response_code").equalsIgnoreCase("0000") && json!=null){
                        new LoadCardsTask().execute();
                    }else if (json.getString("res_response_code").equalsIgnoreCase("5548") && json != null){
                        Toast.makeText(getApplicationContext(), "Please check your credit card", Toast.LENGTH_SHORT).show();
                    }else{
                        String code = "CODE : " + json.getString("res_response_code");
                        Toast.makeText(getApplicationContext(), getString(R.string.failedcard)+code, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the card held in cardId on the server, then mirrors the deletion locally. Local
     * changes happen only when the server's success value is "1".
     */
    private class DeleteCardTask extends AsyncTask<String, Object, JSONObject> {
        String lastSuccess = "404";

        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Pembayaran_doku.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.tunggu));
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Reset on every run so a result from an earlier deletion is never reused.
            lastSuccess = "404";
            JSONObject json = null;
            try {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("kode_user", userCode));
                list.add(new BasicNameValuePair("id", cardId));
                json = jsonParser.makeHttpRequest(deleteDokuUrl, "POST", list);
                // A null reply makes this call throw NullPointerException, which is caught and
                // leaves lastSuccess at "404".
                lastSuccess = json.getString("success");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("Pembayaran Doku", "json delete doku " + json);
            progressDialog.dismiss();
            if(lastSuccess.equals("1")) {
                SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
                sqLiteDatabase.execSQL("delete from pembayaran_doku where id = ?", new Object[]{cardId});
                // If the deleted card was the selected one, the selection falls back to cash.
                // Without this, id_pembayaran_doku would point to a row that no longer exists.
                if (cardId.equals(prefs.getString("id_pembayaran_doku", ""))) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("id_pembayaran_doku", "0");
                    editor.remove("token_payment");
                    editor.remove("customer_id");
                    editor.remove("customer_name");
                    editor.commit();
                }
                // Reloads from the server so the list and the local table match the backend after
                // the deletion.
                new LoadCardsTask().execute();
            }
        }
    }

    /**
     * Fetches the user's cards and always finishes by calling refreshCardListFromServer. That
     * method reads loadSuccess and cardData to decide what to show.
     */
    private class LoadCardsTask extends AsyncTask<String, Object, JSONObject> {

        ProgressDialog progressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Pembayaran_doku.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.tunggu));
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            loadSuccess = "404";
            JSONObject json = null;
            try {

                List<BasicNameValuePair> getData = new ArrayList<BasicNameValuePair>(3);
                getData.add(new BasicNameValuePair("kode_user", userCode));

                final String dokuContent = ApiClient.post(
                    Pembayaran_doku.this,
                    getDokuUrl,
                    getData);
                json = new JSONObject(dokuContent);
                // loadSuccess stays "404" if the reply fails to parse, and becomes the server's
                // string, such as "1", if it parses.
                loadSuccess = json.getString("success");
            } catch (JSONException e) {
                // An unparseable reply resets the selection to cash. This keeps a card id from
                // staying selected when the card list could not be confirmed.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("id_pembayaran_doku", "0");
                editor.remove("token_payment");
                editor.remove("customer_id");
                editor.remove("customer_name");
                editor.commit();
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json){
            progressDialog.dismiss();
            Log.i("Pembayaran Doku", "get doku success: " + loadSuccess);
            try {
                // cardData is updated only on "1". For any other value the refresh below takes its
                // cash-only branch and does not read cardData.
                if (loadSuccess.equals("1")) {
                    cardData = json
                        .getJSONArray("data");
                }
                refreshCardListFromServer();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the merchant settings for the payment flows. It shows no dialog and changes no UI.
     */
    private class FetchPaymentConfigTask extends AsyncTask<String, Object, JSONObject> {
        String lastSuccess = "404";

        @Override
        protected JSONObject doInBackground(String... params) {
            lastSuccess = "404";
            JSONObject json = null;
            try {
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("kode_user", userCode));
                json = jsonParser.makeHttpRequest(getPaymentUrl, "POST", list);
                lastSuccess = json.getString("success");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("Pembayaran Doku", "get doku payment success: " + lastSuccess);
            try {
                // Fields are written only on a non-null reply with success "1". Otherwise they
                // keep their previous values, which are null on first launch.
                if(json != null && lastSuccess.equals("1")){
                    String pub_key = json.getString("public_key");
                    String sh_key = json.getString("shared_key");
                    String malid = json.getString("mall_id");

                    currency = json.getString("currency");

                    // Stored in encoded form. Each use in the payment flows decodes them again.
                    publicKey = DokuKeys.encodePublicKey(pub_key);
                    sharedKey = DokuKeys.encodeSharedKey(sh_key);
                    mallId = DokuKeys.encodeMallId(malid);
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the list from cardData: a cash row first, then one row per card. It also makes the
     * local table match the server. Cards missing from the table are inserted, and the table is
     * cleared first whenever the server gave any parsed answer.
     */
    private void refreshCardListFromServer () {
        final String storedId = prefs.getString("id_pembayaran_doku","");
        String id = "0";
        if(storedId.equals("0"))
            checkIcon = R.drawable.ic_check;
        else
            checkIcon = 0;

        final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
        items.add(new MenuItem2("0",getString(R.string.cash), "", "", R.drawable.icon_cash, checkIcon));

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            Cursor cursor = null;

            try {
                cursor = db.rawQuery("select id from pembayaran_doku", null);
            } catch (SQLiteException e) {
                Log.e("Pembayaran_doku", "error delete pembayaran : " + e.toString());
            }

            // Clears the table when it has rows and loadSuccess is anything but "404", including a
            // non-"1" answer. Example: if the server returns success "0" with two cards stored
            // locally, both rows are deleted and the list below collapses to cash.
            if (cursor.getCount() > 0 && !loadSuccess.equals("404")) {
                sqLiteDatabase.execSQL("delete from pembayaran_doku");
            }

            if (loadSuccess.equals("1")) {
                // Removing cek_doku makes later launches read the local table, which was just
                // rebuilt here.
                prefs.edit().remove("cek_doku").commit();
                for (int i = 0; i < cardData.length(); i++) {
                    final JSONObject card = cardData.getJSONObject(i);
                    id = card.getString("id");
                    final String token = card.getString("token_payment");
                    final String customer_id = card.getString("customer_id");
                    final String number = card.getString("creditcard");
                    final String name = card.getString("customer_name");

                    if (id.equals(prefs.getString("id_pembayaran_doku", "")))
                        checkIcon = R.drawable.ic_check;
                    else
                        checkIcon = 0;

                    // Prevents duplicate ids when the same card id appears more than once in the
                    // data.
                    Cursor cursor2 = db.rawQuery("select id from pembayaran_doku where id = ?", new String[]{id});
                    if(cursor2.getCount() <= 0){
                        sqLiteDatabase.execSQL("insert into pembayaran_doku (id,customer_id,customer_name,credit_card,token_payment) values (?, ?, ?, ?, ?)",
                                new Object[]{id, customer_id, name, number, token});
                    }

                    // Rows show the card holder name followed by the card number in parentheses.
                    String title = name + " (" + number + ")";
                    items.add(new MenuItem2(id, title, customer_id, token, R.drawable.credit_card, checkIcon));
                }
            } else {
                // With no usable server data, the list is only the cash row with the check mark,
                // and the stored selection is reset to match.
                items.clear();
                savePaymentId("0");
                items.add(new MenuItem2("0", getString(R.string.cash), "", "", R.drawable.icon_cash, R.drawable.ic_check));
            }
        } catch (JSONException e){
            e.printStackTrace();
            items.clear();
            savePaymentId(id);
            items.add(new MenuItem2(id, getString(R.string.cash), "", "", R.drawable.icon_cash, R.drawable.ic_check));
        }

        cardAdapter = new CreditCardAdapter(items, getApplicationContext());

        cardList.setAdapter(cardAdapter);

        // Long press offers deletion of the row's key. showDeleteDialog ignores the cash row's
        // "0".
        cardList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view,
                                           int position,
                                           long id) {
                MenuItem2 menuItem = items.get(position);
                showDeleteDialog(menuItem.getKey());
                return true;
            }
        });

        // Uses the items list built in this call, so a position always maps to the row shown by
        // the adapter set above.
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem2 menuItem = items.get(position);
                savePaymentSelection(menuItem.getKey(), menuItem.getNote(), menuItem.getSubtitle(), menuItem.getLabel());
            }
        });
    }

    /**
     * Builds the same list from the local table alone, without any network call. An empty table
     * leaves only a checked cash row and resets the stored selection to "0".
     */
    private void refreshCardListFromDb () {
        final String storedId = prefs.getString("id_pembayaran_doku","");
        if(storedId.equals("0"))
            checkIcon = R.drawable.ic_check;
        else
            checkIcon = 0;

        final ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
        items.add(new MenuItem2("0", getString(R.string.cash), "", "", R.drawable.icon_cash, checkIcon));

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Column order matters: the getString indexes 0 to 4 below follow this select list.
        cardCursor = db.rawQuery("select id,customer_id,customer_name,credit_card,token_payment from pembayaran_doku", null);
        cardCursor.moveToFirst();

        if(cardCursor.getCount() > 0) {
            for (int i = 0; i < cardCursor.getCount(); i++) {
                cardCursor.moveToPosition(i);

                final String id = cardCursor.getString(0);
                final String customer_id = cardCursor.getString(1);
                final String name = cardCursor.getString(2);
                final String number = cardCursor.getString(3);
                final String token = cardCursor.getString(4);

                // The check is shown on the row whose id equals the stored selection; the cash row
                // got its check above when that id is "0".
                if (id.equals(prefs.getString("id_pembayaran_doku", "")))
                    checkIcon = R.drawable.ic_check;
                else
                    checkIcon = 0;

                String title = name + " (" + number + ")";
                items.add(new MenuItem2(id, title, customer_id, token, R.drawable.credit_card, checkIcon));
            }
        }else{
            items.clear();
            savePaymentId("0");
            items.add(new MenuItem2("0", getString(R.string.cash), "", "", R.drawable.icon_cash, R.drawable.ic_check));
        }

        cardAdapter = new CreditCardAdapter(items, getApplicationContext());

        cardList.setAdapter(cardAdapter);

        // Same listener behaviour as in refreshCardListFromServer: long press deletes and tap
        // selects, both using this call's items list.
        cardList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view,
                                           int position,
                                           long id) {
                MenuItem2 menuItem = items.get(position);
                showDeleteDialog(menuItem.getKey());
                return true;
            }
        });

        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem2 menuItem = items.get(position);
                savePaymentSelection(menuItem.getKey(), menuItem.getNote(), menuItem.getSubtitle(), menuItem.getLabel());
            }
        });
    }
}

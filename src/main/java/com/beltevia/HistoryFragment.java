package com.beltevia;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * History tab of the Booking screen: the user's finished and cancelled trips from android/history.
 */
public class HistoryFragment extends Fragment {

    JsonParser jsonParser = new JsonParser();

    String baseUrl, historyUrl, userCode;
    String historySuccess;
    JSONArray historyArray;

    // Texts read while the fragment is attached, for use in onPostExecute
    String canceledText, completedText, emptyText, checkInternetText;

    View rootView;
    RecyclerView recyclerView;
    TextView emptyView;
    HistoryAdapter adapter;
    private ArrayList<HistoryItem> historyItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseUrl = getString(R.string.base_url) + "/";
        historyUrl = baseUrl + "android/history";

        canceledText = getString(R.string.canceled);
        completedText = getString(R.string.tripCompleted);
        emptyText = getString(R.string.history_empty);
        checkInternetText = getString(R.string.checkInternet);

        rootView = inflater.inflate(R.layout.tab_history, container, false);

        SessionManager sessionManager = new SessionManager(getContext());
        userCode = sessionManager.getUserDetails().get("kode");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.history_list);
        emptyView = (TextView) rootView.findViewById(R.id.history_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryAdapter(getContext());
        recyclerView.setAdapter(adapter);

        new LoadHistoryTask().execute();
        return rootView;
    }

    class LoadHistoryTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            historySuccess = "404";
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("kode", userCode));

            try {
                JSONObject json = jsonParser.makeHttpRequest(historyUrl, "POST", params);
                Log.i("json get history", String.valueOf(json));
                if (json != null) {
                    historySuccess = json.getString("success");
                    if (historySuccess.equals("1")) {
                        historyArray = json.getJSONArray("data");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (historySuccess.equals("1")) {
                try {
                    for (int i = 0; i < historyArray.length(); i++) {
                        JSONObject obj = historyArray.getJSONObject(i);
                        // "4" is a cancelled order; the others are paid trips
                        String status = obj.getString("status").equals("4") ? canceledText : completedText;
                        historyItems.add(new HistoryItem(
                                obj.getString("kode"),
                                obj.getString("tanggal"),
                                status,
                                "Rp " + obj.getString("biaya"),
                                obj.getString("nama_driver"),
                                obj.getString("pickup"),
                                obj.getString("dest"),
                                obj.getString("foto_driver"),
                                obj.getString("map_image")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.setItems(historyItems);
            }

            if (historyItems.isEmpty()) {
                emptyView.setText(historySuccess.equals("404") ? checkInternetText : emptyText);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}

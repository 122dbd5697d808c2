/*
 * Lets the user pick the app language from three rows and stores the choice under "language" in
 * the private "cek" preferences. attachBaseContext reads that value before onCreate and wraps the
 * base context with the matching locale through LocaleWrapper. onCreate opens the preferences and
 * editor, finds the views and calls loadList, which marks the stored choice with a check icon. A
 * row tap passes its key to updateBahasa, which writes or removes the value and moves to
 * SettingMenu, as the back button and back icon also do.
 */
package com.beltevia.Pengaturan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.beltevia.R;
import com.beltevia.SettingMenu;
import com.beltevia.menu.ContactAdapter;
import com.beltevia.menu.MenuItem2;

import java.util.ArrayList;
import java.util.Locale;

public class Bahasa extends AppCompatActivity implements View.OnClickListener {
    private static ContactAdapter adapter;
    SharedPreferences.Editor editor;
    SharedPreferences sharedpreferences;
    ImageView back;
    ListView listView;


    /**
     * Starts SettingMenu and finishes this activity, so it is not left on the back stack behind
     * the new screen.
     */
    private void GoToSetting() {
        startActivity(new Intent(this, SettingMenu.class));
        finish();
    }


    /**
     * Keys match the ones loadList assigns: "1" stores "US", "2" stores "indo", and "3" removes
     * the value so attachBaseContext falls back to the device default. Any other key writes
     * nothing and stays on this screen. commit writes synchronously before the screen changes.
     */
    public void updateBahasa(String key) {
        if (key.equals("1")) {
            this.editor.putString("language", "US");
            this.editor.commit();
            GoToSetting();
            return;
        }
        if (key.equals("2")) {
            this.editor.putString("language", "indo");
            this.editor.commit();
            GoToSetting();
            return;
        }
        if (key.equals("3")) {
            this.editor.remove("language");
            this.editor.commit();
            GoToSetting();
            return;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the sharedpreferences field is not set yet and "cek" is read
        // from the incoming context itself.
        String language = newBase.getSharedPreferences("cek",Context.MODE_PRIVATE).getString("language", "");
        Locale locale;
        if (language.equals("")) {
            locale = Locale.getDefault();
        } else if (language.equals("US")) {
            locale = new Locale("en", "US");
        } else {
            // Any stored value other than "" and "US", such as "indo", selects Indonesian.
            locale = new Locale("in");
        }
        super.attachBaseContext(LocaleWrapper.wrap(newBase, locale));
    }

    public void loadList() {
        String language = this.sharedpreferences.getString("language", "");
        ArrayList<MenuItem2> items = new ArrayList<>();
        // Exactly one of the three rows gets ic_check, the one matching the stored value, with ""
        // meaning device language; 0 leaves a row without an icon.
        if (language.equals("")) {
            items.add(new MenuItem2("1", "English", 0));
            items.add(new MenuItem2("2", "Indonesia", 0));
            items.add(new MenuItem2("3", getString(R.string.device_language), R.drawable.ic_check));

        } else if (language.equals("US")) {
            items.add(new MenuItem2("1", "English", R.drawable.ic_check));
            items.add(new MenuItem2("2", "Indonesia", 0));
            items.add(new MenuItem2("3", getString(R.string.device_language), 0));
        } else {
            items.add(new MenuItem2("1", "English", 0));
            items.add(new MenuItem2("2", "Indonesia", R.drawable.ic_check));
            items.add(new MenuItem2("3", getString(R.string.device_language), 0));
        }
        this.adapter = new ContactAdapter(items, getApplicationContext());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so the tapped row's key is the
                // one passed on.
                Bahasa.this.updateBahasa(items.get(position).getKey());
            }
        });
    }

    @Override
    public void onBackPressed() {
        GoToSetting();
    }

    @Override
    public void onClick(View view) {
        if (view == this.back) {
            GoToSetting();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bahasa);
        this.sharedpreferences = getSharedPreferences("cek", Context.MODE_PRIVATE);
        this.editor = this.sharedpreferences.edit();
        this.back = ((ImageView) findViewById(R.id.back));
        this.listView = ((ListView) findViewById(R.id.list));
        loadList();
        this.back.setOnClickListener(this);
    }
}

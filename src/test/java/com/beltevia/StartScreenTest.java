package com.beltevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class StartScreenTest extends AppTest {

    @Test
    public void startScreenLeadsToSignInAndRegistration() {
        MainActivity start = open(MainActivity.class);
        click(start, R.id.sign);
        next(start, Sign.class);
        assertTrue(start.isFinishing());

        MainActivity again = open(MainActivity.class);
        click(again, R.id.register);
        next(again, Daftar.class);
    }

    @Test
    public void backFromTheStartScreenGoesHome() {
        MainActivity start = open(MainActivity.class);
        start.onBackPressed();
        Intent home = shadowOf(start).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}

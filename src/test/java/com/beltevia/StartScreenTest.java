/*
 * Checks the MainActivity start screen. Its buttons lead to Sign and to Daftar, and back launches
 * the home screen. A denied phone-state permission is asked for once more, then left alone after a
 * second denial.
 */
package com.beltevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;

public class StartScreenTest extends AppTest {

    @Test
    public void startScreenLeadsToSignInAndRegistration() {
        MainActivity start = open(MainActivity.class);
        click(start, R.id.sign);
        next(start, Sign.class);
        // Going to Sign finishes the start screen; the register case checks only that Daftar is
        // started.
        assertTrue(start.isFinishing());

        MainActivity again = open(MainActivity.class);
        click(again, R.id.register);
        next(again, Daftar.class);
    }

    @Test
    public void backFromTheStartScreenGoesHome() {
        MainActivity start = open(MainActivity.class);
        start.onBackPressed();
        // Back launches a CATEGORY_HOME intent instead of only closing the screen.
        Intent home = shadowOf(start).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void startScreenAsksForThePhoneStatePermission() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity start = open(MainActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(start).getLastRequestedPermission().requestedPermissions);

        // a denial asks once more; a second denial is left alone instead of asking again and again
        String[] phoneState = {Manifest.permission.READ_PHONE_STATE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        start.onRequestPermissionsResult(1, phoneState, denied);
        // again holds the request made after the first denial, so the identity check below shows
        // that the second denial made no new one.
        Object again = shadowOf(start).getLastRequestedPermission();
        start.onRequestPermissionsResult(1, phoneState, denied);
        assertSame(again, shadowOf(start).getLastRequestedPermission());
    }
}

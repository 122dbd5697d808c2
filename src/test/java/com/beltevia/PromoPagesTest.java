/*
 * Drives the Promosi pop-up promo screen against StandInServer. It covers the page texts, images
 * and links, paging by buttons and by swipes, skipping on to Ujicoba, a one-promo case, and links
 * while the server is stopped. seedPopups rewrites the server's seed with fewer pop-ups and resets
 * the server with it. Tests that stop the server start it again in a finally block, so the tests
 * after them find it running.
 */
package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.server.StandInServer;

public class PromoPagesTest extends AppTest {

    @Test
    public void promoPagesShowTheServersPromosAndTheirLinks() {
        Promosi promo = open(Promosi.class);
        // The texts arrive asynchronously, so the test waits until the second page's text is
        // non-empty before checking both.
        waitFor("promo texts", () -> text(promo, R.id.keterangan2).length() > 0);
        assertEquals("Diskon 20% dengan kode HEMAT20", text(promo, R.id.keterangan1));
        assertEquals("Pesan taksi lebih awal dengan Booking", text(promo, R.id.keterangan2));
        // The test takes both progress views being GONE as the sign that both images are in place.
        waitFor("promo images", () -> promo.findViewById(R.id.progress1).getVisibility() == View.GONE
                && promo.findViewById(R.id.progress2).getVisibility() == View.GONE);
        assertNotNull(((ImageView) promo.findViewById(R.id.image1)).getDrawable());
        assertNotNull(((ImageView) promo.findViewById(R.id.image2)).getDrawable());

        ViewFlipper pages = promo.findViewById(R.id.viewFlipper);
        // go_to opens the link of the page being shown, so the same button gives a different URL
        // once next has moved the flipper to page 1.
        click(promo, R.id.go_to);
        assertEquals("http://www.example.com/promo/hemat20", shadowOf(promo).getNextStartedActivity().getDataString());
        click(promo, R.id.next);
        assertEquals(1, pages.getDisplayedChild());
        click(promo, R.id.go_to);
        assertEquals("http://www.example.com/promo/booking", shadowOf(promo).getNextStartedActivity().getDataString());
        // Tapping the second page's image opens the same link as go_to on that page.
        click(promo, R.id.image2);
        assertEquals("http://www.example.com/promo/booking", shadowOf(promo).getNextStartedActivity().getDataString());
        click(promo, R.id.previous);
        assertEquals(0, pages.getDisplayedChild());

        // A drag from x 400 to x 100 is a leftward swipe and shows the next page; the drag from
        // 100 to 400 goes back to page 0.
        swipe(promo, 400, 100);
        assertEquals(1, pages.getDisplayedChild());
        swipe(promo, 100, 400);
        assertEquals(0, pages.getDisplayedChild());

        click(promo, R.id.skip);
        started(promo, Ujicoba.class);
    }

    @Test
    public void singlePromoHasOnePage() throws Exception {
        // Only the first seed pop-up is kept, so the flipper gets one child and next has nowhere
        // to go, leaving index 0 displayed.
        seedPopups(1);
        Promosi promo = open(Promosi.class);
        waitFor("promo text", () -> text(promo, R.id.keterangan1).length() > 0);
        ViewFlipper pages = promo.findViewById(R.id.viewFlipper);
        assertEquals(1, pages.getChildCount());
        click(promo, R.id.next);
        assertEquals(0, pages.getDisplayedChild());
    }

    @Test
    public void promoLinksWithoutTheServerOpenNothing() {
        // With the server stopped the promos never load, so neither the button nor the image has a
        // link and no activity is started.
        StandInServer.stop();
        try {
            Promosi promo = open(Promosi.class);
            click(promo, R.id.go_to);
            click(promo, R.id.image1);
            assertNull(shadowOf(promo).getNextStartedActivity());
        } finally {
            // The server is started again in finally so that a failed assertion does not leave it
            // down for the following tests.
            StandInServer.start(18080);
        }
    }

    /**
     * A down event at fromX and an up event 10 ms later at toX, both at y 300, with no move events
     * in between.
     */
    private static void swipe(Promosi promo, float fromX, float toX) {
        promo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        promo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    /** Reloads the stand-in's state with only the first n pop-up promos of the seed. */
    static void seedPopups(int n) throws Exception {
        // The seed path is relative, so the test must run from the directory that holds
        // stubs/server.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        JSONArray popups = new JSONArray();
        // JSONArray.get throws if n is larger than the seed's pop-up count; an n of zero leaves an
        // empty array.
        for (int i = 0; i < n; i++) {
            popups.put(seed.getJSONArray("popups").get(i));
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.put("popups", popups).toString().getBytes(StandardCharsets.UTF_8));
        // The seed path is set as a system property only around reset and cleared in finally, so
        // later resets do not pick up the temporary file.
        System.setProperty("standin.seed", file.toString());
        try {
            StandInServer.reset();
        } finally {
            System.clearProperty("standin.seed");
        }
    }
}

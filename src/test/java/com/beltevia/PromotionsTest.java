/*
 * Exercises List_promotion and Grid_detail_promotion against StandInServer. It covers the
 * promotion grid, refreshing it by a pull-down and by the reload button, the detail screen's link,
 * share and back actions, and the offline toast when the server is stopped. The grid helper waits
 * for a visible recycler view with exactly two child views, so every test expects the server to
 * supply two promotions. cellName then reads a cell's name by child index.
 */
package com.beltevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beltevia.promotion.Grid_detail_promotion;
import com.beltevia.promotion.List_promotion;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.server.StandInServer;

public class PromotionsTest extends AppTest {

    /**
     * Toasts are compared as whole texts, so this must match the app's English message exactly.
     */
    private static final String OFFLINE = "There is no network available or can't reach our services right now";

    private static RecyclerView grid(List_promotion screen) {
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        // The wait counts laid-out children rather than the adapter's items, because cellName
        // reads the views by child index.
        waitFor("promotion grid", () -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 2);
        return grid;
    }

    private static String cellName(RecyclerView grid, int cell) {
        return ((TextView) grid.getChildAt(cell).findViewById(R.id.country_name)).getText().toString();
    }

    /** A finger pulling the list down far enough to refresh it. */
    private static void pullDown(SwipeRefreshLayout swipe) {
        // All events share the down time t. Twenty moves go down in steps of 30, from y 30 to y
        // 600, and end with an up at y 600 at t + 700. That is far enough that the assertion below
        // finds the spinner showing.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue("spinner shown", swipe.isRefreshing());
        // The spinner's animation, which ends by calling the screen's refresh listener, does not
        // run under Robolectric: hand the end of the pull to that listener directly.
        try {
            // mListener is the support library's private field holding the listener the screen
            // registered; if the lookup fails, the test reports an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void promotionGridLoadsAndRefreshes() {
        signedInAs("Budi Santoso", "budi@example.com", "10001", "81234567890");
        List_promotion screen = open(List_promotion.class);
        RecyclerView grid = grid(screen);
        assertEquals("Hemat Setiap Hari", cellName(grid, 0));
        assertEquals("Promo Tahun Depan", cellName(grid, 1));
        // The adapter is kept so that a finished refresh can be recognised by the screen
        // installing a new adapter instance.
        RecyclerView.Adapter first = grid.getAdapter();

        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer);
        pullDown(swipe);
        waitFor("a new list", () -> grid.getAdapter() != first && grid.getChildCount() == 2);
        // The refresh must also turn the spinner off once the new list is in.
        assertFalse(swipe.isRefreshing());
        RecyclerView.Adapter second = grid.getAdapter();
        // The reload button is checked the same way, against the adapter that the pull-down
        // refresh installed.
        click(screen, R.id.reload);
        waitFor("reloaded list", () -> grid.getAdapter() != second && grid.getChildCount() == 2);
        assertEquals("Hemat Setiap Hari", cellName(grid, 0));
    }

    @Test
    public void promotionDetailsOpenTheLinkShareAndGoBack() {
        List_promotion list = open(List_promotion.class);
        // Clicking the first cell opens its details, whose texts come from that promotion.
        grid(list).getChildAt(0).performClick();
        Grid_detail_promotion detail = next(list, Grid_detail_promotion.class);
        assertEquals("Hemat Setiap Hari", text(detail, R.id.nama));
        assertEquals("Periode sampai dengan 31 Desember 2099", text(detail, R.id.periode));
        assertTrue(text(detail, R.id.ket).startsWith("Potongan 20%"));

        click(detail, R.id.go_to);
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // For the browser, the detail screen starts an ACTION_VIEW intent carrying the promotion's
        // link.
        assertEquals("http://www.example.com/promo/prm01", browser.getDataString());

        click(detail, R.id.floating);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The share button starts a chooser that wraps the ACTION_SEND intent, so the inner intent
        // is read from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.example.com/promo/prm01", share.getStringExtra(Intent.EXTRA_TEXT));

        click(detail, R.id.back);
        next(detail, List_promotion.class);
        // Back starts a new List_promotion and also finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void promotionsWithoutTheServerSaySo() {
        List_promotion screen = open(List_promotion.class);
        // The cell is taken while the server is still up, so the grid is already filled when the
        // click needs the server.
        View cell = grid(screen).getChildAt(1);
        StandInServer.stop();
        try {
            cell.performClick();
            waitForToast(OFFLINE);
            // Clearing the toasts keeps the first offline toast from satisfying the second wait.
            ShadowToast.reset();

            List_promotion offline = open(List_promotion.class);
            waitForToast(OFFLINE);
            // Offline, the loading view stays VISIBLE and the grid stays GONE.
            assertEquals(View.VISIBLE, offline.findViewById(R.id.loading).getVisibility());
            assertEquals(View.GONE, offline.findViewById(R.id.recycler_view).getVisibility());
        } finally {
            StandInServer.start(18080);
        }
    }
}

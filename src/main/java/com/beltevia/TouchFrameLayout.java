/*
 * Lets one listener see every touch event sent to this layout before the normal dispatch to its
 * children. The listener only observes, and the dispatch result does not depend on it.
 */
package com.beltevia;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchFrameLayout extends FrameLayout {

    public TouchFrameLayout(Context context) {
        super(context);
    }

    public interface TouchListener {

        public void onTouch(MotionEvent event);
    }

    private TouchListener touchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        // The event still reaches the children whether or not a listener is set.
        return super.dispatchTouchEvent(event);
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }
}

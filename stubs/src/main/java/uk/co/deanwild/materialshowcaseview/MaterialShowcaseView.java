// Stand-in for MaterialShowcaseView: an overlay over the activity's decor view, a mask of the config
// colour with a hole over the target, and the title, content and dismiss text; a tap dismisses it.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private final LinearLayout textBlock;
    private final TextView titleView, contentView, dismissView;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private boolean rectangle;
    private MaterialShowcaseSequence sequence;

    MaterialShowcaseView(Context context) {
        super(context);
        textBlock = new LinearLayout(context);
        textBlock.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        textBlock.setPadding(pad, pad, pad, pad);
        titleView = addText(20, false);
        contentView = addText(16, false);
        dismissView = addText(18, true);
        dismissView.setGravity(Gravity.END);
        OnClickListener dismiss = new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // Here a tap anywhere on the overlay dismisses it. By default the library dismisses only
        // from the dismiss text, unless dismiss-on-touch is turned on.
        setOnClickListener(dismiss);
        dismissView.setOnClickListener(dismiss);
    }

    private TextView addText(int sp, boolean bold) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(sp);
        if (bold) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        textBlock.addView(text);
        return text;
    }

    void show(final Activity activity, ShowcaseConfig config, MaterialShowcaseSequence sequence) {
        this.sequence = sequence;
        maskPaint.setColor(config.maskColor);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                int[] at = new int[2];
                target.getLocationInWindow(at);
                boolean targetOnTop = at[1] + target.getHeight() / 2 < decor.getHeight() / 2;
                addView(textBlock, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, targetOnTop ? Gravity.BOTTOM : Gravity.TOP));
                decor.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, config.delay);
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        sequence.showNextItem();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        int[] me = new int[2], at = new int[2];
        getLocationInWindow(me);
        target.getLocationInWindow(at);
        float left = at[0] - me[0], top = at[1] - me[1];
        float right = left + target.getWidth(), bottom = top + target.getHeight();
        if (rectangle) {
            mask.addRect(left, top, right, bottom, Path.Direction.CW);
        } else {
            mask.addCircle((left + right) / 2, (top + bottom) / 2,
                    Math.max(target.getWidth(), target.getHeight()) / 2f, Path.Direction.CW);
        }
        canvas.drawPath(mask, maskPaint);
        super.dispatchDraw(canvas);
    }

    public static class Builder {
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setTitleText(CharSequence text) {
            showcaseView.titleView.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.contentView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcaseView.dismissView.setText(text);
            return this;
        }

        /** The app shows showcases only inside a sequence, whose id decides whether they are shown. */
        public Builder singleUse(String showcaseID) {
            // The id is ignored in this stub. In the library it stores a per-showcase flag, so
            // that showcase is shown only once.
            return this;
        }

        public Builder withRectangleShape() {
            showcaseView.rectangle = true;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}

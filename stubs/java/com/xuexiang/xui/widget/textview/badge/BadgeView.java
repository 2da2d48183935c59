// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.widget.textview.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Draws a count in a filled red pill over its target. Binding wraps the target in a frame
 * (taking the target's place and layout params) and lays this view over it. While shown, the
 * count text is also the view's content description, for accessibility.
 */
public class BadgeView extends View implements Badge {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect container = new Rect();
    private final Rect badgeBounds = new Rect();
    private final RectF badgeRect = new RectF();
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private float badgePadding;
    private int badgeNumber;
    private View target;

    public BadgeView(Context context) {
        super(context);
        fillPaint.setColor(0xFFE53935);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        badgePadding = dp(4);
        setVisibility(GONE);
    }

    @Override
    public Badge bindTarget(View target) {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            throw new IllegalArgumentException("The badge target must be inside a layout");
        }
        ViewGroup group = (ViewGroup) parent;
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        group.removeViewAt(index);
        this.target = target;
        FrameLayout frame = new FrameLayout(getContext());
        group.addView(frame, index, params);
        frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
        frame.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        badgePadding = isDpValue ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        textPaint.setTextSize(isSpValue
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics())
                : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        badgeNumber = number;
        // A negative number hides the badge here, the same as 0 does. The library's badge instead
        // shows a dot with no count for a negative number.
        if (number <= 0) {
            hide(false);
            return this;
        }
        animate().cancel();
        setAlpha(1f);
        setContentDescription(badgeText());
        setVisibility(VISIBLE);
        invalidate();
        return this;
    }

    @Override
    public void hide(boolean animate) {
        setContentDescription(null);
        animate().cancel();
        if (animate && getVisibility() == VISIBLE) {
            animate().alpha(0f).setDuration(200).withEndAction(() -> setVisibility(GONE)).start();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Covers the target (measured just before it, in the same frame) and takes no room of its own.
        int width = target == null ? 0 : target.getMeasuredWidth();
        int height = target == null ? 0 : target.getMeasuredHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeNumber <= 0) {
            return;
        }
        String text = badgeText();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float height = metrics.descent - metrics.ascent + 2 * badgePadding;
        float width = Math.max(height, textPaint.measureText(text) + 2 * badgePadding);
        container.set(0, 0, getWidth(), getHeight());
        Gravity.apply(badgeGravity, Math.round(width), Math.round(height), container, badgeBounds,
                getLayoutDirection());
        badgeRect.set(badgeBounds);
        canvas.drawRoundRect(badgeRect, height / 2, height / 2, fillPaint);
        float baseline = badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, badgeRect.centerX(), baseline, textPaint);
    }

    private String badgeText() {
        return badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

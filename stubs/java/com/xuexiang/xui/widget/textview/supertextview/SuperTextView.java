// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.widget.textview.supertextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with a title on the left and two stacked texts (top and bottom) on the right.
 * In a layout, the left title is given with android:text on the row.
 */
public class SuperTextView extends LinearLayout {
    private final TextView rightTopView;
    private final TextView rightBottomView;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(56));
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(dp(16), getPaddingTop(), dp(16), getPaddingBottom());
        }

        TextView leftView = new TextView(context);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Only android:text is read from the layout, and it becomes the left title. The library's
        // own row attributes, such as sLeftTextString or sRightTopTextString, are not read by this
        // stub.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        leftView.setText(a.getText(0));
        a.recycle();
        addView(leftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout right = new LinearLayout(context);
        right.setOrientation(VERTICAL);
        right.setGravity(Gravity.END);
        rightTopView = new TextView(context);
        rightTopView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rightTopView.setTextColor(Color.GRAY);
        rightBottomView = new TextView(context);
        rightBottomView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rightBottomView.setTextColor(Color.GRAY);
        right.addView(rightTopView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        right.addView(rightBottomView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public SuperTextView setRightTopString(CharSequence text) {
        rightTopView.setText(text);
        return this;
    }

    public SuperTextView setRightBottomString(CharSequence text) {
        rightBottomView.setText(text);
        return this;
    }

    public TextView getRightBottomTextView() {
        return rightBottomView;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}

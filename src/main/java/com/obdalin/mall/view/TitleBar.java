/*
 * Lays out three TextViews in a RelativeLayout built in code: a back arrow pinned left, the title
 * centred in the whole bar and a right text pinned right. The bar itself handles clicks on the two
 * side views. It passes each click to the single listener by comparing the clicked view, and the
 * title takes no clicks.
 */
package com.obdalin.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdalin.mall.R;

/**
 * A title bar built in code: a back area on the left, the title in the middle and a text on the
 * right (attrs tb_title_text, tb_right_text). Clicks on the left and right go to the listener.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

    private TextView mTvLeft;
    private TextView mTvTitle;
    private TextView mTvRight;
    private TitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One 15dp value, converted to pixels for this screen, serves as side padding for both
        // side texts and, tripled, as the bar's minimum height.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics());
        // Example: at density 2.0 the padding is 30 px, so the bar is at least 90 px tall.
        setMinimumHeight(padding * 3);

        mTvLeft = new TextView(context);
        mTvLeft.setText("〈");
        mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTvLeft.setTextColor(Color.BLACK);
        mTvLeft.setGravity(Gravity.CENTER_VERTICAL);
        mTvLeft.setPadding(padding, 0, padding, 0);
        // MATCH_PARENT height with centre-vertical gravity makes the full bar height at the left
        // edge clickable, not only the glyph.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mTvLeft, leftParams);

        mTvTitle = new TextView(context);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTvTitle.setTextColor(Color.BLACK);
        mTvTitle.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the parent, not between the side texts, so it stays in the
        // middle whatever widths the sides have.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTvTitle, titleParams);

        mTvRight = new TextView(context);
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTvRight.setTextColor(Color.BLACK);
        mTvRight.setGravity(Gravity.CENTER_VERTICAL);
        mTvRight.setPadding(padding, 0, padding, 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(mTvRight, rightParams);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
            mTvTitle.setText(a.getString(R.styleable.TitleBar_tb_title_text));
            // Without tb_right_text, getString returns null and the right text shows nothing,
            // while it still keeps its padding and takes clicks.
            mTvRight.setText(a.getString(R.styleable.TitleBar_tb_right_text));
            a.recycle();
        }

        mTvLeft.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
    }

    public void setListener(TitleBarListener listener) {
        mListener = listener;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; only the right text can be hidden this way.
     */
    public void setRightTextVisible(int visibility) {
        mTvRight.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // Clicks made before setListener are dropped.
        if (mListener == null) {
            return;
        }
        if (v == mTvLeft) {
            mListener.onLeftClick(v);
        } else if (v == mTvRight) {
            mListener.onRightClick(v);
        }
    }

    public interface TitleBarListener {
        void onLeftClick(View view);

        void onRightClick(View view);

        void beforeTextChanged(CharSequence charSequence, int start, int count, int after);

        void onTextChanged(CharSequence charSequence, int start, int before, int count);

        void afterTextChanged(Editable editable);
    }
}

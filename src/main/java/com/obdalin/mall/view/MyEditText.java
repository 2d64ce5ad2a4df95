/*
 * Builds a horizontal input row in code and reads its hint and optional right text from XML
 * attributes. Clicks on that right text go to a listener set later through setListener, and
 * getEditTextString and setText reach the inner EditText.
 */
package com.obdalin.mall.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalin.mall.R;

/**
 * An input row built in code: an EditText (hint from met_hint) and, when met_right_text is set,
 * a text button on its right whose click calls listener.onRightClick with this view.
 */
public class MyEditText extends LinearLayout {

    private EditText mEditText;
    private TextView mTvRight;
    private MyEditTextListener mListener;

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mEditText = new EditText(context);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mEditText.setSingleLine(true);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        // Width 0 with weight 1 lets the EditText take all the width the right text leaves free.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mTvRight = new TextView(context);
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        mTvRight.setPadding(padding, padding, padding, padding);
        // Hidden by default, so the row holds only the input unless met_right_text is given; GONE
        // takes no space in the layout.
        mTvRight.setVisibility(GONE);
        addView(mTvRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyEditText);
            mEditText.setHint(a.getString(R.styleable.MyEditText_met_hint));
            String rightText = a.getString(R.styleable.MyEditText_met_right_text);
            // The TypedArray is recycled once both values are read and must not be used after
            // this.
            a.recycle();
            if (rightText != null) {
                mTvRight.setText(rightText);
                mTvRight.setVisibility(VISIBLE);
            }
        }

        // The listener is read at click time, so setListener may come before or after inflation;
        // with none set, a click does nothing.
        mTvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightClick(MyEditText.this);
                }
            }
        });
    }

    public String getEditTextString() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setListener(MyEditTextListener listener) {
        mListener = listener;
    }

    public interface MyEditTextListener {
        /**
         * The click handler here discards the boolean this returns.
         */
        boolean onRightClick(View view);
    }
}

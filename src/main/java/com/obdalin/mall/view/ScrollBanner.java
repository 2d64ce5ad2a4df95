package com.obdalin.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-line notice bar: shows one notice of the list at a time and moves to the next every
 * 3 seconds, starting again from the first after the last.
 */
public class ScrollBanner extends TextView {

    private static final long PERIOD = 3000;
    private List<String> mList = new ArrayList<String>();
    private int mIndex;

    private final Runnable mNextRunnable = new Runnable() {
        @Override
        public void run() {
            mIndex = (mIndex + 1) % mList.size();
            setText(mList.get(mIndex));
            postDelayed(this, PERIOD);
        }
    };

    public ScrollBanner(Context context) {
        this(context, null);
    }

    public ScrollBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setList(List<String> list) {
        mList = list;
    }

    public void startScroll() {
        // Called again on each bind: the running timer is replaced, not doubled.
        removeCallbacks(mNextRunnable);
        mIndex = 0;
        setText(mList.get(0));
        postDelayed(mNextRunnable, PERIOD);
    }
}

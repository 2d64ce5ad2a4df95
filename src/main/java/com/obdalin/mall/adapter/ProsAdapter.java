/*
 * Builds the agreement grid of the refund popup. It makes one plain TextView per
 * GetThirdProDataBean, shows its name, and reuses recycled views.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdalin.mall.model.GetThirdProBean;

import java.util.List;

/**
 * The agreements grid of the refund popup: one TextView per agreement showing its name.
 */
public class ProsAdapter extends BaseAdapter {

	private Context mContext;
	private List<GetThirdProBean.GetThirdProDataBean> mDatas;

	public ProsAdapter(Context context, List<GetThirdProBean.GetThirdProDataBean> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on convertView being one of the TextViews this method created, since the
		// grid only recycles views from this adapter.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			// Styling is applied only when a view is created; recycled views keep it, so each call
			// only sets the text.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			textView.setTextColor(Color.BLUE);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			// setPadding takes pixels, so the padding looks smaller on dense screens.
			textView.setPadding(10, 10, 10, 10);
		}
		textView.setText(mDatas.get(position).getName());
		return textView;
	}
}

/*
 * Holds the sticky header's TextView, looked up once from the inflated header layout and filled in
 * by ContactAdapter.onBindHeaderViewHolder.
 */
package com.obdalin.mall.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdalin.mall.R;

public class HeaderHolder extends RecyclerView.ViewHolder {

	public final TextView tv_header;

	public HeaderHolder(View itemView) {
		super(itemView);
		tv_header = itemView.findViewById(R.id.tv_header);
	}
}

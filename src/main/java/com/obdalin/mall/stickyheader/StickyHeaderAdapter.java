package com.obdalin.mall.stickyheader;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall in groups, each group with a header (drawn by
 * StickyHeaderDecoration). Rows with the same header id share one header.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

	long getHeaderId(int position);

	VH onCreateHeaderViewHolder(ViewGroup parent);

	void onBindHeaderViewHolder(VH holder, int position);
}

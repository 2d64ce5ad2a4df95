package com.obdalin.mall.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the group headers of a StickyHeaderAdapter over a vertical list: space is left above
 * the first row of each group and its header drawn there; the header of the group at the top
 * stays pinned until the next group's header pushes it up.
 * Use: recyclerView.addItemDecoration(new StickyHeaderDecoration&lt;&gt;(adapter)).
 */
public class StickyHeaderDecoration<VH extends RecyclerView.ViewHolder> extends RecyclerView.ItemDecoration {

	private final StickyHeaderAdapter<VH> mAdapter;
	private VH mHeaderHolder;

	public StickyHeaderDecoration(StickyHeaderAdapter<VH> adapter) {
		mAdapter = adapter;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		if (position != RecyclerView.NO_POSITION && isGroupStart(position)) {
			outRect.set(0, getHeaderView(parent, position).getMeasuredHeight(), 0, 0);
		} else {
			outRect.set(0, 0, 0, 0);
		}
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int count = parent.getChildCount();
		long previousId = RecyclerView.NO_ID;
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION) {
				continue;
			}
			long headerId = mAdapter.getHeaderId(position);
			if (headerId == previousId) {
				continue;
			}
			previousId = headerId;
			View header = getHeaderView(parent, position);
			int height = header.getMeasuredHeight();
			int top = (int) child.getY() - height;
			if (i == 0) {
				// Pinned at the top, but pushed up by the next group's header.
				top = Math.max(0, top);
				for (int j = i + 1; j < count; j++) {
					View next = parent.getChildAt(j);
					int nextPosition = parent.getChildAdapterPosition(next);
					if (nextPosition != RecyclerView.NO_POSITION && mAdapter.getHeaderId(nextPosition) != headerId) {
						top = Math.min(top, (int) next.getY() - 2 * height);
						break;
					}
				}
			}
			canvas.save();
			canvas.translate(parent.getPaddingLeft(), top);
			header.draw(canvas);
			canvas.restore();
		}
	}

	private boolean isGroupStart(int position) {
		return position == 0 || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
	}

	/** The one header view, bound to the group of position, measured and laid out. */
	private View getHeaderView(RecyclerView parent, int position) {
		if (mHeaderHolder == null) {
			mHeaderHolder = mAdapter.onCreateHeaderViewHolder(parent);
		}
		mAdapter.onBindHeaderViewHolder(mHeaderHolder, position);
		View header = mHeaderHolder.itemView;
		int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		int widthSpec = width > 0
				? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		ViewGroup.LayoutParams params = header.getLayoutParams();
		int heightSpec = params != null && params.height > 0
				? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		header.measure(widthSpec, heightSpec);
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		return header;
	}
}

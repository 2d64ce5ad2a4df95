/*
 * Renders a verification list in two sections: a header row, the basic items, a second header row,
 * then the optional items. Each row position is mapped to a list index by offsets that count the
 * header rows before it. getItemViewType marks header rows as 1 and item rows as 2.
 * onCreateViewHolder inflates the layout for that type, and Holder looks up only that layout's
 * views, so all three must use the same type values. Taps on item rows go to MyItemClick with the
 * row's layout position.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.R;
import com.obdalin.mall.model.AuthList;
import com.obdalin.mall.utils.ImageLoaderUtil;

import java.util.List;

public class AuthAdapter extends RecyclerView.Adapter<AuthAdapter.Holder> {
	private Context mContext;
	private List<AuthList.AuthListData> basics_datas;
	private List<AuthList.AuthListData> optional_datas;
	private MyItemClick myItemClick;

	public AuthAdapter(Context context, List<AuthList.AuthListData> basics_datas, List<AuthList.AuthListData> optional_datas, MyItemClick myItemClick) {
		this.basics_datas = basics_datas;
		this.optional_datas = optional_datas;
		this.mContext = context;
		this.myItemClick = myItemClick;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view;
		// Type 2 is an item row; any other type gets the section header layout.
		if (viewType == 2) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_auth_list, viewGroup, false);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_auth_name, viewGroup, false);
		}

		return new Holder(view, viewType, myItemClick);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {


		// With 3 basic and 2 optional items the rows are: 0 header, 1–3 basics, 4 second header,
		// 5–6 optional items.
		if (position == 0) {
			holder.tv_auth_title_name.setText("基础认证");
			holder.tv_auth_title_desc.setText("必填,完成所有基础认证才可提单哦");
		} else if (position == basics_datas.size() + 1) {
			holder.tv_auth_title_name.setText("加分认证");
			holder.tv_auth_title_desc.setText("选填,加分认证有助于提高通过率和提高额度哦");
		} else {
			AuthList.AuthListData data;
			// A position in the basics range skips only the first header, so position 1 reads
			// basics index 0.
			if (position <= basics_datas.size()) {
				data = basics_datas.get(position - 1);
			} else {
				// Two header rows come before the optional items, so position 5 with 3 basics
				// reads optional index 5 - 3 - 2 = 0.
				data = optional_datas.get(position - basics_datas.size() - 2);

			}
			holder.tv_title.setText(data.getTitle());
			// Status "1" means done (green) and "2" means expired (red); any other value,
			// including null, shows as incomplete (gray).
			if ("1".equals(data.getStatus())) {
				holder.tv_auth_status.setText("认证完成");
				holder.tv_auth_status.setTextColor(ContextCompat.getColor(mContext,R.color.green));
			} else if("2".equals(data.getStatus())){
				holder.tv_auth_status.setText("已失效");
				holder.tv_auth_status.setTextColor(ContextCompat.getColor(mContext,R.color.red));
			}else {
				holder.tv_auth_status.setText("未完成");
				holder.tv_auth_status.setTextColor(ContextCompat.getColor(mContext,R.color.gray));
			}
			ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil();
			imageLoaderUtil.displayImage(data.getIcon_url(), holder.iv_auth_icon);
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0 || position == basics_datas.size() + 1) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public int getItemCount() {
		// With no optional items the count stops after the basics, so the second header row is
		// never requested; for example, 3 basics give 4 rows.
		if (optional_datas.size() == 0) {
			return basics_datas.size() + 1;
		} else {
			return basics_datas.size() + optional_datas.size() + 2;

		}
	}


	public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
		//认证类型
		private TextView tv_auth_title_name;
		private TextView tv_auth_title_desc;

		//认证项
		private TextView tv_title;
		private TextView tv_auth_status;
		private ImageView iv_auth_icon;

		public Holder(View itemView, int viewType, MyItemClick myItemClick) {
			super(itemView);
			// A holder has views only for its own type, and the fields for the other type stay
			// null, so binding must follow getItemViewType.
			if (viewType == 1) {
				tv_auth_title_name = itemView.findViewById(R.id.tv_auth_title_name);
				tv_auth_title_desc = itemView.findViewById(R.id.tv_auth_title_desc);
			}
			if (viewType == 2) {
				iv_auth_icon = itemView.findViewById(R.id.iv_auth_icon);
				tv_title = itemView.findViewById(R.id.tv_title);
				tv_auth_status = itemView.findViewById(R.id.tv_auth_status);
				itemView.setOnClickListener(this);
			}

		}

		@Override
		public void onClick(View v) {
			// The position includes the header rows, so the receiver must apply the same offsets
			// as onBindViewHolder to find the item.
			myItemClick.onItemClick(v, getLayoutPosition());
		}
	}
}

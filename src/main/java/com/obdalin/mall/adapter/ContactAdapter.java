/*
 * Lists contacts held in CNPinyin wrappers, with sticky section headers grouped by each entry's
 * first character. getHeaderId returns that character as the header id, so rows that share a first
 * character share a header, and onBindHeaderViewHolder prints the same character. Tapping a row
 * passes its ContactsBean to ItemClick.
 */
package com.obdalin.mall.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdalin.mall.R;
import com.obdalin.mall.cn.CNPinyin;
import com.obdalin.mall.model.ContactsBean;
import com.obdalin.mall.stickyheader.StickyHeaderAdapter;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactHolder>
		implements StickyHeaderAdapter<HeaderHolder> {

	private final List<CNPinyin<ContactsBean>> cnPinyinList;
	private ItemClick itemClick;

	public ContactAdapter(List<CNPinyin<ContactsBean>> cnPinyinList, ItemClick itemClick) {
		this.cnPinyinList = cnPinyinList;
		this.itemClick = itemClick;
	}

	@Override
	public int getItemCount() {
		return cnPinyinList.size();
	}

	@Override
	public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ContactHolder holder, int position) {
		final ContactsBean contact = cnPinyinList.get(position).data;
		holder.name.setText(contact.getContact_name());
		holder.phone.setText(contact.getContact_phone());
		// A new listener is attached on every bind and captures this row's contact, so a recycled
		// holder reports the contact it currently shows.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClick.clickItem(contact);
			}
		});


	}

	@Override
	public long getHeaderId(int position) {
		// The char widens to a long id; for example, 'A' becomes 65.
		return cnPinyinList.get(position).getFirstChar();
	}

	@Override
	public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
		holder.tv_header.setText(String.valueOf(cnPinyinList.get(position).getFirstChar()));
	}

	@Override
	public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
		return new HeaderHolder(
				LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false));
	}

	/**
	 * The callback receives the contact itself, not its position.
	 */
	public interface ItemClick{
		void clickItem(ContactsBean contact);
	}


}

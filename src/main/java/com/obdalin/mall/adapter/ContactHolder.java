package com.obdalin.mall.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdalin.mall.R;

/**
 * One row of the contacts list (layout contacts_item): the contact's name and phone.
 */
public class ContactHolder extends RecyclerView.ViewHolder {

	public final TextView name;
	public final TextView phone;

	public ContactHolder(View itemView) {
		super(itemView);
		name = itemView.findViewById(R.id.tv_name);
		phone = itemView.findViewById(R.id.tv_phone);
	}
}

/*
 * Lists the phone's address book and returns the tapped entry. It queries the contacts provider
 * for display name and number, wraps each row in CNPinyin keyed by the name, sorts the list, and
 * refreshes ContactAdapter, whose items StickyHeaderDecoration draws with letter headers. The
 * provider returns one row per phone number, so a contact with two numbers appears twice. A tap
 * returns name and phone with result code 111.
 */
package com.obdalin.mall.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obdalin.mall.R;
import com.obdalin.mall.adapter.ContactAdapter;
import com.obdalin.mall.base.BaseActivity;
import com.obdalin.mall.cn.CNPinyin;
import com.obdalin.mall.model.ContactsBean;
import com.obdalin.mall.stickyheader.StickyHeaderDecoration;
import com.obdalin.mall.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择联系人：列出手机通讯录（按拼音首字母排序，带悬停字母头），点选后以结果码 111
 * 返回 name、phone。
 */
public class SelectContactsActivity extends BaseActivity {

    /**
     * Must match RESULT_CONTACT_SELECTED in ContactsInfoActivity, which only accepts a pick
     * carrying this code.
     */
    static final int RESULT_CONTACT_SELECTED = 111;

    private RecyclerView rv_contacts;
    /**
     * The adapter receives this exact list. getContacts appends to it and notifies the adapter, so
     * the field must not be reassigned.
     */
    private List<CNPinyin<ContactsBean>> mContactList = new ArrayList<>();
    private ContactAdapter mAdapter;

    @Override
    protected int setContentView() {
        return R.layout.activity_select_contacts;
    }

    @Override
    protected void findViews() {
        rv_contacts = (RecyclerView) findViewById(R.id.rv_contacts);
    }

    @Override
    protected void setListensers() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built over the still-empty list; rows show up when getContacts calls
        // notifyDataSetChanged.
        mAdapter = new ContactAdapter(mContactList, new ContactAdapter.ItemClick() {
            @Override
            public void clickItem(ContactsBean contact) {
                Intent intent = new Intent();
                intent.putExtra("name", contact.getContact_name());
                intent.putExtra("phone", contact.getContact_phone());
                setResult(RESULT_CONTACT_SELECTED, intent);
                backActivity();
            }
        });
        rv_contacts.setLayoutManager(new LinearLayoutManager(mContext));
        rv_contacts.setAdapter(mAdapter);
        rv_contacts.addItemDecoration(new StickyHeaderDecoration(mAdapter));
        getContacts();
    }

    /**
     * 读取手机通讯录
     */
    private void getContacts() {
        try {
            // No filter and no sort order are given; the order on screen comes only from the
            // Collections.sort that follows.
            Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContactsBean contact = new ContactsBean();
                    contact.setContact_name(cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
                    contact.setContact_phone(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
                    mContactList.add(new CNPinyin<>(contact, contact.getContact_name()));
                }
                cursor.close();
            }
            // Sorting uses CNPinyin's natural ordering, which groups rows under the letter
            // headers.
            Collections.sort(mContactList);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure, such as a SecurityException when READ_CONTACTS is not granted, shows
            // the toast; rows read before the failure stay unsorted.
            e.printStackTrace();
            ToastUtil.showToast(mContext, "读取通讯录失败，请打开通讯录权限");
        }
    }
}

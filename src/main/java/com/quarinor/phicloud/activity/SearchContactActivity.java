/*
 * Searches contacts as the user types and lists the matches. With type 0 the matches come from
 * ContactUtils; with any other type they come from AppConstants.contactList, filtered by pinyin or
 * name. The contacts list is shared with the adapter and is cleared and refilled on every
 * keystroke. Tapping a row opens a bottom dialog with the contact's details, and the adapter's
 * call button opens a call dialog.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.ContactAdapter;
import com.quarinor.phicloud.adapter.ContactInfoAdapter;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.ContactSearchUtil;
import com.quarinor.phicloud.util.ContactUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.view.MyEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人
 */

public class SearchContactActivity extends BaseActivity implements AdapterView.OnItemClickListener, ContactAdapter.OnContactCallListener {

    private ListView contactListView;
    private TextView cancelView;
    private MyEditText searchEditText;
    /**
     * Backing list for the adapter; rebuilt from scratch on every text change.
     */
    private List<ContactInfoBean> contacts;
    private ContactAdapter contactAdapter;
    private Dialog dialog;
    /**
     * Read from the "type" extra with default 0; selects both the search source and how
     * onCallClick prepares the contact.
     */
    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        // initData must run first because the watcher registered in initViews uses contacts and
        // searchType.
        initData();
        initViews();
        initAdapter();
    }

    private void initData() {
        contacts = new ArrayList<>();
        searchType = getIntent().getIntExtra("type", 0);
    }

    private void initViews() {
        titleBar.setVisibility(View.GONE);
        contactListView = (ListView) findViewById(R.id.lv_contact);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        searchEditText = (MyEditText) findViewById(R.id.et_serch);
        cancelView.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing first means emptied input leaves an empty list rather than the previous
                // matches.
                contacts.clear();
                if (!TextUtils.isEmpty(s.toString())) {
                    if (searchType == 0) {
                        contacts.addAll(ContactUtils.getInstance().searchContacts(SearchContactActivity.this, s.toString()));
                    } else {
                        contacts.addAll(filterContacts(s.toString()));
                    }
                }

                contactAdapter.updateData(contacts);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focuses the field and keeps the soft keyboard shown as soon as the screen opens.
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * The keyword is normalised by ContactSearchUtil and matched as a substring of each contact's
     * pinyin or name. For example, "zh" keeps any contact whose pinyin contains "zh". A keyword
     * that is empty after formatting returns an empty list.
     */
    private List<ContactInfoBean> filterContacts(String keyWord) {
        List<ContactInfoBean> contacts = new ArrayList<>();
        keyWord = ContactSearchUtil.formatKeyword(keyWord);
        if (!TextUtils.isEmpty(keyWord)) {
            for (int i = 0; i < AppConstants.contactList.size(); i++) {
                if (AppConstants.contactList.get(i).getPinyin().contains(keyWord) || AppConstants.contactList.get(i).getName().contains(keyWord)) {
                    contacts.add(AppConstants.contactList.get(i));
                }
            }
        }
        return contacts;
    }

    private void initAdapter() {
        contactAdapter = new ContactAdapter(this, contacts);
        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(this);
        contactAdapter.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showContactDialog(position);
    }

    /**
     * Loads full details for the tapped contact, shows the first character of its name as the
     * avatar text, and opens a dialog anchored to the bottom at full screen width and wrapped
     * height. A touch outside closes it.
     */
    private void showContactDialog(int position) {
        dialog = new Dialog(context, R.style.my_dialog);
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_contact_info, null);
        TextView tvFirstName = (TextView) contentView
                .findViewById(R.id.tv_firstname);
        TextView tvName = (TextView) contentView.findViewById(R.id.tv_name);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_contact);
        ContactInfoBean bean = ContactUtils.getInstance().loadContactDetails(this, contacts.get(position));
        if (!TextUtils.isEmpty(bean.getName())) {
            tvFirstName.setText(bean.getName().substring(0, 1));
            tvName.setText(bean.getName());
        }
        ContactInfoAdapter adapter = new ContactInfoAdapter(this, bean);
        listView.setAdapter(adapter);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.setContentView(contentView);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Type-0 results are passed through loadContactDetails before the call dialog; for other types
     * the bean is used as it is.
     */
    @Override
    public void onCallClick(ContactInfoBean bean) {
        if (searchType == 0) {
            DialogUtils.showCallPhoneDialog(this, ContactUtils.getInstance().loadContactDetails(this, bean));
        } else {
            DialogUtils.showCallPhoneDialog(this, bean);
        }
    }
}

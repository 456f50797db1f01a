/*
 * Shows a contact list taken either from the device (type 0) or from the newest cloud backup (any
 * other type). The local path reads all device contacts in a background task. The cloud path
 * fetches the version list and compares the first entry's key with AppConstants.remoteVersionKey.
 * A changed key downloads that vCard, imports it in LoadContactsTask and refills the shared
 * AppConstants.contactList. An unchanged key reuses that shared list, polling through the handler
 * while AppConstants.isImportingContacts is set. Tapping a row opens a bottom detail dialog, and
 * the letter bar jumps to the first contact under a letter.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.ContactAdapter;
import com.quarinor.phicloud.adapter.ContactInfoAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.ContactFileManager;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.bean.ContactVersionBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.ContactUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.SlideBar;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

//联系人列表
public class ContactBookActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        ContactAdapter.OnContactCallListener, SlideBar.OnTouchingLetterChangedListener, PullToRefreshLayout.OnRefreshListener {
    private final String TAG = ContactBookActivity.class.getSimpleName();
    /**
     * Read once by readType before initViews, which picks the title from it. It is also passed to
     * SearchContactActivity as the "type" extra.
     */
    private int type;//0:本地  其他:云端

    private TextView letterDialog;
    private PullableListView contactListView;
    private PullToRefreshLayout refreshLayout;
    private View emptyView;
    private SlideBar slideBar;


    /**
     * Holds whichever list was loaded last. It stays empty when the cloud list is shown straight
     * from AppConstants.contactList (unchanged version key), and showContactDialog relies on
     * that.
     */
    private List<ContactInfoBean> contacts = new ArrayList<>();
    private ContactAdapter contactAdapter;
    private int page = 1;
    private Dialog detailDialog;
    /**
     * Polls once a second until AppConstants.isImportingContacts clears, then shows the shared cloud
     * list. onDestroy removes pending messages so the poll cannot touch views after the screen is
     * gone.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!AppConstants.isImportingContacts) {
                contactAdapter = new ContactAdapter(ContactBookActivity.this, AppConstants.contactList);
                contactAdapter.setListener(ContactBookActivity.this);
                contactListView.setAdapter(contactAdapter);
                titleBar.rightImage2.setVisibility(View.VISIBLE);
                hideLoading();
            } else {
                //延迟处理
                sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    //显示联系人详情
    private void showContactDialog(int position) {
        // Kept in a field, not a local, so onDestroy can dismiss it if it is still showing.
        detailDialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_contact_info, null);

        TextView tvFirstName = (TextView) view.findViewById(R.id.tv_firstname);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);


        ContactInfoBean bean;
        // An empty local list means the adapter was built on AppConstants.contactList, so the
        // position indexes that list instead.
        if (contacts.size() == 0) {
            bean = ContactUtils.getInstance().loadContactDetails(this, AppConstants.contactList.get(position));
        } else {
            bean = ContactUtils.getInstance().loadContactDetails(this, contacts.get(position));
        }
        // An empty name leaves both text views as inflated. Otherwise the first character becomes
        // the initial, e.g. "Alice" shows "A" beside "Alice".
        if (!TextUtils.isEmpty(bean.getName())) {
            tvFirstName.setText(bean.getName().substring(0, 1));
            tvName.setText(bean.getName());
        }

        ListView lv = (ListView) view.findViewById(R.id.lv_contact);
        ContactInfoAdapter adapter = new ContactInfoAdapter(this, bean);
        lv.setAdapter(adapter);


        Window window = detailDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        detailDialog.setContentView(view);
        // The width is the screen width in pixels and the height wraps the content. With bottom
        // gravity, this makes the dialog a full-width sheet at the foot of the screen.
        WindowManager.LayoutParams lp = detailDialog.getWindow().getAttributes();
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        detailDialog.getWindow().setAttributes(lp);
        detailDialog.setCanceledOnTouchOutside(true);
        detailDialog.show();
    }

    /**
     * Downloads the chosen backup to AppSettings.downloadDir under
     * ContactFileManager.defaultFileName, after deleting any earlier copy at that path. On success
     * it records the version key and starts LoadContactsTask, which imports that same file.
     */
    private void downloadVersion(final ContactVersionBean info) {
        //删除下载目录原有的文件
        FileUtil.deleteFile(AppSettings.downloadDir + ContactFileManager.defaultFileName);
        ContactFileManager.getInstance(this).downloadFile(info, AppSettings.downloadDir, ContactFileManager.defaultFileName, new ResponseCallback() {
            @Override
            public void onSuccess(String url, MetadataBean md, String s) {
                //更新key
                AppConstants.remoteVersionKey = info.getKey();
                // The key is stored before the import starts. A later visit that sees the same
                // newest key therefore skips the download and shows AppConstants.contactList as
                // filled by this task.
                new LoadContactsTask().execute();
            }

            @Override
            public void onBefore(Request request, int i) {
            }

            @Override
            public void onFailure(String s, MetadataBean md, String s1) {
                Log.i("dev", "下载失败");
                ToastUtils.showShortToastText("获取数据失败");
                // remoteVersionKey is left unchanged here, so the next cloud load compares against
                // the old key and tries the download again.
                hideLoading();
            }
        });

    }

    @Override
    public void onCallClick(ContactInfoBean bean) {
        exportContact(bean);
    }

    private void exportContact(ContactInfoBean mContactInfoBean) {
        //显示联系人拨号对话框
        DialogUtils.showCallPhoneDialog(this, ContactUtils.getInstance().loadContactDetails(this, mContactInfoBean));
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.refreshFinish(0);
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        //该字母首次出现的位置
        int position = 0;
        // With no adapter yet, position stays 0 and the list jumps to the top. Otherwise the
        // adapter's first index for that letter is used.
        if (contactAdapter != null) {
            position = contactAdapter.getPositionForSection(s.charAt(0));
        }
        if (position != -1) {
            contactListView.setSelection(position);
        } else {
            // When no contact starts with the letter (-1), "#" goes to the top and any other
            // letter goes to the end. For example, "Z" with 40 rows and no Z names calls
            // setSelection(40).
            if (s.contains("#")) {
                contactListView.setSelection(0);
            } else {
                contactListView.setSelection(contactListView.getCount());
            }
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.finishLoading(0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.title_right_img2) {
            // Passes the same type on, so the search screen works on local or cloud contacts to
            // match this list.
            startActivity(new Intent(this, SearchContactActivity.class).putExtra("type", type));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readType must run before initViews, because the title depends on type. initViews must
        // run before loadData, because the load callbacks touch the list, title bar and empty
        // view.
        setContentView(R.layout.activity_contact_book);
        //成员变量赋值
        readType();
        //布局
        initViews();
        //加载数据
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown covers everything a late callback or poll could touch: the detail dialog, the
        // shared loading dialog, the refresh layout and the queued handler messages.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
            detailDialog = null;
        }
        DialogUtils.dismissLoadingDialog();
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showContactDialog(position);
    }

    /**
     * Loads every device contact off the main thread into contacts, with the loading dialog shown
     * for the duration. The constructor's page is stored on the task.
     */
    private class QueryContactsTask extends AsyncTask<String, Void, Integer> {
        int page;
        boolean refreshList = true;

        public QueryContactsTask(int page) {
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // If the query throws, contacts keeps its previous list and onPostExecute still
                // shows that list.
                contacts = ContactUtils.getInstance().getAllContacts(BaseApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integers) {
            super.onPostExecute(integers);
            hideLoading();
            // The first result builds the adapter and reveals the search icon. Later runs swap the
            // data into the existing adapter while refreshList is true.
            if (contactAdapter == null) {
                contactAdapter = new ContactAdapter(ContactBookActivity.this, contacts);
                contactAdapter.setListener(ContactBookActivity.this);
                contactListView.setAdapter(contactAdapter);
                titleBar.rightImage2.setVisibility(View.VISIBLE);
            } else {
                if (refreshList) {
                    contactAdapter.setData(contacts);
                }
            }
        }
    }

    /**
     * Imports the downloaded vCard on a background thread and then shows it. It hides the loading
     * dialog whether or not a list came back.
     */
    private class LoadContactsTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // The import result also replaces AppConstants.contactList in place. The unchanged-key
            // branch and the handler poll both show that shared list.
            contacts = ContactUtils.getInstance().importVCardFile(AppSettings.downloadDir + ContactFileManager.defaultFileName);
            AppConstants.contactList.clear();
            AppConstants.contactList.addAll(contacts);

            return null;
        }

        @Override
        protected void onPostExecute(Integer integers) {
            super.onPostExecute(integers);
            // A null import result keeps the current adapter and shows a failure toast instead.
            if (contacts != null) {
                contactAdapter = new ContactAdapter(ContactBookActivity.this, contacts);
                contactAdapter.setListener(ContactBookActivity.this);
                contactListView.setAdapter(contactAdapter);
                titleBar.rightImage2.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.showShortToastText("获取数据失败");
            }
            hideLoading();
        }
    }

    private void initViews() {
        // Type 0 gets the local title; every other value gets the cloud title.
        if (type == 0) {
            titleBar.setCenterText(getString(R.string.local_contracts_book));
        } else {
            titleBar.setCenterText(getString(R.string.remote_contracts));
        }
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setRightImag2(R.mipmap.icon_search);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        contactListView = (PullableListView) findViewById(R.id.lv_contact);
        // Both pull directions are disabled. onRefresh and onLoadMore only close the gesture at
        // once with refreshFinish(0) / finishLoading(0).
        contactListView.setEnablePullDown(false);
        contactListView.setEnablePullUp(false);
        emptyView = findViewById(R.id.empty_view);
        TextView tvError = (TextView) findViewById(R.id.empty_error_text);
        tvError.setText(getString(R.string.empty_content_info));
        contactListView.setOnItemClickListener(this);

        slideBar = (SlideBar) findViewById(R.id.slidebar);
        letterDialog = (TextView) findViewById(R.id.letter_dialog);
        slideBar.setTextView(letterDialog);

        slideBar.setOnTouchingLetterChangedListener(this);

        // The search icon stays hidden until one of the load paths attaches an adapter and makes
        // it visible.
        titleBar.rightImage2.setVisibility(View.GONE);
    }


    private void readType() {
        type = getIntent().getIntExtra("type", 0);
    }

    private void loadData() {
        if (type == 0) {
            // THREAD_POOL_EXECUTOR lets this query run beside other AsyncTasks instead of waiting
            // in the default serial queue.
            new QueryContactsTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadRemoteContacts();
        }
    }

    private void loadRemoteContacts() {
        // Requests page "1" with no page size. Only the first entry of the reply is used, as the
        // version to compare and show.
        ApiManager.getInstance().getPhonebookLists("1", null, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String s, MetadataBean md, String s1) {
                if (s != null) {
                    List<ContactVersionBean> infos = JsonUtils.fromJsonList(ContactVersionBean.class, s);
                    // An empty or unparsable list shows the empty view. Otherwise the newest key
                    // decides between downloading, waiting or showing the cached list.
                    if (infos != null && infos.size() > 0) {
                        emptyView.setVisibility(View.GONE);

                        //比较版本key
                        if (!AppConstants.remoteVersionKey.equals(infos.get(0).getKey())) {
                            //远程备份文件有变化，下载并加载
                            downloadVersion(infos.get(0));
                        } else {
                            //版本没有变化
                            if (AppConstants.isImportingContacts) {
                                //数据仍在更新，延迟处理
                                handler.sendEmptyMessageDelayed(0, 1000);
                            } else {
                                //显示列表
                                contactAdapter = new ContactAdapter(ContactBookActivity.this, AppConstants.contactList);
                                // This mirrors the handler's display step, for the case where no
                                // import is running when the reply arrives.
                                contactAdapter.setListener(ContactBookActivity.this);
                                contactListView.setAdapter(contactAdapter);
                                titleBar.rightImage2.setVisibility(View.VISIBLE);
                                hideLoading();
                            }
                        }
                    } else {
                        hideLoading();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onBefore(Request request, int i) {
                // The loading dialog shown here spans the request and any download and import. It
                // is cleared by whichever branch finishes the flow.
                showLoading();
            }

            @Override
            public void onFailure(String s, MetadataBean md, String s1) {
                ToastUtils.showShortToastText(s1);
                hideLoading();
            }
        }));
    }
}

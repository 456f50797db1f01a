/*
 * Shows three fixed category rows for locally stored files (images, videos and documents), each
 * with a file count and latest modification time, and opens a detail screen for the tapped row.
 * initData starts LoadWxDataTask, which scans download directories off the main thread, builds the
 * rows through loadCategories and then sets the adapter. A broadcast receiver registered in
 * initData rebuilds the rows when the update action arrives, and onDestroyView unregisters it. Row
 * positions 0, 1 and 2 in onItemClick depend on the order in which loadCategories adds the rows.
 */
package com.quarinor.phicloud.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MobileBackupActivity;
import com.quarinor.phicloud.activity.MyLocalWxActivity;
import com.quarinor.phicloud.activity.MyLocalWxImageActivity;
import com.quarinor.phicloud.activity.SearchLocalWxActivity;
import com.quarinor.phicloud.adapter.WxFileAdapter2;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.view.SearchEditText;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

public class MyLocalWxFragment extends BaseFragment {

    private ArrayList<WXFileItem> wxItems = new ArrayList<>();
    private PullableListView listView;
    private WxFileAdapter2 wxAdapter;
    private RelativeLayout wxTipLayout;
    private ImageView lockImage;
    private SearchEditText searchEditText;
    private TextView openHintText;
    private WxDbUpdateReceiver dbUpdateReceiver;
    /**
     * Extra count added to the image row, read from FileUtil.counter right after the directory
     * scan.
     */
    private int imageOffset;

    /**
     * Rebuilds wxItems from scratch in the fixed order image, video, other, after dropping entries
     * whose files no longer exist. Sizes are stored as count strings: 12 files in the image bucket
     * plus an offset of 3 give "15".
     */
    private void loadCategories() {
        wxItems.clear();

        WXFileItem image = new WXFileItem();
        WXFileItemDataManager.getInstance().removeMissingFiles();

        image.setName("图片");
        image.setMTime(WXFileItemDataManager.getInstance().getLatestModifiedTime("image"));
        image.setSize("" +(WXFileItemDataManager.getInstance().listByBucket("image").size() + imageOffset));

        WXFileItem video = new WXFileItem();
        video.setName("视频");
        video.setMTime(WXFileItemDataManager.getInstance().getLatestModifiedTime("video"));
        video.setSize("" + WXFileItemDataManager.getInstance().listByBucket("video").size());

        WXFileItem other = new WXFileItem();
        other.setName("文档");
        other.setMTime(WXFileItemDataManager.getInstance().getLatestModifiedTime("other"));
        other.setSize("" + WXFileItemDataManager.getInstance().listByBucket("other").size());

        wxItems.add(image);
        wxItems.add(video);
        wxItems.add(other);
    }

    /**
     * Runs the scan and row building on a pool thread, then creates the adapter on the main thread
     * in onPostExecute; the loading indicator is shown for the whole task.
     */
    class LoadWxDataTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // The scan must finish before counter is read, because the image offset is taken from
            // it.
            FileUtil.scanDownloadDirs();
            imageOffset = FileUtil.counter;
            WXFileItemDataManager.getInstance().removeMissingFiles();
            loadCategories();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            try {
                wxAdapter = new WxFileAdapter2(MyLocalWxFragment.this.getActivity(), wxItems);
                listView.setAdapter(wxAdapter);
            } catch (Exception  e) {
                e.printStackTrace();
            }

            hideLoading();
        }
    }

    /**
     * Starts loading on the shared thread pool rather than the serial executor, then registers for
     * the update action; both are inside one try, so a failure is only printed.
     */
    @Override
    public void initData() {
        try {
            new LoadWxDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            dbUpdateReceiver = new WxDbUpdateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("update_wx_db_action");
            getActivity().registerReceiver(dbUpdateReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_wxtip) {
            Intent intent = new Intent(context, MobileBackupActivity.class);
            intent.putExtra("type", "wx");
            startActivity(intent);
        }else if(id == R.id.et_serch){
            Intent intent=new Intent();
            intent.putExtra("search_type", 0);
            intent.setClass(context, SearchLocalWxActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_my_local_wx, null);
        listView = (PullableListView) rootView.findViewById(R.id.myfile_listView);
        wxTipLayout = (RelativeLayout)rootView.findViewById(R.id.rl_wxtip);
        lockImage = (ImageView)rootView.findViewById(R.id.img_lock);
        searchEditText=(SearchEditText)rootView.findViewById(R.id.et_serch);
        openHintText=(TextView)rootView.findViewById(R.id.tV_wx_open);
        listView.setEnablePullDown(false);
        listView.setEnablePullUp(false);
        listView.setOnItemClickListener(this);
        wxTipLayout.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        return rootView;
    }

    /**
     * Unregisters the receiver registered in initData, so the activity does not keep it past this
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dbUpdateReceiver != null) {
            getActivity().unregisterReceiver(dbUpdateReceiver);
        }
    }

    /**
     * Position follows the row order from loadCategories: 0 images, 1 videos, 2 documents; images
     * use their own activity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                startActivity(new Intent(getActivity(), MyLocalWxImageActivity.class).putExtra("type", "image"));
                break;
            case 1:
                startActivity(new Intent(getActivity(), MyLocalWxActivity.class).putExtra("type", "video"));
                break;
            case 2:
                startActivity(new Intent(getActivity(), MyLocalWxActivity.class).putExtra("type", "other"));
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the rows on the update action, but only once LoadWxDataTask has created the
     * adapter, then hands the rebuilt list to it.
     */
    class WxDbUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "update_wx_db_action":
                    if(wxAdapter != null) {
                        loadCategories();
                        wxAdapter.setItems(wxItems);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

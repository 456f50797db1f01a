/*
 * Lets the user review chat records passed in the intent and send them to cloud storage when the
 * title bar's right button is tapped. A text transcript from the extras is saved to a file, and if
 * it holds at least one ordinary message it is uploaded into the chat-record folder, which is
 * looked up first and created when missing. Each attached chat file is then queued on
 * TransferManager in the folder that CloudPaths picks from its path. The activity finishes right
 * after queuing, so the network callbacks that upload the transcript may run after it has gone.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.ChatLogAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.KeyBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.WeixinChatLogBean;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.MyListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.Request;

public class WeixinDataUploadActivity extends BaseActivity implements android.view.View.OnClickListener {

    private ArrayList<WeixinChatLogBean> chatLogs;
    private MyListView listView;
    private TextView titleView, contentView;
    private ChatLogAdapter adapter;
    private String title;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_data_upload);
        readIntentData();
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            case R.id.title_right_text:
                // Sending finishes the activity whether or not anything was queued; a user who is
                // not logged in gets no message at all.
                Log.i("weixindata", "weixinEmailList insertTransferSQL start:::" + chatLogs.size());
                try {
                    uploadRecords(chatLogs);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToastText("发送失败");
                }

                finish();
                break;
        }
    }

    /**
     * Rejects an empty folder key, file path or folder path with a failure toast. Otherwise it
     * queues the file and starts the queue through the application context, so it still works when
     * called from a callback after the activity has finished.
     */
    private void uploadFile(String folderkey, String folderpath, String filepath) {
        if (folderkey == null || TextUtils.isEmpty(folderkey)) {
            ToastUtils.showShortToastText("发送失败");
            return;
        }
        if (filepath == null || TextUtils.isEmpty(filepath)) {
            ToastUtils.showShortToastText("发送失败");
            return;
        }
        if (folderpath == null || TextUtils.isEmpty(folderpath)) {
            ToastUtils.showShortToastText("发送失败");
            return;
        }

        TransferManager.getInstance(getApplicationContext()).addUploadFile(folderkey, filepath, folderpath);
        TransferManager.getInstance(getApplicationContext()).startUploadQueue();
    }


    /**
     * Reads the file line by line, keeping the full text with newline endings plus a separate list
     * of the non-empty lines. A missing or unreadable file is only logged, which leaves the list
     * empty and gives success false.
     */
    public UploadCheckResult parseChatLog(String filepath) {
        UploadCheckResult result = new UploadCheckResult();
        String text = "";
        ArrayList<String> lines = new ArrayList<String>();
        File file = new File(filepath);

        try {

            InputStream is = new FileInputStream(file);
            if (is != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(is);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line;

                while ((line = bufferedReader.readLine()) != null) {

                    text = text + line + "\n";
                    if (!TextUtils.isEmpty(line)) {
                        lines.add(line);
                        Log.i("fcr", "line:;;;;" + line);
                    }

                }
                is.close();
                result.setText(text);
            }
        } catch (FileNotFoundException e) {

            Log.d("fcr", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("fcr", e.getMessage());
        }
        // Because i is advanced both by ++i and by the loop, the lines checked are list indexes 3,
        // 5, 7 and so on; with six non-empty lines only indexes 3 and 5 are read. The first
        // checked line that does not start with a picture, video or app-message tag makes success
        // true. A file with fewer than four non-empty lines always gives false.
        if (lines.size() > 0) {
            int start = 2;
            // 从第三行起隔行检查消息内容
            for (int i = start; i + 1 < lines.size(); i++) {
                String line = lines.get(++i);
                if (line.startsWith("[图片:") || line.startsWith("[视频:") || line.startsWith("[应用消息:")) {
                    // 跳过图片、视频和应用消息
                } else {
                    result.setSuccess(true);

                    return result;
                }
            }
        }
        result.setSuccess(false);
        return result;

    }

    /**
     * Asks the API to create a folder from folderkey and folderpath. On success the response is
     * parsed as a FileItem and the file is uploaded under that item's key; a null response body
     * does nothing, and a failure only shows the server message.
     */
    public void uploadToFolder(final String folderkey, final String folderpath, final String filepath) {
        Log.i("fcr", "folderKey::;" + folderkey + "folderPath :::" + folderpath + ",filePath:::" + filepath);
        ApiManager.getInstance().newFolder(folderkey, folderpath,
            new JsonCallback(new ResponseCallback() {

                @Override
                public void onSuccess(String jsonString, MetadataBean rspData, String message) {
                    ToastUtils.showShortToastText(message);
                    if (jsonString != null) {
                        FileItem item = JsonUtils.fromJson(FileItem.class, jsonString);
                        Log.i("fcr", "item----" + item.toString());
                        ToastUtils.showShortToastText(message);
                        uploadFile(item.getKey(), folderpath, filepath);
                    }

                }

                @Override
                public void onFailure(String responseCode, MetadataBean rspData, String message) {
                    ToastUtils.showShortToastText(message);
                }

                @Override
                public void onBefore(Request request, int id) {

                }
            }));
    }

    /**
     * 1 上传文本记录 2 上传聊天文件
     */
    public void uploadRecords(ArrayList<WeixinChatLogBean> chatlogs) {
        // Nothing is sent, and no message is shown, unless a user is logged in.
        if (!UserSession.isLoggedIn()) {
            return;
        }
        // The transcript step runs only for non-empty content and is asynchronous: the folder
        // lookup returns before its callback uploads anything, so the chat-file loop below does
        // not wait for it.
        if (content != null && content.length() > 0) {
            final String filepath = FileUtil.saveTextFile(content, title);
            UploadCheckResult result = parseChatLog(filepath);
            if (result == null) {
                return;
            }
            if (result.isSuccess()) {
                Log.i("fcr", "发送txt文件");
                if (filepath != null) {
                    ApiManager.getInstance().findNode("root/file/微信/聊天记录", new JsonCallback(new ResponseCallback() {

                        @Override
                        public void onSuccess(String jsonString, MetadataBean rspData, String message) {
                            Log.i("fcr", "onResponse:::" + jsonString);
                            if (jsonString != null) {
                                FileItem remotefileId = JsonUtils.fromJson(FileItem.class, jsonString);
                                // A found node with a key gets the upload directly. Otherwise the
                                // folder is created first, under the key from
                                // CloudPaths.getWeChatPath, and the upload follows in
                                // uploadToFolder's callback; a failed lookup uploads nothing.
                                if (remotefileId.getKey() != null) {
                                    Log.i("fcr", "查询到聊天记录文件夹:::" + jsonString);
                                    String folderKey = remotefileId.getKey();
                                    uploadFile(folderKey, "root/file/微信/聊天记录", filepath);
                                } else {
                                    Log.i("fcr", "没有查询到聊天记录文件夹 新建");
                                    String folderKey = CloudPaths.getWeChatPath();
                                    uploadToFolder(folderKey, "root/file/微信/聊天记录", filepath);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String responseCode, MetadataBean rspData, String message) {
                        }

                        @Override
                        public void onBefore(Request request, int id) {

                        }
                    }));
                }
            } else {
                Log.i("fcr", "不发送附件文件");
            }
        }

        // Each chat file goes to the folder that CloudPaths maps its path to. An empty key stops
        // the loop with a failure toast, leaving later files unqueued and the list uncleared;
        // startUploadQueue runs after each file is added.
        for (int i = 0; i < chatlogs.size(); i += 1) {
            WeixinChatLogBean chatlog = chatlogs.get(i);
            KeyBean keyBean = CloudPaths.getKeyBeanByName(chatlog.getFilePath());
            String folderkey = keyBean.getKey();
            String folderpath = keyBean.getFilepath();
            if (folderkey == null || TextUtils.isEmpty(folderkey)) {
                ToastUtils.showShortToastText("发送失败");
                return;
            }

            TransferManager.getInstance(getApplicationContext()).addUploadFile(folderkey, chatlog.getFilePath(),
                    folderpath);
            TransferManager.getInstance(getApplicationContext()).startUploadQueue();
        }
        // When called from onClick, chatlogs is the same list as chatLogs, so this empties the
        // list that was passed to the adapter.
        chatLogs.clear();

    }

    /**
     * Holds the transcript text and whether parseChatLog found an ordinary message; only success
     * is read back.
     */
    private class UploadCheckResult {
        private String text;
        private boolean success;

        public UploadCheckResult() {
            super();
        }

        public void setText(String text) {
            this.text = text;
        }


        public void setSuccess(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * The intent must carry extras with a "weixindata" parcelable list. Title and content may be
     * absent at this point, but initViews trims content, so content is needed as well.
     */
    public void readIntentData() {

        Bundle bundle = getIntent().getExtras();
        chatLogs = bundle.getParcelableArrayList("weixindata");
        title = bundle.getString("weixindata_title");
        content = bundle.getString("weixindata_content");

        Log.i("weixindata", "onCreate weixinEmailBean----" + chatLogs.toString());
    }

    public void initViews() {
        titleBar.setCenterText("");
        titleBar.leftImage.setImageResource(R.mipmap.back);
        titleBar.leftImage.setVisibility(View.VISIBLE);

        // The title bar's right text becomes the send button, and both it and the back image
        // report to onClick.
        titleBar.rightText.setTextSize(15);
        titleBar.leftText.setPadding(15, 0, 0, 0);
        titleBar.setRightText("发送");

        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightText.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.weixin_record_title);
        contentView = (TextView) findViewById(R.id.weixin_record_content);
        listView = (MyListView) findViewById(R.id.weixin_record_list);

        adapter = new ChatLogAdapter(WeixinDataUploadActivity.this, chatLogs);
        listView.setAdapter(adapter);
        titleView.setText(title);
        contentView.setText(content.trim());
    }

}

/*
 * Shows the signed-in user's profile screen: avatar, nickname, VIP badge, storage quota bar and
 * cache size, and sends taps on its rows to other activities. onCreateView inflates the layout and
 * calls initViews, which draws the quota from values stored in AppSettings and then requests
 * account details. That request shows the local avatar first and then downloads the remote one.
 * onResume refreshes the name, VIP badge and bar style, asks the server for the quota (a success
 * writes the numbers back into AppSettings for later screens) and starts a background task that
 * measures the cache. Logout clears transfer state, the session and the shared data managers
 * before it opens the login screen.
 */
package com.quarinor.phicloud.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.CapacityPurchaseActivity;
import com.quarinor.phicloud.activity.KCodeActivity;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.activity.VIPActivity;
import com.quarinor.phicloud.activity.setting.AboutActivity;
import com.quarinor.phicloud.activity.setting.AccountSecurityActivity;
import com.quarinor.phicloud.activity.setting.GeneralSettingActivity;
import com.quarinor.phicloud.activity.setting.ModifyPwdActivity;
import com.quarinor.phicloud.activity.setting.MyInfoActivity;
import com.quarinor.phicloud.activity.setting.NotifyActivity;
import com.quarinor.phicloud.activity.setting.RecycleActivity;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MyItemBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.data.FileItemManager;
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.data.WxCacheManager;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ImageUtil;
import com.quarinor.phicloud.util.ImageUtils;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tag for the Log output written when the quota request fails.
     */
    private final String logTag = PersonalFragment.class.getSimpleName();

    /**
     * JSON key for the used amount in the quota response; its value is parsed with Long.valueOf
     * and divided by 1024 twice for the progress bar.
     */
    private final String quotaUsedKey = "quotaUsed";

    /**
     * JSON key for the total quota in the same response, handled the same way as quotaUsedKey.
     */
    private final String quotaKey = "quota";

    private ImageView vipBadge; // vip标识

    private TextView openVipButton;  // 开通vip按钮

    private CircleImageView avatarView; // 头像view

    private TextView nameText; // 名称

    private TextView upgradeText; // 升级容量

    private TextView cacheText; // 清除缓存

    private TextView capacityText; // 容量使用情况

    private ImageView transferButton; // 传输列表按钮

    private ProgressBar capacityProgress;

    private ArrayList<MyItemBean> myItems = null;

    /**
     * Written by CacheSizeTask on its worker thread and by clearCache, then shown by showCacheSize
     * on the main thread.
     */
    private String cacheSize; // 缓存文件大小

    /**
     * Lets onResume skip the avatar download on the first resume, because initViews already
     * started one through loadUserInfo.
     */
    private boolean firstResume = true;

    /**
     * Replaced with a new task on every resume and cancelled in onStop if it is still running.
     */
    CacheSizeTask cacheTask;

    /**
     * Bound to the main looper so the delayed feedback launch runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public PersonalFragment() {
    }

    /**
     * Must run on a freshly inflated view. The quota bar is filled from cached settings first so
     * it shows something before loadQuota answers from onResume.
     */
    private void initViews(View view) {
        // 点击头像或昵称，跳转到用户信息页面

        vipBadge = (ImageView) view.findViewById(R.id.img_vip);
        openVipButton = (TextView) view.findViewById(R.id.open_vip_btn);
        avatarView = (CircleImageView) view.findViewById(R.id.avater);
        nameText = (TextView) view.findViewById(R.id.name);
        upgradeText = (TextView) view.findViewById(R.id.tv_upgrade);
        cacheText = (TextView) view.findViewById(R.id.tv_cache);
        transferButton = (ImageView) view.findViewById(R.id.title_transfer_btn);
        transferButton.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_me);
        transferButton.setOnClickListener(this);
        capacityProgress = (ProgressBar) view.findViewById(R.id.capacity_progress_bar);
        capacityText = (TextView) view.findViewById(R.id.capacity_text);

        // Must follow the lookup of capacityProgress, because it replaces that bar's drawable.
        updateProgressStyle();

        // ProgressBar takes ints, so byte counts are scaled to megabytes; for example a total of
        // 10737418240 gives a max of 10240. A non-numeric stored value lands in the catch, which
        // shows 1 of 100 and leaves the text unchanged.
        try {
            String totalDisplay = FileUtil.formatSize(Long.valueOf(AppSettings.getQuotaTotal()));
            String usedDisplay = FileUtil.formatSize(Long.valueOf(AppSettings.getQuotaUsed()));
            capacityText.setText(usedDisplay + "/" + totalDisplay + "");
            capacityProgress.setMax((int) (Long.valueOf(AppSettings.getQuotaTotal()) / 1024
                    / 1024));
            capacityProgress.setProgress((int) (Long.valueOf(AppSettings.getQuotaUsed()) / 1024
                    / 1024));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            capacityProgress.setMax(100);
            capacityProgress.setProgress(1);
        }

        //设置下划线
        upgradeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        upgradeText.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        view.findViewById(R.id.open_vip_btn).setOnClickListener(this);
        view.findViewById(R.id.rl1).setOnClickListener(this);
        view.findViewById(R.id.rl2).setOnClickListener(this);
        view.findViewById(R.id.rl3).setOnClickListener(this);
        view.findViewById(R.id.rl4).setOnClickListener(this);
        view.findViewById(R.id.rl5).setOnClickListener(this);
        view.findViewById(R.id.rl6).setOnClickListener(this);
        view.findViewById(R.id.rl7).setOnClickListener(this);
        view.findViewById(R.id.btn_logout).setOnClickListener(this);

        // Called last so every view that its callbacks touch is already bound.
        loadUserInfo();
    }

    /**
     * A user type of "1" gets the ic_vip_flalse badge and any other value gets ic_vip_true;
     * getUserType must not be null because equals is called on it.
     */
    private void updateVipStatus(UserBean user) {
        if (user.getUserType().equals("1")) {
            vipBadge.setImageResource(R.mipmap.ic_vip_flalse);
            openVipButton.setText("");
        } else {
            vipBadge.setImageResource(R.mipmap.ic_vip_true);
            openVipButton.setText("");
        }
    }

    /**
     * If any of the four permissions is missing, all four are requested with request code 3, and
     * feedback is not opened in that branch. Only when all are granted does it go on to the
     * delayed launch.
     */
    private void requestPermissionsThenFeedback(boolean openFeedback) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO}, 3);
        } else {
            openFeedbackDelayed(openFeedback);
        }
    }

    /**
     * Opens the feedback screen 200 ms later on the main thread; passing false makes the posted
     * runnable do nothing.
     */
    private void openFeedbackDelayed(final boolean openFeedback) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (openFeedback) {
                    FeedbackAPI.openFeedbackActivity();
                }
            }
        }, 200);
    }

    /**
     * 创建实例
     */
    public static PersonalFragment newInstance() {
        // Uses an empty Bundle; nothing in this class reads the arguments.
        Bundle bundle = new Bundle();
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * 显示清除缓存对话框
     */
    public void showClearCacheDialog() {
        // Builds the dialog from dialog_clear with the my_dialog style. Cancel only dismisses it;
        // confirm clears the cache and then dismisses it.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.my_dialog);
        dialog.setContentView(layout);
        final TextView cancelTV = (TextView) layout.findViewById(R.id.dialog_cancel_tv);
        final TextView confirmTV = (TextView) layout.findViewById(R.id.dialog_ok_tv);
        TextView titleTV = (TextView) layout.findViewById(R.id.dialog_title);
        titleTV.setText("是否清空缓存？");// 设置提示

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
                dialog.dismiss();// 点击确定，就将对话框置为消失
            }
        });

        dialog.show();// 显示对话框
    }

    /**
     * 设置进度条风格
     */
    private void updateProgressStyle() {
        // A sex value of 1 picks progressbar_capacity_bg and any other value picks the female
        // drawable. It runs again in onResume so a profile change shows when the screen returns.
        if (UserSession.getCurrentUser().getSex() == 1) {
            capacityProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_capacity_bg));
        } else {
            capacityProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_capacity_female));
        }
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        // Deletes the cache files and Glide's memory cache, then measures the size again on the
        // main thread so the label shows the new value at once.
        ImageUtil.clearCacheFiles();
        ImageUtil.clearGlideMemory();
        cacheSize = ImageUtil.getCacheSize();
        showCacheSize();

        ToastUtils.showShortToastText("");
    }

    private void showCacheSize() {
        cacheText.setText(cacheSize);
    }


    /**
     * doInBackground delegates to computeCacheSize, which stores the result in the outer cacheSize
     * field and returns null. onPostExecute, on the main thread, hands off to updateCacheLabel,
     * which shows that field.
     */
    class CacheSizeTask extends AsyncTask<String, Integer, Integer> {

        protected Integer computeCacheSize(String... params) {
            cacheSize = ImageUtil.getCacheSize();
            return null;
        }


        protected void updateCacheLabel(Integer result) {
            super.onPostExecute(result);
            showCacheSize();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return computeCacheSize(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            updateCacheLabel(result);
        }
    }

    /**
     * Reads userId + "_avatar.jpg" under AppSettings.avatarDir. If decoding throws, the exception
     * is printed and the view keeps its current image. With no file, a default drawable is chosen
     * by the user's sex, as in updateProgressStyle.
     */
    private void loadAvatar() {
        // 加载本地头像
        File avatarFile = new File(AppSettings.avatarDir + UserSession.getUserId() + "_avatar.jpg");
        if (avatarFile.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                avatarView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 加载默认的头像
            if (UserSession.getCurrentUser().getSex() == 1)
                ImageUtil.loadImage(context, R.drawable.user_avater_def, avatarView);
            else
                ImageUtil.loadImage(context, R.drawable.user_avater_female_def, avatarView);
        }
    }

    /**
     * 请求获取用户头像
     */
    private void fetchAvatar() {
        // Shows the local copy at once so the view isn't blank while the download runs; on error
        // the local copy is loaded again.
        loadAvatar();

        // Downloads from the avatar URL held by the current session user, which loadUserInfo may
        // have just replaced.
        OkHttpUtils
                .get()
                .url(UserSession.getCurrentUser().getAvatar())
                .build()
                .execute(new BitmapCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadAvatar();
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        updateAvatar(response, id);
                    }

                    // A null bitmap is ignored. Otherwise the image is saved as userId +
                    // "_avatar.jpg", and the view shows the bitmap decoded from the saved path
                    // rather than the downloaded one.
                    public void updateAvatar(Bitmap response, int id) {
                        if (response != null) {
                            try {
                                String path = ImageUtils.saveBitmapWithName(getActivity(), UserSession.getUserId() + "_avatar.jpg", response);

                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                avatarView.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * 登出操作
     */
    private void logout() {
        // Downloads are cancelled and their items marked failed before TransferItemManager is
        // released below, so the release happens after those items are updated.
        TransferManager.getInstance(context).cancelAllDownloads();
        TransferItemManager.getInstance().failAllDownloads();

        ToastUtils.showShortToastText("");
        // The user is cleared from both BaseApplication and UserSession before the singletons are
        // released and the login screen opens.
        BaseApplication.setUser(null);
        UserSession.clearUser();
        stopBackupBroadcasts();

        TransferItemManager.releaseInstance();
        FileItemManager.clearInstance();
        WxCacheManager.clearInstance();
        MediaItemManager.clearInstance();
        WXFileItemDataManager.release();

        BaseApplication.getInstance().releaseResources();

        // The logout_action broadcast goes out before LoginActivity starts and the current
        // activity finishes.
        getActivity().sendBroadcast(new Intent().setAction("logout_action"));
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    /**
     * Sends one stop broadcast for each backup action named: WeChat images, videos and files, then
     * local images and videos.
     */
    private void stopBackupBroadcasts() {
        getActivity().sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
        getActivity().sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
        getActivity().sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
        getActivity().sendBroadcast(new Intent().setAction("stop_image_backup_action"));
        getActivity().sendBroadcast(new Intent().setAction("stop_video_backup_action"));
    }

    /**
     * On success the displayed used amount is capped at the total. If used is larger, the text
     * shows the total on both sides and the progress is set to the total; otherwise max and
     * progress come from the response. Both raw strings are saved only when both formatted sizes
     * are non-empty.
     */
    private void loadQuota() {
        ApiManager.getInstance().getWechatQuota(new JsonCallback(new ResponseCallback() {
            @Override
            public void onBefore(Request request, int id) {
                // do nothing
            }

            @Override
            public void onSuccess(String result, MetadataBean metadata, String description) {
                // 容量更新
                try {
                    String usedDisplay = FileUtil.formatSize(Long.valueOf(JsonUtils
                            .getJsonString(quotaUsedKey, result)));
                    String totalDisplay = FileUtil.formatSize(Long.valueOf(JsonUtils
                            .getJsonString(quotaKey, result)));
                    // Bars and stored settings change only when both sizes formatted to non-empty
                    // text.
                    if (TextUtils.isEmpty(usedDisplay) == false && TextUtils.isEmpty(totalDisplay) == false) {
                        if (Long.valueOf(JsonUtils.getJsonString(quotaUsedKey, result)) > Long.valueOf(JsonUtils.getJsonString(quotaKey, result))) {
                            capacityText.setText(totalDisplay + "/" + totalDisplay + "");
                            capacityProgress.setProgress((int) (Long.valueOf(JsonUtils
                                    .getJsonString(quotaKey, result)) / 1024 / 1024));
                        } else {
                            capacityText.setText(usedDisplay + "/" + totalDisplay + "");
                            capacityProgress.setMax((int) (Long.valueOf(JsonUtils
                                    .getJsonString(quotaKey, result)) / 1024 / 1024));
                            capacityProgress.setProgress((int) (Long.valueOf(JsonUtils
                                    .getJsonString(quotaUsedKey, result)) / 1024 / 1024));
                        }
                        // Saves the raw strings so initViews and onFailure can redraw from them
                        // without the network.
                        AppSettings.setQuotaTotal(JsonUtils.getJsonString(quotaKey, result));
                        AppSettings.setQuotaUsed(JsonUtils.getJsonString(quotaUsedKey, result));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result, MetadataBean metadata, String description) {
                Log.e(logTag, "error: " + description);
                // A stored total of 0 clears the text and shows 1 of 100; any other stored total
                // redraws the bar from the cached used and total values.
                if (Long.valueOf(AppSettings.getQuotaTotal()) == 0) {
                    capacityText.setText("");
                    capacityProgress.setMax(100);
                    capacityProgress.setProgress(1);
                } else {
                    String totalDisplay = FileUtil.formatSize(Long.valueOf(AppSettings.getQuotaTotal()));
                    String usedDisplay = FileUtil.formatSize(Long.valueOf(AppSettings.getQuotaUsed()));
                    capacityText.setText(usedDisplay + "/" + totalDisplay + "");
                    capacityProgress.setMax((int) (Long.valueOf(AppSettings.getQuotaTotal()) / 1024
                            / 1024));
                    capacityProgress.setProgress((int) (Long.valueOf(AppSettings.getQuotaUsed()) / 1024
                            / 1024));
                }
            }
        }));
    }

    /**
     * onBefore shows the local avatar before the request goes out. On success the parsed UserBean
     * replaces the session user, the badge is updated, and the avatar is fetched from the new URL.
     * On failure the avatar is still fetched, using the existing session user.
     */
    private void loadUserInfo() {
        ApiManager.getInstance().getAccountDetails(new JsonCallback(new ResponseCallback() {
            @Override
            public void onBefore(Request request, int id) {
                loadAvatar();
            }

            @Override
            public void onSuccess(String result, MetadataBean metadata, String description) {
                UserBean user = JsonUtils.fromJson(UserBean.class, result);
                UserSession.saveUser(user);
                updateVipStatus(user);

                fetchAvatar();
            }

            @Override
            public void onFailure(String result, MetadataBean metadata, String description) {
                fetchAvatar();
            }
        }));
    }

    /**
     * The avatar and the name both open MyInfoActivity; ids without a case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_transfer_btn:
                startActivity(new Intent(getActivity(), TransferListActivity.class));
                break;
            case R.id.open_vip_btn:
                startActivity(new Intent(getActivity(), VIPActivity.class));
                break;
            case R.id.rl1:
                startActivity(new Intent(getActivity(), ModifyPwdActivity.class));
                break;
            case R.id.rl2:
                startActivity(new Intent(getActivity(), GeneralSettingActivity.class));
                break;
            case R.id.rl3:
                startActivity(new Intent(getActivity(), RecycleActivity.class));
                break;
            case R.id.rl4:
                showClearCacheDialog();
                break;
            case R.id.rl5:
                requestPermissionsThenFeedback(true);
                break;
            case R.id.rl6:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.rl7:
                startActivity(new Intent(getActivity(), KCodeActivity.class));
                break;
            case R.id.btn_logout:
                logout();
                break;
            case R.id.tv_upgrade:
                startActivity(new Intent(getActivity(), CapacityPurchaseActivity.class));
                break;
            case R.id.avater:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;
            case R.id.name:
                startActivity(new Intent(getActivity(), MyInfoActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is created here and registered on the hosting activity; onDestroyView
        // unregisters it from the same activity.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_person, null);
        v.findViewById(R.id.rl_myinfo).setOnClickListener(this);
        initViews(v);
        avatarReceiver = new AvatarUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_avatar_action");
        getActivity().registerReceiver(avatarReceiver, intentFilter);

        return v;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view destroyed before a receiver was created.
        if (avatarReceiver != null) {
            getActivity().unregisterReceiver(avatarReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Rows are chosen by list position 0 to 6; any other position does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        super.onItemClick(arg0, arg1, arg2, arg3);

        switch (arg2) {
            case 0:
                startActivity(new Intent(getActivity(), NotifyActivity.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(), AccountSecurityActivity.class));
                break;
            case 2:
                startActivity(new Intent(getActivity(), GeneralSettingActivity.class));
                break;
            case 3:
                startActivity(new Intent(getActivity(), RecycleActivity.class));
                break;
            case 4:
                showClearCacheDialog();
                break;
            case 5:
                requestPermissionsThenFeedback(true);
                break;
            case 6:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The transfer icon switches to its "new" version while AppSettings.isTransferImg is true.
        if (AppSettings.isTransferImg()) {
            transferButton.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_new_me);
        } else {
            transferButton.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_me);
        }
        nameText.setText(UserSession.getCurrentUser().getNickname());
        updateVipStatus(UserSession.getCurrentUser());
        updateProgressStyle();
        loadQuota();

        if (cacheTask != null) {
            cacheTask = null;
        }
        // A fresh task is needed on every resume because an AsyncTask instance can be executed
        // only once.
        cacheTask = new CacheSizeTask();
        if (cacheTask != null && !cacheTask.isCancelled()
                && cacheTask.getStatus() != AsyncTask.Status.RUNNING)
            cacheTask.execute();

        // Later resumes download the avatar again so changes made in other screens appear; the
        // first resume leaves that to loadUserInfo.
        if (firstResume == false) {
            fetchAvatar();
        } else {
            firstResume = false;
        }
    }

    @Override
    public void onStop() {
        // A running measurement is cancelled with interruption. A cancelled AsyncTask does not
        // call onPostExecute, so the label is not touched after the fragment stops.
        if (cacheTask != null && !cacheTask.isCancelled()
                && cacheTask.getStatus() == AsyncTask.Status.RUNNING) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        super.onStop();
    }

    /**
     * Created in onCreateView and unregistered in onDestroyView.
     */
    private AvatarUpdateReceiver avatarReceiver;

    class AvatarUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("update_avatar_action") == false)
                return;
        }
    }
}

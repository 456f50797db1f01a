/*
 * Shows the screen after a VIP recharge. onCreate reads the is_show_kcode extra and then runs
 * initViews, which fills the capacity, expiry and K code notice from UserSession. loadQuota then
 * asks ApiManager for the quota and, if the response parses, overwrites the capacity text. The
 * notice ends in a clickable span; LinkSpan passes the click to linkListener, which opens
 * showActivateDialog, and that dialog tries to launch another installed app by a fixed package
 * name. onClick either returns to MainActivity, closing the screens above it, or opens
 * WebViewActivity on the server's draw page.
 */
package com.quarinor.phicloud.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppUtils;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.FireworkView;

import okhttp3.Request;

/**
 * 充值成功界面
 */
public class VipRechargeSuccessActivity extends BaseActivity {

    private FireworkView fireworkView;

    private TextView startVipButton;
    private TextView drawButton;
    private TextView timeText;
    private TextView volumeText;
    private TextView kcodeText;
    private ImageView successImage;

    private final String quotaUsedKey = "quotaUsed";
    /**
     * JSON key that loadQuota reads to get the total capacity in bytes.
     */
    private final String quotaKey = "quota";

    /**
     * The default of true applies only if onCreate does not find the extra; onCreate assigns this
     * field before initViews reads it.
     */
    private boolean showKcode = true;//是否显示K码链接
    private int fireworkCount = 4;

    private void initViews() {
        titleBar.setCenterText(getString(R.string.vip_phibox));
        fireworkView = (FireworkView) findViewById(R.id.firework);
        volumeText = (TextView) findViewById(R.id.tv_volume);
        timeText = (TextView) findViewById(R.id.tv_time);
        kcodeText = (TextView) findViewById(R.id.tv_kcode);
        //立即开启会员按钮
        startVipButton = (TextView) findViewById(R.id.tv_start_vip);
        drawButton = (TextView) findViewById(R.id.tv_draw);
        
        successImage = (ImageView) findViewById(R.id.vip_recharge_success);
        
        startVipButton.setOnClickListener(this);
        drawButton.setOnClickListener(this);
        // User type "2" shows 2T and "3" shows 5T. Any other type keeps the layout's text until
        // loadQuota succeeds.
        if(UserSession.getCurrentUser().getUserType().equals("2")){
            volumeText.setText("2T");
        }else if(UserSession.getCurrentUser().getUserType().equals("3")){
            volumeText.setText("5T");
        }

        timeText.setText("会员有效期："+ UserSession.getCurrentUser().getExpiredDate());
       

        // A transparent highlight stops the pressed link from drawing a coloured background over
        // the text.
        kcodeText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        SpannableString msp = new SpannableString("您好，K码已通过短信的形式发送到您的手机号码"
        		+AppUtils.maskPhone(UserSession.getCurrentUser().getMobile())+",请您尽快下载或打开华夏金融APP激活K码，享受0元购福利。立即激活");
        // 末尾“立即激活”四个字可点击
        msp.setSpan(new LinkSpan(linkListener), msp.length() - 4, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        kcodeText.setText(msp);
        // Without LinkMovementMethod, the TextView does not pass touches to the ClickableSpan, so
        // the link would not respond.
        kcodeText.setMovementMethod(LinkMovementMethod.getInstance());
        kcodeText.setVisibility(showKcode ? View.VISIBLE : View.GONE);
        
        // The parsed cutoff is compared in epoch milliseconds; once the current time is past it,
        // the draw button is hidden.
        if (System.currentTimeMillis() > DateUtils.parseDateWithPattern("2018-5-31 23:59:59", "yyyy-MM-dd HH:mm:ss")) {
            drawButton.setVisibility(View.GONE);
        }
    }

    /**
     * 激活码提醒弹窗
     */
    private void showActivateDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        // show() displays the dialog at once and returns it; both buttons below close this same
        // instance.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();

        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText("您好，K码已经通过短信的方式发送到您的手机号码"+AppUtils.maskPhone(UserSession.getCurrentUser().getMobile()+"，请注意查收。"));
        TextView btn1 = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView btn2 = (TextView) view.findViewById(R.id.dialog_ok_tv);
        btn2.setText("立即激活");
        btn1.setText("确定");
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // launchApp throws NameNotFoundException when the package is not installed, and
                // the toast reports that case. The dialog is dismissed either way.
                try {
					AppUtils.launchApp(VipRechargeSuccessActivity.this, "com.hxwj.wjjf");
				} catch (PackageManager.NameNotFoundException e) {
					ToastUtils.showShortToastText("该手机没有安装华夏万家金服");
				}
                dialog.dismiss();
            }
        });
    }

    /**
     * Inner class, so it can use the activity's resources for its colour. Clicks go to the
     * listener it was given.
     */
    class LinkSpan extends ClickableSpan {

        private final View.OnClickListener listener;


        public LinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The color and text size are set without calling super, so the ClickableSpan default
            // styling such as the underline is not applied. The size of 32 is in pixels.
            ds.setColor(getResources().getColor(R.color.blue_light));
            ds.setTextSize(32);
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }

    /**
     * Field initialisers run when the activity object is built, so this listener already exists
     * when initViews attaches the span in onCreate.
     */
    private View.OnClickListener linkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showActivateDialog();
        }
    };

    private void loadQuota() {
        ApiManager.getInstance().getWechatQuota(new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response, MetadataBean metadataBean, String action) {
                // The quota string is parsed as a long and formatted by FileUtil.formatSizeInt. A
                // missing or non-numeric value throws NumberFormatException, which is caught, so
                // the capacity text set from the user type stays.
                try {
                    // 整个云盘的容量总容量
                    String quota = JsonUtils.getJsonString(quotaKey, response);
                    String quotaStr = FileUtil.formatSizeInt(Long.valueOf(quota));
                    volumeText.setText(quotaStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBefore(Request request, int errorCode) {

            }

            @Override
            public void onFailure(String action, MetadataBean metadataBean, String tag) {

            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start_vip) {
            // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity in the task has
            // every activity above it closed and receives the intent instead of being recreated.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.tv_draw) {
            // The page address is UploadConfig.serverUrl with "draw" appended directly, so
            // serverUrl has to end in a path separator.
            startActivity(new Intent(this, WebViewActivity.class).
                    putExtra("url", UploadConfig.serverUrl + "draw"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_recharge_success);
        // 是否显示K码文本区域
        showKcode = getIntent().getBooleanExtra("is_show_kcode", true);
        initViews();
        // Runs after initViews because its callback writes to volumeText.
        loadQuota();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

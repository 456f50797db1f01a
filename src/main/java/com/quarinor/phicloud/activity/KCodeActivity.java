/*
 * Lists the user's KCode orders and lets the user have a code resent for one of them. onCreate
 * inflates the layout, binds views and requests the order list once, and the response switches
 * between the list and an empty layout. Tapping an order reaches onKCodeClick through the adapter.
 * That call asks the server to resend by order number and, on success, shows a dialog naming the
 * masked phone number with an option to launch another app.
 */
package com.quarinor.phicloud.activity;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.KCodeAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.KCodeBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppUtils;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.MyListView;

import java.util.ArrayList;

import okhttp3.Request;

public class KCodeActivity extends BaseActivity
    implements KCodeAdapter.OnKCodeClickListener {

  private MyListView goodsList;
  private KCodeAdapter adapter;
  private RelativeLayout emptyLayout, listLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_kcode);
    initViews();
    loadData();
  }

  @Override
  protected void onDestroy() {
    // Hides any progress message still shown by an unfinished resend before the activity is
    // destroyed.
    hideMessage();
    super.onDestroy();
  }

  private void initViews() {
    titleBar.setCenterText(getString(R.string.kcode_title));
    titleBar.setLeftImag(R.mipmap.back);
    goodsList = (MyListView) findViewById(R.id.lv_goods);
    emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
    listLayout = (RelativeLayout) findViewById(R.id.rl_list);
    // Both title-bar areas route to onClick, but only the left image is acted on there.
    titleBar.leftImage.setOnClickListener(this);
    titleBar.rightLayout.setOnClickListener(this);
  }

  private void loadData() {
    requestGoodsList();
  }

  /**
   * Resends by the order's number; the progress message from onBefore is hidden on both outcomes.
   */
  private void fetchKCode(KCodeBean bean) {
    ApiManager.getInstance().resendKCode(bean.getGoodsOrderNo(), new JsonCallback(new ResponseCallback() {
      @Override public void onBefore(Request request, int id) {
        showMessage("获取中");
      }

      @Override public void onSuccess(String message, MetadataBean metaData, String responseStr) {
        hideMessage();
        showActivateDialog();
      }

      @Override public void onFailure(String message, MetadataBean metaData, String responseStr) {
        hideMessage();
        ToastUtils.showShortToastText("获取失败，请稍后再试");
      }
    }));
  }

  private void requestGoodsList() {
    ApiManager.getInstance().getKcodeOrderList(new JsonCallback(new ResponseCallback() {
      @Override public void onBefore(Request request, int id) {
      }

      @Override public void onSuccess(String message, MetadataBean metaData, String responseStr) {
        // A null message, a null or empty list, and a request failure all end in the empty layout.
        if (message != null) {
          ArrayList<KCodeBean> goodsList = (ArrayList<KCodeBean>) JsonUtils.fromJsonList(KCodeBean.class, message);
          if (goodsList != null && goodsList.size() > 0) {
            showListView();
            // The adapter is made only on the first non-empty result; requestGoodsList runs once
            // from onCreate, so that one list is what the screen shows.
            if (adapter == null) {
              adapter = new KCodeAdapter(KCodeActivity.this, goodsList);
              adapter.setListener(KCodeActivity.this);
              KCodeActivity.this.goodsList.setAdapter(adapter);
            }
          } else {
            showEmptyView();
          }
        } else {
          showEmptyView();
        }
      }

      @Override public void onFailure(String message, MetadataBean metaData, String responseStr) {
        showEmptyView();
      }
    }));
  }

  private void showEmptyView() {
    emptyLayout.setVisibility(View.VISIBLE);
    listLayout.setVisibility(View.GONE);
  }

  private void showListView() {
    emptyLayout.setVisibility(View.GONE);
    listLayout.setVisibility(View.VISIBLE);
  }

  private void showActivateDialog() {
    // Reuses a generic two-button layout: the view with the cancel id serves as the plain dismiss
    // button, and the one with the ok id as the launch button.
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
    final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
    TextView title = (TextView) view.findViewById(R.id.dialog_title);
    // The message embeds the current user's mobile number, masked by AppUtils.maskPhone.
    title.setText("您好，K码已经通过短信的方式发送到您的手机号码"
        + AppUtils.maskPhone(UserSession.getCurrentUser().getMobile())
        + "，请下载或者打开华夏万家金服APP进行激活。");
    TextView okButton = (TextView) view.findViewById(R.id.dialog_cancel_tv);
    TextView cancelButton = (TextView) view.findViewById(R.id.dialog_ok_tv);
    cancelButton.setText("立即激活");
    okButton.setText("确定");
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // launchApp can throw NameNotFoundException when the target package is not found, and that
        // case becomes a toast; the dialog closes either way.
        try {
          AppUtils.launchApp(KCodeActivity.this, "com.hxwj.wjjf");
        } catch (PackageManager.NameNotFoundException e) {
          ToastUtils.showShortToastText("该手机没有安装华夏万家金服");
        }
        dialog.dismiss();
      }
    });
  }

  @Override public void onKCodeClick(KCodeBean bean) {
    fetchKCode(bean);
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.title_left_img) {
      finish();
    }
  }
}

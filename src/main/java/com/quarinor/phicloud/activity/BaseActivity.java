/*
 * Replaces the window content with a vertical layout topped by a title bar, and sends later
 * setContentView calls beneath that bar. onCreate builds this layout, so subclasses must call
 * super.onCreate before setting content or touching titleBar. The activity also owns one loading
 * dialog and one message dialog, which are shown and hidden through paired methods and dismissed
 * in onDestroy.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.view.TitleBar;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    public Context context;
    public TitleBar titleBar;
    private Dialog progressDialog;
    private Dialog messageDialog;
    private LinearLayout rootLayout;

    /**
     * Empties the system content frame and puts a vertical LinearLayout there with the title bar
     * as its first child, so anything added later stacks below the bar.
     */
    protected void initRootView() {
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        parent.removeAllViews();

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        parent.addView(rootLayout);

        titleBar = new TitleBar(this);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        rootLayout.addView(titleBar);
    }

    public void showLoading() {
        if (this != null) {
            // The loading dialog is created once and then reused; the isShowing check keeps
            // repeated calls from showing it twice.
            if (progressDialog == null) {
                progressDialog = DialogUtils.createLoadingDialog(this);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void showMessage(String msg) {
        if (this != null) {
            // Unlike the loading dialog, any earlier message dialog is dismissed and dropped, so
            // each call shows a new dialog carrying msg.
            if (messageDialog != null) {
                if (messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                messageDialog = null;
            }
            if (messageDialog == null) {
                messageDialog = DialogUtils.createLoadingDialogWithMessage(this, msg);
            }
            messageDialog.show();
        }
    }

    public void hideMessage() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View arg0) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content is added, and initRootView touches the
        // content frame, so swapping these two calls would throw.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        initRootView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed here, before the window goes away, so they do not outlive the
        // activity.
        hideLoading();
        hideMessage();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inflates into rootLayout and attaches the result, so the layout lands below the title bar. A
     * second call adds more content instead of replacing it, and rootLayout exists only after
     * onCreate has run.
     */
    @Override
    public void setContentView(int layoutId) {
        LayoutInflater.from(context).inflate(layoutId, rootLayout);
    }

    @Override
    public void setContentView(View view) {
        rootLayout.addView(view);
    }
}

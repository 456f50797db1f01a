/*
 * Builds the app's dialogs. Loading dialogs cannot be closed by touching outside them. Bottom
 * sheets stretched to screen width offer sex choice, head image source and record deletion, and a
 * centered list dials one of a contact's numbers. The create methods return dialogs without
 * showing them and leave that to the caller. showCallPhoneDialog shows its own dialog and keeps it
 * in the static field that dismissLoadingDialog and the item click close. Sheet options all send
 * clicks to the caller's listener, which tells them apart by view.
 */
package com.quarinor.phicloud.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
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
import com.quarinor.phicloud.adapter.PhoneInfoAdapter;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.bean.TransferItem;

public class DialogUtils {

    /**
     * Only showCallPhoneDialog assigns this field, so each call replaces the previous dialog.
     * dismissLoadingDialog therefore closes the latest call dialog, not dialogs returned by the
     * create methods.
     */
    private static Dialog dialog;

    /**
     * The returned dialog is not stored, so the caller must keep it in order to show and dismiss
     * it.
     */
    public static Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_progress, null);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(v);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;


    }

    public static Dialog createSexChoiceDialog(Context context, int currentType, View.OnClickListener listener) {

        Dialog sexDialog = new Dialog(context, R.style.my_dialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_sex, null);
        TextView male = (TextView) view.findViewById(R.id.tv1);
        TextView female = (TextView) view.findViewById(R.id.tv2);

        male.setOnClickListener(listener);
        female.setOnClickListener(listener);

        // currentType 1 greys the male view and 0 greys the female view; any other value leaves
        // both colors as laid out.
        if (currentType == 1) {
            male.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.font_gray7));
        } else if (currentType == 0) {
            female.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.font_gray7));
        }

        Window window = sexDialog.getWindow();
        // The bottom gravity and slide animation are set on the window before the content view is
        // attached.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);

        sexDialog.setContentView(view);

        // The width is forced to the screen's pixel width with wrap-content height so the sheet
        // spans the full bottom edge. Changed params take effect only once they are written back
        // with setAttributes.
        WindowManager.LayoutParams lp = sexDialog.getWindow().getAttributes();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        sexDialog.getWindow().setAttributes(lp);
        sexDialog.setCanceledOnTouchOutside(true);

        return sexDialog;
    }

    /**
     * Same bottom-sheet setup as the sex dialog, with the camera, photo and cancel views all sent
     * to one listener.
     */
    public static Dialog createHeadImageDialog(Context context, View.OnClickListener listener) {

        Dialog headImageDialog = new Dialog(context, R.style.my_dialog);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_head_image, null);

        View tvCamera = view.findViewById(R.id.tv1);
        View tvPhoto = view.findViewById(R.id.tv2);
        View tvCancel = view.findViewById(R.id.tv_cancel);

        tvCamera.setOnClickListener(listener);
        tvPhoto.setOnClickListener(listener);
        tvCancel.setOnClickListener(listener);

        Window window = headImageDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);

        headImageDialog.setContentView(view);

        WindowManager.LayoutParams lp = headImageDialog.getWindow().getAttributes();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        headImageDialog.getWindow().setAttributes(lp);
        headImageDialog.setCanceledOnTouchOutside(true);

        return headImageDialog;
    }

    /**
     * Reuses the head image layout and relabels its two options as delete record and delete record
     * and file. record.getFileId() must be non-null for the prefix test.
     */
    public static Dialog createDeleteRecordDialog(Context context, TransferItem record, View.OnClickListener listener) {
        Dialog headImageDialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_head_image, null);
        TextView tvRecord = (TextView) view.findViewById(R.id.tv1);
        TextView tvRecordAndFile = (TextView) view.findViewById(R.id.tv2);
        View line2 = view.findViewById(R.id.line2);
        tvRecord.setText("删除记录");
        tvRecordAndFile.setText("删除记录并删除文件");
        // fileId 以 WX/ 或 PV/ 开头时隐藏删除文件选项
        if (record.getFileId().startsWith("WX/") || record.getFileId().startsWith("PV/")) {
            // Only the second option and line2 are hidden; the delete-record and cancel options
            // stay visible.
            tvRecordAndFile.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }
        tvRecord.setOnClickListener(listener);
        tvRecordAndFile.setOnClickListener(listener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(listener);
        Window window = headImageDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        headImageDialog.setContentView(view);
        WindowManager.LayoutParams lp = headImageDialog.getWindow().getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        headImageDialog.getWindow().setAttributes(lp);
        headImageDialog.setCanceledOnTouchOutside(true);
        return headImageDialog;
    }

    /**
     * Same as createLoadingDialog, but writes the message into id_tv_loadingmsg before the dialog
     * is built.
     */
    public static Dialog createLoadingDialogWithMessage(Context context, String message) {
        Dialog loadingDialog;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_progress, null);
        TextView tvpress = (TextView) v.findViewById(R.id.id_tv_loadingmsg);
        tvpress.setText(message);
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(v);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }

    /**
     * Does nothing until a call dialog has been shown; after that it dismisses the one held in the
     * static field.
     */
    public static void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 拨打电话Dialog
     */
    public static void showCallPhoneDialog(final Context context, final ContactInfoBean contactInfoBean) {
        // Building a new dialog on each call replaces the static reference, which the anonymous
        // listener reads when an item is clicked.
        dialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_call_phone, null);
        ListView callListView = (ListView) view.findViewById(R.id.lv_call);
        // The adapter and the click handler both index contactInfoBean.getPhoneList(), so a list
        // position maps directly to one phone entry.
        PhoneInfoAdapter adapter = new PhoneInfoAdapter(context, contactInfoBean.getPhoneList());
        callListView.setAdapter(adapter);
        callListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String phone = contactInfoBean.getPhoneList().get(position).number;
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                // Activity.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}

/*
 * Connects the share API to two views. The constructor registers this presenter with the list
 * view. After that, each call to loadShareList or cancelShare sends one request through ApiManager
 * and passes the callback's outcome to the matching view. The list view gets start, loaded and
 * failure notices, while the cancel view gets success or failure. Apart from the two view
 * references, nothing is kept between requests.
 */
package com.quarinor.phicloud.presenter;

import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.FileShareCancelParams;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MyShareInfo;
import com.quarinor.phicloud.contract.ShareCancelView;
import com.quarinor.phicloud.contract.ShareListView;
import com.quarinor.phicloud.util.JsonUtils;

import java.util.ArrayList;

import okhttp3.Request;

/**
 * Loads the user's shares and cancels one, reporting to the list and cancel views.
 */
public class MySharePresenter {

    private ShareListView listView;
    private ShareCancelView cancelView;

    /**
     * Only the list view is handed this presenter; the cancel view is not.
     */
    public MySharePresenter(ShareListView listView, ShareCancelView cancelView) {
        this.listView = listView;
        this.cancelView = cancelView;
        listView.setPresenter(this);
    }

    /**
     * showLoading is handed to onRequestStart as the request starts.
     */
    public void loadShareList(final boolean showLoading) {
        ApiManager.getInstance().getShareList(new JsonCallback(new ResponseCallback() {
            @Override
            public void onBefore(Request request, int id) {
                listView.onRequestStart(showLoading);
            }

            @Override
            public void onSuccess(String data, MetadataBean metadata, String message) {
                // The parsed list is copied into a new ArrayList, so the view always gets an
                // ArrayList whatever list type JsonUtils returns.
                listView.onShareListLoaded(
                        new ArrayList<>(JsonUtils.fromJsonList(MyShareInfo.class, data)));
            }

            @Override
            public void onFailure(String data, MetadataBean metadata, String message) {
                listView.onLoadFailed(message);
            }
        }));
    }

    public void cancelShare(FileShareCancelParams params) {
        // Only the key from params is sent, and the success notice does not say which share was
        // removed.
        ApiManager.getInstance().cancelShare(params.getKey(), new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String data, MetadataBean metadata, String message) {
                cancelView.onCancelShareSuccess();
            }

            @Override
            public void onFailure(String data, MetadataBean metadata, String message) {
                cancelView.onLoadFailed(message);
            }
        }));
    }
}

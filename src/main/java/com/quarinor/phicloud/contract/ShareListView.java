package com.quarinor.phicloud.contract;

import com.quarinor.phicloud.bean.MyShareInfo;
import com.quarinor.phicloud.presenter.MySharePresenter;

import java.util.ArrayList;

/**
 * The share list screen as MySharePresenter drives it.
 */
public interface ShareListView {

    void setPresenter(MySharePresenter presenter);

    /** A request starts; showLoading says whether to show the loading dialog. */
    void onRequestStart(boolean showLoading);

    void onShareListLoaded(ArrayList<MyShareInfo> list);

    void onLoadFailed(String message);
}

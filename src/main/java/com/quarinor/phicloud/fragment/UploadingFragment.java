/*
 * Lists completed transfer records grouped by day and lets the user open or delete them.
 * reloadData reads the completed items on a worker thread, and toHistoryItems turns them into flat
 * rows in which each new day starts with a header row. The result is posted to handler, which
 * copies it into historyItems on the main thread. The adapter holds that same list, so every load
 * clears and refills it and then notifies the adapter. Deleting goes through a record menu:
 * records without a remote key are only removed locally, while keyed ones are sent to
 * DeletePresenter, whose onFilesDeleted or onDeleteFailed callback reloads the list.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.awen.photo.photopick.bean.PhotoInfoBean;
import com.awen.photo.photopick.controller.PhotoPagerConfig;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.HistoryTransferAdapter;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.HistoryTransferItem;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.browse.FileBrowseTools;
import com.quarinor.phicloud.view.DeleteView;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.observer.ProgressListener;
import com.quarinor.phicloud.observer.StringResultListener;
import com.quarinor.phicloud.presenter.DeletePresenter;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

public class UploadingFragment extends BaseFragment implements ProgressListener,
		DeleteView,PullToRefreshLayout.OnRefreshListener {

	private PullableListView listView;
	private View emptyView;

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Pulling is disabled in onCreateView; if a load-more is triggered anyway it is finished
		// at once without loading anything.
		pullToRefreshLayout.finishLoading(0);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Finishes the refresh at once without reloading data.
		pullToRefreshLayout.refreshFinish(2);
	}

	private HistoryTransferAdapter adapter;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place and never replaced.
	 */
	private ArrayList<HistoryTransferItem> historyItems = new ArrayList<>();
	private ArrayList<TransferItem> transferItems = new ArrayList<>();
	/**
	 * Message 1 carries the rows built by reloadData's worker thread; showHistory then runs on the
	 * main thread, where the adapter may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:

					showHistory((ArrayList<HistoryTransferItem>) msg.obj);
					break;
			}
		}
	};
	private FileBrowseTools fileOpener;
	private DeletePresenter remoteDeleter;
	private PullToRefreshLayout refreshLayout;

	private void postMessage(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

	private Dialog dialog;

	private void showItemMenu(final TransferItem item) {
		// Button tv1 removes only the local record. Button tv2 also deletes the file: the local
		// file for a completed download, otherwise the remote file through deleteItem. Every click
		// ends with the dismiss call after the switch.
		dialog = DialogUtils.createDeleteRecordDialog(context, item, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.tv1:
						TransferItemManager.getInstance().deleteById(item.getId());
						reloadData();
						break;
					case R.id.tv2:
						if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
							// The record is removed whether or not the local file deletion worked;
							// only the toast text depends on the result.
							boolean isDeleteLocal = FileUtil.deleteFile(item.getLocalpath());
							TransferItemManager.getInstance().deleteById(item.getId());
							reloadData();
							if (isDeleteLocal) {
								ToastUtils.showShortToastText("已删除");
							} else {
								ToastUtils.showShortToastText("本地文件删除失败");
							}
						} else {
							deleteItem(item);
						}
						break;
					case R.id.tv_cancel:
						dialog.dismiss();
						break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onProgress(Object item, int id, int type) {
		// The adapter reports a row action through this listener; the item is taken to be a
		// TransferItem, and id and type are ignored.
		TransferItem transferItem = (TransferItem) item;
		showItemMenu(transferItem);
	}

	@Override
	public void onProgress(String info) {
	}

	/**
	 * Static, so a listener set from outside outlives any one fragment instance; it receives the
	 * deleted file's name.
	 */
	private static StringResultListener callback;

	public static void setCallback(StringResultListener ca) {
		callback = ca;
	}

	@Override
	public void onFilesDeleted(ArrayList<MoveFileBean> deletedFiles, String remotePath, String fileName, String key) {
		// Only the first deleted file's key is used to remove a record, so the list must not be
		// empty.
		TransferItemManager.getInstance().deleteByPath(deletedFiles.get(0).getKey());
		reloadData();
		if (callback != null) {
			callback.onStringResult(fileName);
		}
		ToastUtils.showShortToastText("删除成功");
	}

	@Override
	public void onDeleteFailed(String errormsg) {
		// One particular server message leads to a plain reload; any other failure text is shown
		// as a toast.
		if (errormsg.contains("请选择待删除的文件或文件夹")) {
			reloadData();
		} else {
			ToastUtils.showShortToastText(errormsg);
		}
	}

	/**
	 * With a key, the local record goes before the remote delete is requested. The list refreshes
	 * only in onFilesDeleted or onDeleteFailed. Without a key, only the local record is removed.
	 */
	private void deleteItem(TransferItem info) {
		// The parent key is passed to the presenter as the file name, and "1" is passed through
		// unchanged.
		String remotePath = info.getRemotepath();
		String fileName = info.getParentkey();

		// The key is checked for null before isEmpty so the remote branch is only taken for
		// records that have a real key.
		if (info.getKey() != null && !TextUtils.isEmpty(info.getKey())) {
			TransferItemManager.getInstance().deleteByPath(info.getKey());

			ArrayList<MoveFileBean> deletedFiles = new ArrayList<>();
			deletedFiles.add(new MoveFileBean(info.getKey()));
			remoteDeleter.deleteFiles(fileName, remotePath, "1", deletedFiles);
		} else {
			TransferItemManager.getInstance().deleteById(info.getId());
			reloadData();
		}

	}

	private void updateEmptyView() {
		// emptyView must already be looked up, which onCreateView does before the first call.
		if (historyItems != null) {
			if (historyItems.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void clearAllHistory() {
		if (historyItems != null) {
			// The current rows are passed to insertHistoryItems before the adapter is emptied.
			TransferItemManager.getInstance().insertHistoryItems(historyItems);
			adapter.clearItems();
		}
		updateEmptyView();
	}

	public ArrayList<HistoryTransferItem> toHistoryItems(ArrayList<TransferItem> items) {
		String date = "";
		ArrayList<HistoryTransferItem> historyTransferItems = new ArrayList<>();

		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				TransferItem item = items.get(i);
				// A record with no date gets the current time, and that change is saved so the
				// record keeps the same day on later loads.
				if (TextUtils.isEmpty(item.getDate())) {
					item.setDate(DateUtils.getCurrentDateTime());

					TransferItemManager.getInstance().updateUnlessDeleted(item);
				}
				// The minute-precision date is cut down to a year-month-day label, and rows are
				// grouped by that label.
				String temp = DateUtils.formatDate(DateUtils.parseMinute(item.getDate()), "yyyy年MM月dd日");
				// Items must arrive sorted by date for grouping to work. For example, two items on
				// day A and one on day B give five rows: header A, A1, A2, header B, B1. Header
				// rows also carry their item, but only rows with an empty date are treated as item
				// rows in onItemClick.
				if (!date.equals(temp)) {
					HistoryTransferItem historyTransferItem = new HistoryTransferItem();
					historyTransferItem.setDate(temp);

					historyTransferItem.setItem(item);
					historyTransferItems.add(historyTransferItem);

					HistoryTransferItem historyTransferItem1 = new HistoryTransferItem();
					historyTransferItem1.setDate("");
					historyTransferItem1.setItem(item);
					historyTransferItems.add(historyTransferItem1);
					date = temp;
				} else {
					HistoryTransferItem historyTransferItem = new HistoryTransferItem();
					historyTransferItem.setDate("");
					historyTransferItem.setItem(item);
					historyTransferItems.add(historyTransferItem);
				}


			}
		}

		return historyTransferItems;
	}


	public void confirmClearHistory() {
		// Nothing to clear, so no dialog is shown.
		if (historyItems == null || historyItems.size() == 0) {
			return;
		}
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
		final Dialog confrimDialog = new Dialog(getActivity(), R.style.my_dialog);
		confrimDialog.setContentView(v);
		TextView cancel = (TextView) v.findViewById(R.id.dialog_cancel_tv);
		TextView ok = (TextView) v.findViewById(R.id.dialog_ok_tv);
		TextView title = (TextView) v.findViewById(R.id.dialog_title);
		title.setText("确定清空全部历史记录？");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confrimDialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearAllHistory();
				confrimDialog.dismiss();
			}
		});
		confrimDialog.show();
	}

	/**
	 * Unlike reloadData, the three load methods query and build rows on the calling thread and
	 * refresh the adapter directly.
	 */
	public void loadUploading() {

		showMessage("努力加载中");

		hideEmptyView();
		historyItems.clear();

		// Source is getCompletedItems.
		transferItems = (ArrayList<TransferItem>) TransferItemManager.getInstance().getCompletedItems();
		historyItems.addAll(toHistoryItems(transferItems));
		adapter.notifyDataSetChanged();
		updateEmptyView();
		hideMessage();
	}

	public void loadUploaded() {
		showMessage("努力加载中");
		hideEmptyView();
		historyItems.clear();

		// Source is getUploadCompleted.
		transferItems = (ArrayList<TransferItem>) TransferItemManager.getInstance().getUploadCompleted();
		historyItems.addAll(toHistoryItems(transferItems));

		adapter.notifyDataSetChanged();
		updateEmptyView();
		hideMessage();

	}

	public void loadFailed() {
		showMessage("努力加载中");
		hideEmptyView();
		historyItems.clear();

		// Source is getDownloadCompleted.
		transferItems = (ArrayList<TransferItem>) TransferItemManager.getInstance().getDownloadCompleted();

		historyItems.addAll(toHistoryItems(transferItems));


		adapter.notifyDataSetChanged();
		updateEmptyView();
		hideMessage();

	}

	public void reloadData() {
		showLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database query and row building run off the main thread; only the finished
				// rows go back through the handler.
				ArrayList<TransferItem> items = (ArrayList<TransferItem>) TransferItemManager.getInstance().getCompletedItems();
				postMessage(1, toHistoryItems(items));
			}
		}).start();

	}

	/**
	 * Replaces the rows in place so the adapter's list reference stays valid.
	 */
	public void showHistory(ArrayList<HistoryTransferItem> itemHistory) {
		hideLoading();
		historyItems.clear();
		historyItems.addAll(itemHistory);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		updateEmptyView();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The container's context is stored in the inherited context field, which the dialogs and
		// adapter later use.
		context = container.getContext();

		View v = LayoutInflater.from(context).inflate(R.layout.fragment_uploading, null);

		refreshLayout=(PullToRefreshLayout)v.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(this);

		listView = (PullableListView) v.findViewById(R.id.uploading_listView);

		emptyView = v.findViewById(R.id.empty_view);
		TextView tvError=(TextView)v.findViewById(R.id.empty_error_text);
		tvError.setText(getString(R.string.empty_content_info));

		listView.setEnablePullUp(false);
		listView.setEnablePullDown(false);


		// The adapter is bound to historyItems itself, so later changes need only
		// notifyDataSetChanged.
		adapter = new HistoryTransferAdapter(container.getContext(), historyItems);
		updateEmptyView();
		adapter.setTransferListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The load is asynchronous, so the list stays empty until the handler delivers message 1.
		reloadData();
		fileOpener = new FileBrowseTools(getActivity());
		remoteDeleter = new DeletePresenter(this);
		return v;
	}

	@Override
	public void onDestroy() {
		transferItems.clear();
		historyItems.clear();
		if (handler != null) {
			// Drops a pending message 1 so showHistory does not run after the fragment is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads each time the fragment is shown again, so records changed elsewhere are picked
		// up.
		if (!hidden) {
			reloadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Header rows have a non-empty date and are skipped, so only item rows open anything.
		if (historyItems != null && TextUtils.isEmpty(historyItems.get(position).getDate())) {
			TransferItem info = historyItems.get(position).getItem();
			if (TextUtils.isEmpty(info.getMime())) {
				return;
			}

			FileItem fileItem = new FileItem();
			fileItem.setName(info.getName());
			fileItem.setKey(info.getKey());
			try {
				// If the date cannot be parsed, ctime is left unset and the file still opens.
				fileItem.setCtime(DateUtils.parseMinute(info.getDate()));
			} catch (Exception e) {
			}
			fileItem.setMime(info.getMime());
			fileItem.setSize(info.getSize());

			// Images go to the photo pager with the local path; all other types are opened by
			// fileOpener from the local path.
			if (info.getMime().contains("image/")) {

				openPhotoPreview(fileItem, info.getLocalpath());
			} else {
				if (info.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
					fileOpener.browseFile(info.getLocalpath(), fileItem);
				} else {
					fileOpener.browseFile(info.getLocalpath(), fileItem);
				}
			}
		}
	}

	public void openPhotoPreview(FileItem info, String cachekey) {
		ArrayList<String> list = new ArrayList<>();
		list.add(cachekey);
		PhotoInfoBean photoInfoBean = null;

		try {
			// If the size does not parse as a number, photoInfoBean stays null and the pager is
			// built without file details.
			photoInfoBean = new PhotoInfoBean(info.getName(), FileUtil.formatSize(Long.valueOf(info.getSize())), info.getMime(), "");
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		// Shows only the one image given, starting at index 0, with saving turned off.
		new PhotoPagerConfig.Builder(getActivity())
				.setBigImageUrls(list)
				.setSavaImage(false)
				.setPhotoInfoBean(photoInfoBean)
				.setPosition(0)
				.build();

	}
}

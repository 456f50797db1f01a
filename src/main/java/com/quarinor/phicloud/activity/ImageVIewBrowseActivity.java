/*
 * Shows a list of cloud or local photos as swipeable full-screen blurred pages, and offers
 * download, share, delete and detail actions on the photo in view. onCreate finds the pager and
 * then calls readIntentExtras, which reads the list and folder path and builds the pager through
 * initPager. It then calls setupTitleBar, which depends on hasFolderPath. fileItems and imageUrls
 * are parallel lists shared with the adapter and kept aligned by index. currentIndex, updated
 * while scrolling, picks the item every action works on. Deletions and closing are reported to
 * other screens by broadcasts.
 */
package com.quarinor.phicloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.PhotoOperateAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.DownloadUrlBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.ImageOperateBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.view.DeleteView;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.browse.WeChatShare;
import com.quarinor.phicloud.observer.FileOperationListener;
import com.quarinor.phicloud.observer.IntResultListener;
import com.quarinor.phicloud.presenter.DeletePresenter;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.ActionDialog;
import com.quarinor.phicloud.view.BlurBigImageView;
import com.quarinor.phicloud.view.FullWidthPopup;
import com.quarinor.phicloud.view.PhotoViewPager;

import java.util.ArrayList;

import okhttp3.Request;

public class ImageVIewBrowseActivity extends BaseActivity implements
			View.OnClickListener, AdapterView.OnItemClickListener, FileOperationListener,
			DeleteView {
	private FullWidthPopup operatePopup;
	private FullWidthPopup infoPopup;
	private Context context;

	private PhotoViewPager photoViewPager;
	private PhotoPagerAdapter pagerAdapter;
	private View operateView;
	private View infoView;

    private DeletePresenter fileOperationPresenter;
    private ActionDialog shareDialog;
	/**
	 * Paired with progressColors and indexed through resolveColorIndex to colour a page's progress
	 * bar and its background.
	 */
	int progressBgColors[] = {
		Color.parseColor("#E29C45"), Color.BLACK,
		Color.BLACK, Color.parseColor("#E29C45")};
	int progressColors[] = {Color.WHITE, Color.parseColor("#789262"),
		Color.parseColor("#7BCFA6"), Color.parseColor("#519A73")};
	int colorIndex = 0;
	/**
	 * Entry i here matches entry i of imageUrls, and both are removed together on delete.
	 */
	private ArrayList<FileItem> fileItems = new ArrayList<>();
	private ArrayList<String> imageUrls = new ArrayList<>();
	/**
	 * Index into fileItems of the photo in view, read by every popup action and by the close and
	 * delete broadcasts.
	 */
	private int currentIndex = 0;
	private ArrayList<ImageOperateBean> operateItems = new ArrayList<>();
	private String folderPath;
	private int startPosition;
	/**
	 * False when the intent has no folder path; the title bar then hides both buttons, so no
	 * action popup can be opened.
	 */
	private boolean hasFolderPath = true;

	/**
	 * Builds one BlurBigImageView per page. The page is filled either from a known URL or from a
	 * download address fetched from the server. It holds the same imageUrls list object as the
	 * activity, so removals there change getCount.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {
		/**
		 * Views instantiated and not yet destroyed, so late server callbacks can tell if their
		 * page still exists.
		 */
		private ArrayList<View> attachedViews = new ArrayList<>();
		private ArrayList<String> imageUrls;
		private boolean reuseEnabled = true;

		private PhotoPagerAdapter(ArrayList<String> imageUrls){
			this.imageUrls = imageUrls;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Log.i("fcr", "instantiateItem position:::" + position);
			
			// The modulo keeps the index in range: with 5 items, position 7 reads item 2.
			if (fileItems.get(position%fileItems.size()).getThumbnail() == null
					|| fileItems.get(position%fileItems.size()).getThumbnail()
							.equals("")) {
                // A missing thumbnail is replaced by a fixed placeholder URL, so loadPageImage
                // always has a thumbnail to blur.
                fileItems.get(position % fileItems.size()).setThumbnail("http://img5.imgtn.bdimg.com/it/u=4267222417,1017407570&fm=200&gp=0.jpg");
            }
            View currentView = new BlurBigImageView(context);
            final View viewPagerItem0 = currentView;

            final String imageUrl = imageUrls.get(position % imageUrls.size());
            // The position tag lets onViewOriginalImageClick find which item a tapped page shows.
            viewPagerItem0.setTag(Integer.valueOf(position));

            ViewGroup parent = (ViewGroup)viewPagerItem0.getParent();
            if(parent != null) {
                Log.e("zb", "remove view!!!!");
                ((BlurBigImageView) viewPagerItem0).clearImage();
                parent.removeView(viewPagerItem0);
            }

            // With a URL the page is filled and attached at once. Without one it is attached only
            // after the download address arrives.
            if(imageUrl != null && !imageUrl.equals("")) {
                loadPageImage(position, viewPagerItem0, imageUrl);
                container.addView(viewPagerItem0);
            } else {
                loadItemView(position, viewPagerItem0, container);
            }

            attachedViews.add(viewPagerItem0);
            return viewPagerItem0;
        }

        /**
         * Asks the server for a download address and shows it in itemView. A non-null container
         * means the view is a new page to attach and its URL is stored in imageUrls. A null
         * container, used from onViewOriginalImageClick, only reloads the existing view. The item
         * is read by position without the modulo.
         */
        private void loadItemView(final int position, final View itemView, final ViewGroup container){
            FileItem fileItem = fileItems.get(position);
            String downloadPath = folderPath + "/" + fileItem.getName();
            ApiManager.getInstance().getDownloadAddress(fileItem.getKey(), downloadPath,
                            null, new JsonCallback(new ResponseCallback() {
                                @Override
                                public void onSuccess(String url, MetadataBean metadata,
                                                String message) {
                                    if (url == null) {
                                        ToastUtils.showShortToastText(("查看图片失败"));
                                        return;
                                    }
                                    Log.e("zb", "get url view ok!!!" + position + "   " + currentIndex);
                                    // If destroyItem ran before the reply came, the view is no
                                    // longer tracked and is not attached.
                                    if (container != null && !attachedViews.contains(itemView)) {
                                        return;
                                    }
                                    // The callback's url argument is a JSON body that is parsed
                                    // here to get the real download URL.
                                    DownloadUrlBean bean = JsonUtils.fromJson(
                                            DownloadUrlBean.class, url);
                                    String withUrl = bean.getDownloadUrl();
                                    loadPageImage(position, itemView, withUrl);
                                    if(container != null) {
                                        imageUrls.set(position, withUrl);
                                        container.addView(itemView);
                                    }
                                }

                                @Override
                                public void onFailure(String response, MetadataBean metadata,
                                                String message) {
                                    ToastUtils.showShortToastText(("查看图片错误"));
                                }

                                @Override
                                public void onBefore(Request request, int id) {

                                }
                            }));
        }

		@Override
		public int getItemPosition(Object object) {

			Log.i("fcr", "currentPostion:::" + currentIndex + "\n objectTag" + ((View) object).getTag());
			// Always rebuild pages so that removed items disappear
            return POSITION_NONE;
		}

        /**
         * Called from onDestroy to clear the images of every page still alive.
         */
        public void releaseViews(){
            for(int i = 0; i < attachedViews.size(); ++i) {
                ((BlurBigImageView)attachedViews.get(i)).clearImage();
            }
            attachedViews.clear();
            System.gc();
        }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.i("fcr", "destroyItem position:::" + position);
			((BlurBigImageView) object).clearImage();
            attachedViews.remove((View)object);
			container.removeView((View) object);
            System.gc();
		}

		@Override
		public int getCount() {
			return imageUrls == null ? 0 : imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Uses the item's thumbnail as the blurred preview and imageUrl as the full image.
	 */
	private void loadPageImage(int position, View attachedView, String imageUrl){
		BlurBigImageView mBlurImageView = (BlurBigImageView) attachedView;
		String thumbluruUrl = fileItems.get(position%fileItems.size()).getThumbnail();
		this.loadBlurImage(imageUrl,thumbluruUrl, mBlurImageView);
	}

	/**
	 * Fills the detail popup with the current item's name, formatted size, MIME type and formatted
	 * creation time. It also wires its cancel button to onClick.
	 */
	private void bindFileInfo(View view){
		TextView photoName = (TextView) view.findViewById(R.id.photo_name);
		TextView photoSize = (TextView) view.findViewById(R.id.photo_size);
		TextView photoMime = (TextView) view.findViewById(R.id.photo_mime);
		TextView photoCTime = (TextView) view.findViewById(R.id.photo_ctime);
		TextView cancelBtn = (TextView) view.findViewById(R.id.cancel_btn);
		photoName.setText(fileItems.get(currentIndex).getName());
		photoSize.setText(FileUtil.formatSize(Long.valueOf(fileItems
						.get(currentIndex).getSize())));
		photoMime.setText(fileItems.get(currentIndex).getMime());
		photoCTime.setText(DateUtils.formatMinute(fileItems.get(currentIndex)
											.getCtime()));
		cancelBtn.setOnClickListener(this);
	}
	
	/**
	 * Fetches a download link for items with no stored image URL. It then shares it with the same
	 * result codes as showShareChoice: 6 passes 0 and 7 passes 1 to WeChatShare, and any other
	 * code does nothing.
	 */
	private void shareFileLink(FileItem item,final int index){
		String downloadPath = folderPath + "/" + item.getName();
		ApiManager.getInstance().getDownloadAddress(item.getKey(), downloadPath,
				null, new JsonCallback(new ResponseCallback() {
					@Override
					public void onSuccess(String url, MetadataBean metadata,
							String message) {
						if (url == null) {
                            ToastUtils.showShortToastText("分享失败");
							return;
						}
						DownloadUrlBean bean = JsonUtils.fromJson(
								DownloadUrlBean.class, url);
						String shareFileUrl = bean.getDownloadUrl();
						Log.i("fcr", "shareFileUrl::" + shareFileUrl);
						switch (index) {
						case 6:
							WeChatShare.getInstance().share(
									ImageVIewBrowseActivity.this, shareFileUrl, 0);
							break;
						case 7:
							WeChatShare.getInstance().share(
									ImageVIewBrowseActivity.this, shareFileUrl, 1);
							break;
						default:
							break;
						}

					}

					@Override
					public void onFailure(String response, MetadataBean metadata,
							String message) {
                        ToastUtils.showShortToastText("分享失败");
					}

					@Override
					public void onBefore(Request request, int id) {

					}
				}));

	}

	private void loadBlurImage(String imageUrl, String thumImageUrl,
			BlurBigImageView mBlurImageView) {
		// Blur strength and progress colours are set before the URLs, so the view is configured
		// when loading starts.
		mBlurImageView.setBlurFactor(8);
		mBlurImageView.setProgressBarBgColor(progressBgColors[resolveColorIndex()]);
		mBlurImageView.setProgressBarColor(progressColors[resolveColorIndex()]);
		// Registers this activity so a tap to view the original reaches onViewOriginalImageClick.
		mBlurImageView.setViewOriginalImageListener(this);

        if(thumImageUrl == null || thumImageUrl.equals("")){
            thumImageUrl = "http://img5.imgtn.bdimg.com/it/u=4267222417,1017407570&fm=200&gp=0.jpg";
        }
        mBlurImageView.setImageUrls(thumImageUrl, imageUrl);
	}

	/**
	 * Reads the start position, item list and folder path from the intent, then builds the pager.
	 * photoViewPager must already be found before this runs.
	 */
	private void readIntentExtras() {
		startPosition = getIntent().getIntExtra("position", 0);
		currentIndex = startPosition;
		Log.i("ttt", "firstPosition:::" + startPosition);

        if (getIntent().hasExtra("datas"))
            fileItems = (ArrayList<FileItem>) getIntent()
                    .getSerializableExtra("datas");

		if (getIntent().hasExtra("folderpath"))
			folderPath = getIntent().getStringExtra("folderpath");

		// A null or empty folder path marks local browsing. This flag is read by setupTitleBar.
		if (folderPath == null || folderPath.equals("")) {
			hasFolderPath = false;
		}
		initPager();

	}

    /**
     * Sets the title bar from hasFolderPath and builds both popups once. Building the operate
     * popup also fills operateItems.
     */
    private void setupTitleBar(){
        titleBar.setBackgroundResource(R.color.black);
        if(hasFolderPath){
            titleBar.setLeftImag(R.mipmap.back);
            titleBar.rightImage.setVisibility(View.VISIBLE);
            titleBar.setRightImag(R.mipmap.icon_title_right);
            titleBar.rightImage.setOnClickListener(this);
            titleBar.leftImage.setOnClickListener(this);
        }else {
            titleBar.leftImage.setVisibility(View.GONE);
            titleBar.rightImage.setVisibility(View.GONE);
        }

        operateView = createOperatePopup();
        operatePopup = new FullWidthPopup(this, operateView);
        infoView = createInfoPopup();
        infoPopup = new FullWidthPopup(this, infoView);
    }

    private void buildImageUrls(){
        for (int i = 0; i < fileItems.size(); i++) {
            String imageUrl;
            if (!fileItems.get(i).getThumbnail_big().startsWith("file://")) {
                imageUrl = new String(
                        "file://" + fileItems.get(i).getThumbnail_big());
            } else {
                imageUrl = new String(fileItems.get(i).getThumbnail_big());
            }
            imageUrls.add(imageUrl);
        }
        if (pagerAdapter == null)
            pagerAdapter = new PhotoPagerAdapter(imageUrls);
        photoViewPager.setAdapter(pagerAdapter);
        photoViewPager.setCurrentItem(startPosition);
    }

	/**
	 * With no folder path the local URL form is used. Otherwise each item's big-thumbnail value is
	 * used as is, and an empty one makes the adapter fetch a download address.
	 */
	private void initPager() {
        if (folderPath == null || folderPath.equals("")) {
            Log.i("fcr", "folderPath 为null");
            buildImageUrls();
            return;
        }
        buildUrlsFromItems();

        if (pagerAdapter == null)
            pagerAdapter = new PhotoPagerAdapter(imageUrls);
        photoViewPager.setAdapter(pagerAdapter);
        photoViewPager.setCurrentItem(startPosition);
	}

	/**
	 * Operate list entries are tagged "0" to "3"; onItemClick switches on these tags, reached
	 * through the clicked list position.
	 */
	private View createOperatePopup() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View pop_view = inflater.inflate(
				R.layout.pop_window_bottom_photoview, null);
		ListView listView = (ListView) pop_view
				.findViewById(R.id.pop_bottom_photoview);
		TextView cancelBtn = (TextView) pop_view.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
		operateItems.add(new ImageOperateBean("0", "下载到手机"));
        operateItems.add(new ImageOperateBean("1", "分享"));
        operateItems.add(new ImageOperateBean("2", "删除"));
        operateItems.add(new ImageOperateBean("3", "详情"));
		PhotoOperateAdapter photoOperateAdapter = new PhotoOperateAdapter(
				context, operateItems);
		listView.setAdapter(photoOperateAdapter);
		listView.setOnItemClickListener(this);
		return pop_view;

	}

	private View createInfoPopup() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.pop_window_bottom_photoview_info,
				null);

	}

	/**
	 * Broadcasts "image_closed" with the key of the photo in view. If currentIndex is past the
	 * end, the last item is used, e.g. index 4 with 4 items sends item 3's key.
	 */
	private void sendClosedBroadcast() {
		// Nothing to scroll back to once every image here has been deleted.
		if (folderPath == null || folderPath.equals("") || fileItems.isEmpty())
			return;
		Intent closeIntent = new Intent();
		closeIntent.setAction("image_closed");
		if (currentIndex >= fileItems.size())
			closeIntent.putExtra("file_key",
					fileItems.get(fileItems.size() - 1).getKey());
		else
			closeIntent.putExtra("file_key", fileItems.get(currentIndex)
					.getKey());
		sendBroadcast(closeIntent);
	}

	/**
	 * Opens the share dialog. Items with no big-thumbnail URL go through shareFileLink first.
	 * Otherwise result 6 shares with mode 0 and 7 with mode 1.
	 */
	public void showShareChoice(final FileItem item) {

		shareDialog = new ActionDialog(context,
				ActionDialog.STYLE_SHARE);
		shareDialog.show();
		shareDialog.setResultListener(new IntResultListener() {
			@Override
			public void onIntResult(int result) {
				// The dialog is closed before sharing starts, for every result.
				shareDialog.dismiss();
				if (TextUtils.isEmpty(item.getThumbnail_big())) {
					Log.i("fcr", "获取分享原图地址");
					ImageVIewBrowseActivity.this.shareFileLink(item, result);
					return;
				}
				switch (result) {
				case 6:
					WeChatShare.getInstance().share(
							ImageVIewBrowseActivity.this, item.getThumbnail_big(),
							0);
					break;
				case 7:
					WeChatShare.getInstance().share(
							ImageVIewBrowseActivity.this, item.getThumbnail_big(),
							1);
					break;
				default:
					break;
				}

			}
		});
	}

	@Override
	public void onProgress(String operation) {
		// This dialog is dismissed in onFilesDeleted or onDeleteFailed.
		showLoading();
	}

    @Override
    public void onFilesDeleted(ArrayList<MoveFileBean> data, String source, String target, String tag) {
        // The broadcast is built before the removal below, because removing shifts which item
        // currentIndex points at.
        Intent deleteIntent = new Intent();
        deleteIntent.setAction("image_delete");
        deleteIntent.putExtra("file_key",
                fileItems.get(currentIndex).getKey());
        deleteIntent.putExtra("key",
                fileItems.get(currentIndex).getParentkey());
        sendBroadcast(deleteIntent);
        // Removing at the same index from both lists keeps them aligned. notifyDataSetChanged then
        // rebuilds every page because getItemPosition returns POSITION_NONE.
        imageUrls.remove(currentIndex);
        fileItems.remove(currentIndex);
        pagerAdapter.notifyDataSetChanged();
        hideLoading();
        ToastUtils.showShortToastText("删除成功");
    }

    @Override
    public void onDeleteFailed(String reason) {
        ToastUtils.showShortToastText(reason);
        hideLoading();
    }

    /**
     * Returns 0 in both branches, so the first entry of each colour array is used. When colorIndex
     * is above 3 it is also lowered by 4.
     */
    int resolveColorIndex() {
		if (colorIndex>3 ) {
			colorIndex-=4;	
			return 0;
		}else {
			return 0;	
		}
	}

	/**
	 * Appends each item's big-thumbnail value unchanged, null or empty included, which the adapter
	 * treats as needing a server lookup.
	 */
	public void buildUrlsFromItems(){
		for (int i = 0; i < fileItems.size(); i++) {
			String imageUrl = new String();
            imageUrl = fileItems.get(i).getThumbnail_big();
			imageUrls.add(imageUrl);
		}
	}

	@Override
	public void onBackPressed() {
		// Tells listeners the last photo shown before the activity closes.
		sendClosedBroadcast();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_right_img) {
			// Both popups are anchored at the bottom of the root layout.
			operatePopup.showAtLocation((View) findViewById(R.id.ll),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (id == R.id.cancel_btn) {
			if (operatePopup != null)
				infoPopup.dismiss();
			if (operatePopup != null)
				operatePopup.dismiss();
		} else if (id == R.id.title_left_img) {
			sendClosedBroadcast();
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_image_browse);
		photoViewPager = ((PhotoViewPager) findViewById(R.id.full_blur_image_viewpager));
		// Keeps one page on each side of the current one alive.
		photoViewPager.setOffscreenPageLimit(1);

		fileOperationPresenter = new DeletePresenter(this);

		readIntentExtras();
        setupTitleBar();
		// Returning false lets touches continue to the pager's own swipe handling.
		photoViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});
		photoViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {

					}

					@Override
					public void onPageScrolled(int position,
											   float positionOffset, int positionOffsetPixels) {
						// currentIndex follows the position reported on each scroll frame, not
						// onPageSelected, and every action reads it.
						currentIndex = position;
					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
	}

    @Override
    protected void onDestroy() {
        if(pagerAdapter != null){
            pagerAdapter.releaseViews();
        }
        super.onDestroy();
        System.gc();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The clicked position maps directly into operateItems, whose tags choose the action.
		ImageOperateBean operateBean = operateItems.get(position);
		operatePopup.dismiss();
		if (fileItems.isEmpty()) {
			return;
		}
		switch (operateBean.getTag()) {
		case "0": {
			// Downloading needs a folder path to build the target path, so it is skipped when
			// browsing local images.
			if(folderPath != null && !TextUtils.isEmpty(folderPath)){
				FileItem fi = fileItems.get(currentIndex);
				String downloadPath = folderPath + "/" + fi.getName();
				Log.i("download", "downloadPath----" + downloadPath);
				ToastUtils.showShortToastText("已加入下载列表");
				TransferManager.getInstance(this).addDownloadTask(downloadPath, fi.getKey(), fi.getSize(), fi.getThumbnail(), fi.getMime());
				TransferManager.getInstance(this).startDownloadQueue();
			}
		}
			break;
		case "1": {
			showShareChoice(fileItems.get(currentIndex));
		}
			break;
		case "2": {
			// For the folder value "default", the item's own path is used instead of folderPath.
			// The result arrives in onFilesDeleted or onDeleteFailed.
			String itemPath = folderPath.equals("default") ? fileItems.get(
                    currentIndex).getPath() : folderPath;
            ArrayList<MoveFileBean> arrayList = new ArrayList<>();
            arrayList.add(new MoveFileBean(fileItems.get(currentIndex).getKey()));
            fileOperationPresenter.deleteFiles(fileItems.get(currentIndex).getParentkey(),
                    itemPath, "1",arrayList);
			break;
		}
		case "3": {
			operatePopup.dismiss();
			infoPopup.showAtLocation((View) findViewById(R.id.ll),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			bindFileInfo(infoView);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes a share dialog still open when the user returns from sharing.
		if (WeChatShare.dialog != null && WeChatShare.dialog.isShowing()) {
			WeChatShare.dialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onViewOriginalImageClick(View view) {
        if(this.pagerAdapter != null) {
            // Reloads only this view from a fresh download address. A null container keeps it from
            // being attached again.
            this.pagerAdapter.loadItemView(((Integer) view.getTag()).intValue(), view, null);
        }
	}
	
}

/*
 * Shows a remote image in two stages inside a zoomable PhotoView. A first image is fetched and
 * shown blurred, then the full image loads into the same view with a circular progress indicator
 * on top. setImageUrls starts that chain through originLoadListener. blurLoadListener serves
 * setBlurImageByUrl, which shows only the blurred stage. Construction configures the shared
 * Universal Image Loader singleton, then builds the three child views, then the display options. A
 * bottom button hides itself on click and forwards the click to an external listener.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.observer.FileOperationListener;
import com.wingjay.blurimageviewlib.FastBlurUtil;
import com.wingjay.blurimageviewlib.LoadingCircleProgressView;

import uk.co.senab.photoview.PhotoView;

public class BlurBigImageView extends RelativeLayout {

  private String blurUrl;
  private String originUrl;
  private PhotoView photoView;
  private LoadingCircleProgressView progressView;
  private Button originalButton;
  private ImageLoader imageLoader;
  private DisplayImageOptions displayOptions;
  private FileOperationListener originalImageListener;
  private Context context;

  /**
   * Passed to FastBlurUtil.doBlur as its blur-strength argument. setBlurFactor rejects negatives,
   * and zero is accepted.
   */
  private int blurFactor = 8;
  /**
   * Translucent light grey, used both for the initial placeholder and as the fail drawable's
   * background.
   */
  private int placeholderColor = Color.parseColor("#66CCCCCC");

  private Drawable defaultDrawable = new ColorDrawable(placeholderColor);
  /**
   * Fallback shown when a load fails or returns no bitmap. It fills the canvas and centres the
   * text horizontally. Requests to change alpha or the color filter are ignored.
   */
  private Drawable failDrawable = new Drawable() {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas) {
      canvas.drawColor(placeholderColor);
      String text = "load failure";
      float tx = (canvas.getWidth() - paint.measureText(text)) / 2;
      // Moves the origin to where the centred text starts and to half the height, so the baseline
      // sits at the vertical middle. For a 600-pixel canvas and 200-pixel text, tx is 200.
      canvas.translate(tx, canvas.getHeight() / 2);
      paint.setColor(Color.DKGRAY);
      paint.setTextSize(30);
      canvas.drawText(text, 0, text.length(), paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
      return PixelFormat.UNKNOWN;
    }
  };

  /**
   * When false, byte-level progress from the full-size load is ignored. The start, failure and
   * completion callbacks still update the indicator.
   */
  private boolean progressEnabled = true;

  /**
   * Used by setBlurImageByUrl. The loaded bitmap is blurred and shown, and no full-size load
   * follows.
   */
  private SimpleImageLoadingListener blurLoadListener = new SimpleImageLoadingListener() {

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
      if (loadedImage == null) {
        photoView.setImageDrawable(failDrawable);
      } else {
        photoView.setImageBitmap(blurBitmap(loadedImage));
      }
    }

    @Override
    public void onLoadingFailed(String uri, View view, FailReason failReason) {
      photoView.setImageDrawable(failDrawable);
    }
  };

  /**
   * Used by setImageUrls. It shows the blurred first image, then starts the full-size display into
   * the same PhotoView, which replaces the blurred bitmap when it arrives.
   */
  private SimpleImageLoadingListener originLoadListener = new SimpleImageLoadingListener() {
    @Override
    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
      if (loadedImage == null) {
        photoView.setImageDrawable(failDrawable);
      } else {
        photoView.setImageBitmap(blurBitmap(loadedImage));
        imageLoader.displayImage(originUrl, photoView, displayOptions, new ImageLoadingListener() {
          @Override
          public void onLoadingStarted(String imageUri, View view) {
            // A ratio of 5/100 shows the indicator at 5% before any bytes arrive.
            updateProgress(5, 100);
          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            updateProgress(5, 100);
            Log.e("Image Load error", "cannot load Big image, please check url or network status");
          }

          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Passing equal values makes updateProgress hide the indicator.
            updateProgress(100, 100);
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {
            Log.w("Image Load cancel", "the image loading process is cancelled");
            updateProgress(100, 100);
          }

        }, new ImageLoadingProgressListener() {
          @Override
          public void onProgressUpdate(String imageUri, View view, int current, int total) {
            if (progressEnabled) {
              updateProgress(current, total);
            }
          }
        });
      }
    }

    @Override
    public void onLoadingFailed(String uri, View view, FailReason failReason) {
      photoView.setImageDrawable(failDrawable);
      Log.e("Image Load error", "cannot load Small image, please check url or network status");
    }
  };

  public BlurBigImageView(Context context) {
    this(context, null);
  }

  public BlurBigImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BlurBigImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Keeps the application context instead of the caller's, so the child views and the loader
    // configuration hold no activity.
    this.context = context.getApplicationContext();
    initImageLoader();
  }

  private Bitmap blurBitmap(Bitmap loadedImage) {
    Bitmap result = null;
    try {
      // A bitmap with a known config is first copied as mutable (the second copy argument is
      // true). A bitmap whose config is null is passed on as loaded.
      if(loadedImage.getConfig() != null)
        loadedImage = loadedImage.copy(loadedImage.getConfig(),true);
      // Any exception leaves result null. Callers then pass null to setImageBitmap, which clears
      // the view.
      result = FastBlurUtil.doBlur(loadedImage, getBlurFactor(), true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  private void updateProgress(int current, int total) {
    // Values below total show the indicator at ratio current/total, so 30 of 120 gives 0.25.
    // Anything at or above total hides it, so 0 of 0 hides it without dividing.
    if (current < total) {
      if (progressView.getVisibility() == GONE) {
        progressView.setVisibility(VISIBLE);
      }
      progressView.setCurrentProgressRatio((float) current / total);
    } else {
      progressView.setVisibility(GONE);
    }
  }

  private void initImageLoader() {
    // This runs on every construction, but ImageLoader.init on an already-initialized singleton
    // keeps the first configuration and only logs a warning.
    initImageLoaderConfig();
    imageLoader = ImageLoader.getInstance();
    initViews();
    initDisplayOptions();
  }

  private void initImageLoaderConfig() {
    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
    // Loader threads run at priority 3, below the normal thread priority of 5.
    builder.threadPriority(3);
    builder.denyCacheImageMultipleSizesInMemory();
    builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
    // The disk cache is capped at 200 * 1024 * 1024 = 209,715,200 bytes.
    builder.diskCacheSize(200 * 1024 * 1024);
    // LIFO makes the most recently requested image load first.
    builder.tasksProcessingOrder(QueueProcessingType.LIFO);
    builder.writeDebugLogs();
    ImageLoader.getInstance().init(builder.build());
  }

  private void initDisplayOptions() {
    // Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
    // pixel and has no alpha channel.
    displayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
  }

  private void initViews() {
    photoView = new PhotoView(context);
    // -1 is MATCH_PARENT in both dimensions, so the photo fills the layout.
    photoView.setLayoutParams(new LayoutParams(-1, -1));
    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    photoView.setImageDrawable(defaultDrawable);
    progressView = new LoadingCircleProgressView(context);
    // -2 is WRAP_CONTENT. The indicator is centred and stays hidden until updateProgress shows it.
    LayoutParams progressLayoutParams = new LayoutParams(-2, -2);
    progressLayoutParams.addRule(CENTER_IN_PARENT);
    progressView.setLayoutParams(progressLayoutParams);
    progressView.setVisibility(GONE);
    originalButton = new Button(context);
    originalButton.setText(R.string.view_original_image);
    originalButton.setPadding(15, 0, 15, 0);
    // The button gets wrap-content width and a fixed 80-pixel height. The rules added below change
    // this same params object, which is set back at the end so the layout picks them up.
    originalButton.setLayoutParams(new LayoutParams(-2, 80));
    LayoutParams btnLayoutParams = (LayoutParams) originalButton.getLayoutParams();
    btnLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
    btnLayoutParams.addRule(CENTER_HORIZONTAL);
    // 0x50000000 is black at alpha 0x50 (80 of 255), about 31% opaque.
    originalButton.setBackgroundColor(0x50000000);
    originalButton.setTextColor(Color.WHITE);
    originalButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        originalButton.setVisibility(INVISIBLE);
        if (originalImageListener != null) {
          originalImageListener.onViewOriginalImageClick(BlurBigImageView.this);
        }
      }
    });
    originalButton.setLayoutParams(btnLayoutParams);
    // Children are added in this order, so the button draws above the indicator and the indicator
    // draws above the photo.
    addView(photoView);
    addView(progressView);
    addView(originalButton);
  }

  private int getBlurFactor() {
    return blurFactor;
  }

  public void cancelLoad() {
    imageLoader.cancelDisplayTask(photoView);
  }

  /**
   * 设置加载url对应的image
   *
   * @param blurUrl 模糊url，请将图片处理的参数带上
   * @param originUrl 原图url
   */
  public void setImageUrls(String blurUrl, String originUrl) {
    this.blurUrl = blurUrl;
    this.originUrl = originUrl;
    // Cancels any display still bound to photoView from an earlier call before the new chain
    // starts.
    cancelLoad();
    // originLoadListener reads originUrl only when the first image arrives, so a later change to
    // originUrl affects which full image follows.
    imageLoader.loadImage(this.blurUrl, displayOptions, originLoadListener);
  }

  public void clearImage() {
    cancelLoad();
    photoView.setImageBitmap(null);
  }

  public void setBlurFactor(int blurFactor) {
    // Zero passes; only negative values are rejected.
    if (blurFactor < 0) {
      throw new IllegalArgumentException("blurFactor must not be less than 0");
    }
    this.blurFactor = blurFactor;
  }

  public void setBlurImageByRes(int drawableId) {
    // decodeResource returns null for a resource it cannot decode. blurBitmap then catches the
    // failure and returns null, and the view is cleared.
    Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
    Bitmap blurImageBitmap = blurBitmap(sourceBitmap);
    photoView.setImageBitmap(blurImageBitmap);
  }

  public void setBlurImageByUrl(String url) {
    this.blurUrl = url;
    cancelLoad();
    // Uses the loader's default options instead of displayOptions, so this load does not use the
    // caching and RGB_565 settings above.
    imageLoader.loadImage(url, blurLoadListener);
  }

  public void setDefaultDrawable(Drawable defaultDrawable) {
    // Only affects later uses. The placeholder already given to photoView in initViews is not
    // replaced.
    this.defaultDrawable = defaultDrawable;
  }

  public void setFailDrawable(Drawable failDrawable) {
    // The fail drawable is read when a failure callback runs, so a replacement applies to any
    // later failure.
    this.failDrawable = failDrawable;
  }

  public void setOriginImageByRes(int drawableId) {
    Bitmap originImageBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
    photoView.setImageBitmap(originImageBitmap);
  }

  public void setOriginImageByUrl(String url) {
    this.originUrl = url;
    // Displays straight into photoView with default options and no progress updates.
    imageLoader.displayImage(url, photoView);
  }

  public void setProgressBarBgColor(int bgColor) {
    progressView.setProgressBgColor(bgColor);
  }

  public void setProgressBarColor(int progressColor) {
    progressView.setProgressColor(progressColor);
  }

  /*set origin image listener*/

  public void setViewOriginalImageListener(FileOperationListener listener) {
    // Called from the original-image button's click, after the button hides itself. A null
    // listener disables the callback.
    this.originalImageListener = listener;
  }
}

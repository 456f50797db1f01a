/*
 * Builds a title bar by inflating one layout into itself and keeping references to the views of
 * its left, center and right slots. Each setter first shows one child view and then changes its
 * image, text, color or size. The view references are public, so callers can also reach the slot
 * layouts directly, for example to attach click handlers or to hide a view again, which no setter
 * does.
 */
package com.quarinor.phicloud.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;

/**
 * Description:自定义标题栏
 */
@SuppressLint("Recycle")
public class TitleBar extends FrameLayout {

  /**
   * All of these are filled by initViews during construction; a view whose id is missing from the
   * layout stays null, and its setters would then throw.
   */
  public RelativeLayout leftLayout;
  public ImageView leftImage;
  public TextView leftText;
  public RelativeLayout centerLayout;
  public ImageView centerImage;
  public TextView centerText;
  public RelativeLayout rightLayout;
  public ImageView rightImage, rightImage2;
  public TextView rightText, rightText2;

  /**
   * Only this constructor is shown; it inflates the layout at once, so every setter can be called
   * as soon as the bar exists.
   */
  public TitleBar(Context context) {
    super(context);
    initViews(context);
  }

  private void initViews(Context context) {
    // Passing this as the root attaches the inflated layout as a child of the bar and returns the
    // bar itself, so the lookups below search the bar's own tree.
    View view = LayoutInflater.from(context).inflate(R.layout.custom_title, this);
    leftLayout = view.findViewById(R.id.title_left);
    leftImage = view.findViewById(R.id.title_left_img);
    leftText = view.findViewById(R.id.title_left_text);
    centerLayout = view.findViewById(R.id.title_center);
    centerImage = view.findViewById(R.id.title_center_img);
    centerText = view.findViewById(R.id.title_center_text);
    rightLayout = view.findViewById(R.id.title_right);
    rightImage = view.findViewById(R.id.title_right_img);
    rightImage2 = view.findViewById(R.id.title_right_img2);
    rightText = view.findViewById(R.id.title_right_text);
    rightText2 = view.findViewById(R.id.title_right_text2);
  }

  /**
   * Each setter follows the same pattern: force the target view to VISIBLE if it is hidden or
   * gone, then apply the value, so setting content is enough to reveal a slot.
   */
  public void setCenterImag(Drawable b) {
    if (centerImage.getVisibility() != VISIBLE) {
      centerImage.setVisibility(VISIBLE);
    }
    centerImage.setImageDrawable(b);
  }

  /**
   * Same as the Drawable overload but takes a drawable resource id.
   */
  public void setCenterImag(int resId) {
    if (centerImage.getVisibility() != VISIBLE) {
      centerImage.setVisibility(VISIBLE);
    }
    centerImage.setImageResource(resId);
  }

  public void setCenterText(String s) {
    if (centerText.getVisibility() != VISIBLE) {
      centerText.setVisibility(VISIBLE);
    }
    centerText.setText(s);
  }

  /**
   * Making the text visible here means a color set before any text still reveals the empty text
   * view.
   */
  public void setCenterTextColor(int color) {
    if (centerText.getVisibility() != VISIBLE) {
      centerText.setVisibility(VISIBLE);
    }
    centerText.setTextColor(color);
  }

  /**
   * TextView.setTextSize(float) reads the value in scaled pixels, so 18 means 18sp, not 18 screen
   * pixels.
   */
  public void setCenterTextSize(float size) {
    if (centerText.getVisibility() != VISIBLE) {
      centerText.setVisibility(VISIBLE);
    }
    centerText.setTextSize(size);
  }

  public void setLeftImag(Drawable b) {
    if (leftImage.getVisibility() != VISIBLE) {
      leftImage.setVisibility(VISIBLE);
    }
    leftImage.setImageDrawable(b);
  }

  public void setLeftImag(int resId) {
    if (leftImage.getVisibility() != VISIBLE) {
      leftImage.setVisibility(VISIBLE);
    }
    leftImage.setImageResource(resId);
  }

  public void setLeftText(String s) {
    if (leftText.getVisibility() != VISIBLE) {
      leftText.setVisibility(VISIBLE);
    }
    leftText.setText(s);
  }

  public void setLeftTextColor(int color) {
    if (leftText.getVisibility() != VISIBLE) {
      leftText.setVisibility(VISIBLE);
    }
    leftText.setTextColor(color);
  }

  public void setRightImag(Drawable b) {
    if (rightImage.getVisibility() != VISIBLE) {
      rightImage.setVisibility(VISIBLE);
    }
    rightImage.setImageDrawable(b);
  }

  public void setRightImag(int resId) {
    if (rightImage.getVisibility() != VISIBLE) {
      rightImage.setVisibility(VISIBLE);
    }
    rightImage.setImageResource(resId);
  }

  /**
   * Targets the second right-hand image view; the first one is left as it is.
   */
  public void setRightImag2(Drawable b) {
    if (rightImage2.getVisibility() != VISIBLE) {
      rightImage2.setVisibility(VISIBLE);
    }
    rightImage2.setImageDrawable(b);
  }

  public void setRightImag2(int resId) {
    if (rightImage2.getVisibility() != VISIBLE) {
      rightImage2.setVisibility(VISIBLE);
    }
    rightImage2.setImageResource(resId);
  }

  public void setRightText(String s) {
    if (rightText.getVisibility() != VISIBLE) {
      rightText.setVisibility(VISIBLE);
    }
    rightText.setText(s);
  }

  /**
   * Targets the second right-hand text view; rightText is left as it is.
   */
  public void setRightText2(String s) {
    if (rightText2.getVisibility() != VISIBLE) {
      rightText2.setVisibility(VISIBLE);
    }
    rightText2.setText(s);
  }
}

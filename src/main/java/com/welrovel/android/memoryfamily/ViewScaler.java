/*
 * Sizes views laid out at design dimensions to the screen by multiplying sizes, text sizes and
 * margins by one scale factor. The image methods share layoutImageView, which also makes the view
 * visible and can attach the shared click listener. releaseView walks a view tree to detach
 * drawable callbacks and child views. Every view handled must sit in a RelativeLayout, because its
 * layout parameters are cast to that type.
 */
package com.welrovel.android.memoryfamily;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ViewScaler {
  private final Activity activity;
  private final View.OnClickListener clickListener;
  private final float scale;

  public ViewScaler(final Activity theActivity, final View.OnClickListener theClickListener, final float theScale) {
    this.activity = theActivity;
    this.clickListener = theClickListener;
    this.scale = theScale;
  }

  /**
   * Margins are scaled from their current values, so each view should pass through here once per
   * inflation; a second call scales them again. Width or height of 0 or less keeps the layout's
   * value; scale 1.5 turns 256 into 384.
   */
  private void layoutImageView(final int id, final int width, final int height, final Drawable drawable, final boolean optionClick, final boolean visibility) {
    final ImageView imageView = activity.findViewById(id);
    imageView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    // Adapt the width and height
    RelativeLayout.LayoutParams plm = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
    if (width > 0) plm.width = Math.round(width * scale);
    if (height > 0) plm.height = Math.round(height * scale);
    // Adapt the margins
    plm.topMargin = Math.round(plm.topMargin * scale);
    plm.bottomMargin = Math.round(plm.bottomMargin * scale);
    plm.leftMargin = Math.round(plm.leftMargin * scale);
    plm.rightMargin = Math.round(plm.rightMargin * scale);
    // Adapt the drawable
    if (drawable != null) {
      imageView.setImageDrawable(drawable);
    }
    if (optionClick) {
      imageView.setOnClickListener(clickListener);
    }
  }

  /**
   * Recursion reaches every nested group. AdapterView children are skipped because AdapterView
   * does not support removeAllViews.
   */
  public static void releaseView(final View view) {
    if (view == null) return;
    if (view.getBackground() != null) {
      view.getBackground().setCallback(null);
    }
    if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        releaseView(((ViewGroup) view).getChildAt(i));
      }
      ((ViewGroup) view).removeAllViews();
    }
    System.gc();
  }

  public void placeImageResource(final int id, final int width, final int height, final int imageResourceId, final boolean optionClick) {
    layoutImageView(id, width, height, ContextCompat.getDrawable(activity, imageResourceId), optionClick, true);
  }

  public void placeDrawable(final int id, final int width, final int height, final Drawable drawable, final boolean optionClick) {
    layoutImageView(id, width, height, drawable, optionClick, true);
  }

  public void placeImage(final int id, final int width, final int height, final boolean optionClick) {
    layoutImageView(id, width, height, null, optionClick, true);
  }

  public void layoutEditText(final int id, final int width, final float textSize, final String text) {
    // Get the element to resize
    final EditText editText = activity.findViewById(id);
    // Adapt the text size
    editText.setText(text);
    // The rounded size goes to setTextSize without a unit, which Android reads as scaled pixels;
    // 24 at scale 1.5 gives 36.
    editText.setTextSize(Math.round(scale * textSize));
    // Adapt the width and height
    RelativeLayout.LayoutParams plm = (RelativeLayout.LayoutParams) editText.getLayoutParams();
    plm.width = Math.round(width * scale);
    // The height is three times the scaled text size: 24 at scale 1.5 gives 108.
    plm.height = Math.round(textSize * 3 * scale);
    // Adapt the margins
    plm.topMargin = Math.round(plm.topMargin * scale);
    plm.bottomMargin = Math.round(plm.bottomMargin * scale);
    plm.leftMargin = Math.round(plm.leftMargin * scale);
    plm.rightMargin = Math.round(plm.rightMargin * scale);
  }

  public void layoutTextView(final int id, final int textSize) {
    // Get the element to resize
    final TextView textView = activity.findViewById(id);
    // Missing ids are skipped here, unlike the other methods, which expect the view to exist.
    if (textView != null) {
      // Adapt the text size
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * textSize);
      // Adapt the margins
      RelativeLayout.LayoutParams plm = (RelativeLayout.LayoutParams) textView.getLayoutParams();
      plm.topMargin = Math.round(plm.topMargin * scale);
      plm.bottomMargin = Math.round(plm.bottomMargin * scale);
      plm.leftMargin = Math.round(plm.leftMargin * scale);
      plm.rightMargin = Math.round(plm.rightMargin * scale);
    }
  }
}

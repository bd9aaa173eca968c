/*
 * Records which ImageView a slot is bound to, with that view's id, an index derived from the id
 * and an integer tag, and returns all four to sentinel values on reset.
 */
package com.welrovel.android.memoryfamily;

import android.widget.ImageView;

public class ImageSlot {

    private int index;
    private int viewId;
    private int tag;
    private ImageView imageView;

    public ImageSlot() {
        reset();
    }

    public int getViewId() {
        return viewId;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getIndex() {
        return index;
    }

    public int getTag() {
        return tag;
    }

    public void reset() {
        index = -1;
        viewId = -1;
        tag = -2;
        imageView = null;
    }

    public void bind(ImageView imageView, int tag) {
        this.imageView = imageView;
        viewId = imageView.getId();
        // Ids are treated as 1-based, so a view with id 5 gets index 4.
        index = viewId - 1;
        this.tag = tag;
    }

}

/*
 * Sets itself as a view's background and, as a Picasso target, swaps in the placeholder, error or
 * loaded drawable. An alpha set on it while the image loads is stored and applied to the loaded
 * bitmap.
 */
package com.prirorio.share;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class BackgroundTarget extends BitmapDrawable implements Target{

    private View view;
    /**
     * Last alpha passed to setAlpha, from 0 to 255. It starts fully opaque.
     */
    int alpha=255;
    public BackgroundTarget(View view) {
        this.view = view;
        view.setBackgroundDrawable(this);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        if (errorDrawable != null) {
            view.setBackgroundDrawable(errorDrawable);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        BitmapDrawable bd = new BitmapDrawable(view.getResources(), bitmap);
        // The loaded bitmap goes into a new drawable that replaces this one, so any alpha set
        // during loading is copied onto it here.
        bd.setAlpha(alpha);
        view.setBackgroundDrawable(bd);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            view.setBackgroundDrawable(placeHolderDrawable);
        }
    }
    
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        this.alpha=alpha;
    }

}

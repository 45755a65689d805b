// Stand-in for the androidex AsyncImageView (animated sticker view): an ImageView that shows the first frame of the
// named asset, decoded with BitmapFactory.
package com.androidex.widget.asyncimage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class AsyncImageView extends ImageView {
    private static final String ASSETS = "assets:/";

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows "assets:/name" (other forms are taken as an asset name too); nothing when the asset is missing. */
    public void setAsyncImage(String uri) {
        String name = uri.startsWith(ASSETS) ? uri.substring(ASSETS.length()) : uri;
        try {
            InputStream in = getContext().getAssets().open(name);
            try {
                setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }
}

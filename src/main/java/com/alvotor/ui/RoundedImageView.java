/*
 * Draws the view's drawable clipped to an oval that fills the view. Each draw renders the drawable
 * into a fresh offscreen bitmap and applies a black oval mask with DST_IN, so only pixels inside
 * the oval keep their alpha. The result is then drawn onto the canvas. The mask is cached and
 * rebuilt when the size changes. invalidate gathers the current bitmaps into mBitmapHashSet, and
 * ClearBitmap recycles those and the current ones together.
 */
package com.alvotor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Iterator;

public class RoundedImageView extends MaskImageView {
	/**
	 * Gathers every mask and picture bitmap present at an invalidate; being a set, repeated
	 * invalidates add the same bitmap once.
	 */
	public HashSet<Bitmap> mBitmapHashSet=new HashSet<Bitmap>();
	private Paint mPaint;
	private Bitmap mMaskBitmap, mPicBitmap;
	/**
	 * DST_IN keeps destination pixels scaled by the source alpha, so the opaque oval keeps the
	 * picture and the transparent corners erase it.
	 */
	private static final Xfermode sXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	protected Context mContext;
	/**
	 * A 100x100 view gives a circle of radius 50; a 200x100 view gives a wide ellipse. A zero
	 * width or height makes createBitmap throw, which onDraw's catch absorbs.
	 */
	public Bitmap getMaskBitmap() {
		int width = getWidth();
		int height = getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		canvas.drawOval(new RectF(0, 0, width, height),paint);
		return bitmap;
	}
	
	public RoundedImageView(Context context) {
		super(context);
		sharedConstructor(context);
	}
	
	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sharedConstructor(context);
	}
	
	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		sharedConstructor(context);
	}
	
	private void sharedConstructor(Context context){
		mContext = context;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	public void invalidate() {
		// Runs before the next draw replaces mPicBitmap, so the outgoing bitmap is still recorded
		// for ClearBitmap.
		if(null!=mMaskBitmap && !mMaskBitmap.isRecycled()){
			mBitmapHashSet.add(mMaskBitmap);
		}
		if(null!=mPicBitmap && !mPicBitmap.isRecycled()){
			mBitmapHashSet.add(mPicBitmap);
		}
		super.invalidate();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			super.onDraw(canvas);
		}
		else{
			// With no usable bitmap for a non-default image, it reloads via the inherited SetUrl
			// instead of drawing this frame.
			if(!mIsDefault && (null==mBitmap || mBitmap.isRecycled())){
				SetUrl(mUrl);
			}
			else{
				// An offscreen layer bounds the composite; the finally block restores it even when
				// drawing fails.
				int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	            try{
	                Drawable drawable = getDrawable();
	                if(null!=drawable){
	                	// A new picture bitmap is allocated on every draw.
	                	mPicBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	                    Canvas picCanvas = new Canvas(mPicBitmap);
	                    // Bounds 10 pixels larger than the view push the drawable past the right
	                    // and bottom edges, where the bitmap crops it.
	                    drawable.setBounds(0, 0, getWidth() + 10, getHeight() + 10);
	                    drawable.draw(picCanvas);
	                	// The mask is built once and reused across draws until ClearBitmap
	                	// recycles it or the view's size changes.
	                	if(null==mMaskBitmap || mMaskBitmap.isRecycled() || mMaskBitmap.getWidth()!=getWidth() || mMaskBitmap.getHeight()!=getHeight()){
	                		mMaskBitmap=getMaskBitmap();
                        }
                        // Reset clears the xfermode left by the final draw of the previous frame.
                        mPaint.reset();
                        mPaint.setFilterBitmap(false);
                        mPaint.setXfermode(sXfermode);
                        picCanvas.drawBitmap(mMaskBitmap, 0, 0, mPaint);
	                }
	                if(null!=mPicBitmap){
	                    // Without clearing DST_IN, the masked picture would be composited onto the
	                    // canvas with the mask mode.
	                    mPaint.setXfermode(null);
	                    canvas.drawBitmap(mPicBitmap, 0, 0, mPaint);
	                }
	            }
	            catch (Exception e) {
	            	// A failed frame is skipped and a garbage collection is requested.
	            	System.gc();
				}
	            finally {
	                canvas.restoreToCount(sc);
	            }
			}
		}
	}
	
	/**
	 * After this, the next onDraw rebuilds the mask because mMaskBitmap is null.
	 */
	public void ClearBitmap(){
		if (null != mMaskBitmap && !mMaskBitmap.isRecycled()) {
			mMaskBitmap.recycle();
			mMaskBitmap = null;
		}
		if (null != mPicBitmap && !mPicBitmap.isRecycled()) {
			mPicBitmap.recycle();
			mPicBitmap = null;
		}
		
		
		//释放缓存图片
		Iterator<Bitmap> iterator=mBitmapHashSet.iterator();
		Bitmap bitmap=null;
		while(iterator.hasNext()){
			bitmap=iterator.next();
			// The recycled check avoids recycling a bitmap again that the steps above already
			// recycled.
			if(null!=bitmap && !bitmap.isRecycled())
				bitmap.recycle();
		}
		// Emptying the set drops the references to recycled bitmaps.
		mBitmapHashSet.clear();
	}
}

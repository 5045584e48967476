package com.toraysoft.widget.imageviewzoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Working replacement for the toraysoft zoom helper: the image of an ImageView is fitted and
 * centred, and can be zoomed by pinching (between the minimum scale and MAX_SCALE times the fit)
 * and moved by dragging. cleanup detaches it.
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {
	static final float MAX_SCALE = 3f;

	final ImageView imageView;
	final ScaleGestureDetector scaleDetector;
	final Matrix matrix = new Matrix();
	float minScale = 1f;
	float scale = 1f;
	float dx, dy;
	float lastX, lastY;
	Drawable shown;
	int shownWidth, shownHeight;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnPreDrawListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale = Math.max(minScale, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				update();
				return true;
			}
		});
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
		scale = Math.max(scale, minScale);
		update();
	}

	public void cleanup() {
		imageView.setOnTouchListener(null);
		imageView.getViewTreeObserver().removeOnPreDrawListener(this);
	}

	/** A new picture or view size starts from the fitted, centred picture. */
	@Override
	public boolean onPreDraw() {
		if (imageView.getDrawable() != shown || imageView.getWidth() != shownWidth || imageView.getHeight() != shownHeight) {
			shown = imageView.getDrawable();
			shownWidth = imageView.getWidth();
			shownHeight = imageView.getHeight();
			scale = minScale;
			dx = dy = 0;
			update();
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
			dx += event.getX() - lastX;
			dy += event.getY() - lastY;
			update();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	void update() {
		Drawable d = imageView.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || imageView.getWidth() == 0) {
			return;
		}
		float fit = Math.min((float) imageView.getWidth() / d.getIntrinsicWidth(), (float) imageView.getHeight() / d.getIntrinsicHeight());
		float s = fit * scale;
		matrix.setScale(s, s);
		matrix.postTranslate((imageView.getWidth() - d.getIntrinsicWidth() * s) / 2 + dx, (imageView.getHeight() - d.getIntrinsicHeight() * s) / 2 + dy);
		imageView.setImageMatrix(matrix);
	}
}

package com.toraysoft.widget.galleryhorizontalscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Working replacement for the toraysoft gallery: a horizontal scroller of views, each width x
 * height; tapping one tells the listener its position.
 */
public class CustomImageGallery extends HorizontalScrollView {
	public interface OnCustomImageGalleryClickListener {
		void onCustomImageGalleryClick(CustomImageGallery gallery, int position);
	}

	final LinearLayout row;
	OnCustomImageGalleryClickListener listener;

	public CustomImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	/** Shows the views in place of any shown before. */
	public void initDatas(int width, int height, List<View> views) {
		row.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			final int position = i;
			View view = views.get(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCustomImageGalleryClick(CustomImageGallery.this, position);
					}
				}
			});
			row.addView(view, new LinearLayout.LayoutParams(width, height));
		}
	}

	public void setOnCustomImageGalleryClickListener(OnCustomImageGalleryClickListener listener) {
		this.listener = listener;
	}
}

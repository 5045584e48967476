/*
 * Shows a theme's screenshots as swipeable full-screen pages and starts on a chosen page. onCreate
 * reads the theme and the start index from the launching intent. It parses the theme's screenshot
 * JSON array of URLs, builds one network image view per URL, and gives them to the pager. Tapping
 * any page closes the screen. onResume hides the action bar on the first resume only.
 */
package net.tr.wxtheme.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.toraysoft.widget.imageviewpager.ImageViewPager;

import java.util.ArrayList;
import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.model.MTheme;

import org.json.JSONArray;
import org.json.JSONException;

public class ImagePreview extends Base {
    private ImageViewPager mImageViewPager;
    /**
     * Pages in the order they are built, so JSON index i becomes page i.
     */
    private List views = new ArrayList();
    boolean isInitialize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview);
        mImageViewPager = (ImageViewPager) findViewById(R.id.image_preview_pager);

        // "pos" falls back to page 0 when the intent lacks it.
        MTheme theme = getIntent().getParcelableExtra("themeInfo");
        int pos = getIntent().getIntExtra("pos", 0);

        try {
            // Must be a JSON array of URL strings; two URLs give two pages. If parsing or any
            // getString fails, initViews is never reached, so the pager gets no pages.
            JSONArray array = new JSONArray(theme.getScreenshots());
            for (int i = 0; i < array.length(); i++) {
                NetworkImageView networkImageView = new NetworkImageView(ImagePreview.this);
                networkImageView.setDefaultImageResId(R.drawable.thumb_defalt);
                networkImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                networkImageView.setImageUrl(array.getString(i), ImageManager.get().getImageLoader());
                networkImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                views.add(networkImageView);
            }
            mImageViewPager.initViews(views);
            // Comes after initViews so the target page already exists.
            mImageViewPager.setPagePosition(pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guard so the action bar is hidden only on the first resume, not on every return to the
        // screen.
        if (!isInitialize) {
            isInitialize = true;
            hideActionBar();
        }
    }
}

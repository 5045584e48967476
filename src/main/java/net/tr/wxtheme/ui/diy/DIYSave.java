/*
 * Shows a saved DIY theme with one button to apply it and two buttons to share it to WeChat. The
 * theme arrives as a JSON string in the intent's "data" extra, which onCreate parses once into
 * entity; every click is ignored while entity is null. Applying first asks DIYManager for the
 * WeChat config and, on success, builds an MTheme from entity for useDIYTheme. Sharing finds a
 * thumbnail, loads the share ad image, stacks the thumbnail above the ad at a common width and
 * sends the result as a JPEG.
 */
package net.tr.wxtheme.ui.diy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.nostra13.universalimageloader.ImageLoaderManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.toraysoft.utils.image.ImageUtil;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.DIYManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.ui.Base.ENUM_TYPE;
import net.tr.wxtheme.ui.Home;
import net.tr.wxtheme.ui.ThemeBase;
import net.tr.wxtheme.wechat.WechatManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DIYSave extends ThemeBase implements OnClickListener {
	Button btnUse;
	View shareWX, sharePengyou;
	JSONObject entity;
	
	/**
	 * A theme not marked is_online uses its "thumb" field as a file path; an online one uses the
	 * image_url of the last "thumb" entry in images. If no thumbnail is found, the loading
	 * indicator is hidden and nothing is shared. isTimeline goes straight to
	 * WechatManager.sendImage.
	 */
	void doShare(boolean isTimeline) {
		ProgressManager.showLoading(this, getString(R.string.toast_tips_sharing));
		String thumb = null;
		try {
			if(!entity.has("is_online") || !entity.getBoolean("is_online")){
				thumb = entity.getString("thumb");
			}else{
				if(entity.has("images")){
					JSONArray array = entity.getJSONArray("images");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						if(obj != null && "thumb".equals(obj.getString("image_type"))){
							thumb = obj.getString("image_url");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (thumb == null){
			ProgressManager.hideLoading();
		}else{
			try {
				final String imagePath = thumb;
				// One-slot holder, so the anonymous listener can keep the remote thumbnail between
				// its two completion calls; a plain local could not be reassigned inside it.
				final Bitmap[] remoteThumb = new Bitmap[1];
				// The merge runs in the ad image's completion callback.
				final SimpleImageLoadingListener share = new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap adBitmap) {
						// An online theme's thumb is a remote address: the image loader brings it
						// first, then the ad image.
						if (imagePath.startsWith("http") && remoteThumb[0] == null) {
							remoteThumb[0] = adBitmap;
							ImageLoaderManager.get().loadImage(OnlineParamsManager.get().getShareAD(), this);
							return;
						}
						Bitmap themeBitmap = remoteThumb[0] != null ? remoteThumb[0] : BitmapFactory.decodeFile(imagePath);
						// The wider image gets the width ratio for resizeBitmap so the stack lines
						// up: a 1080-wide thumbnail over a 720-wide ad gets ratio 720/1080 ≈
						// 0.667.
						if (themeBitmap.getWidth() > adBitmap.getWidth()) {
							float ratio = (float) adBitmap.getWidth() / themeBitmap.getWidth();
							themeBitmap = ImageUtil.resizeBitmap(themeBitmap, ratio, true);
						} else if (themeBitmap.getWidth() < adBitmap.getWidth()) {
							float ratio = (float) themeBitmap.getWidth() / adBitmap.getWidth();
							adBitmap = ImageUtil.resizeBitmap(adBitmap, ratio, true);
						}
						Bitmap bitmap = ImageUtil.mergeImageUpDown(themeBitmap, adBitmap);
						// The sent size keeps a fixed height of 150 and the merged aspect ratio: a
						// 720×1800 merge gives width round(150 × 0.4) = 60.
						int height = 150;
						int width = Math.round(height * ((float) bitmap.getWidth() / bitmap.getHeight()));
						WechatManager.get().sendImage(bitmap, isTimeline, width, height, CompressFormat.JPEG);
						// Only the two source bitmaps are recycled here, not the merged one.
						if (!themeBitmap.isRecycled()) {
							themeBitmap.recycle();
						}
						if (!adBitmap.isRecycled()) {
							adBitmap.recycle();
						}
						ProgressManager.hideLoading();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ProgressManager.hideLoading();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						ProgressManager.hideLoading();
					}
				};
				// The first load is the remote thumbnail for an online theme, otherwise the ad
				// image directly; a local thumb path is read by decodeFile in the callback.
				ImageLoaderManager.get().loadImage(imagePath.startsWith("http") ? imagePath : OnlineParamsManager.get().getShareAD(), share);
			} catch (OutOfMemoryError e) {
				Log.e("OOM", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, Home.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (entity != null) {
			if (v.getId() == R.id.step4_use_btn) {
				// The config response is not read; success only gates applying the theme, and an
				// error shows the WeChat download tips.
				DIYManager.get().getWechatConfig(new OnResponseListener() {
					@Override
					public void onCache(String response) {

					}

					@Override
					public void onError(String error) {
						showDownloadWeChatTips(getString(R.string.toast_tips_addtheme_error));
					}

					@Override
					public void onSuccess(String data) {
						MTheme theme = DIYManager.get().generateMTheme(entity);
						useDIYTheme(theme);
					}
				});
			} else if (v.getId() == R.id.share_wx_ring) {
				doShare(false);
			} else if (v.getId() == R.id.share_wx_pengyou) {
				doShare(true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diy_save_activity);
		initActionBarTitle(getString(R.string.diy_save_title));
		initActionBarDisplayShowHomeEnabled(true);
		initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL);
		btnUse = (Button) findViewById(R.id.step4_use_btn);
		btnUse.setOnClickListener(this);
		shareWX = findViewById(R.id.share_wx_ring);
		shareWX.setOnClickListener(this);
		sharePengyou = findViewById(R.id.share_wx_pengyou);
		sharePengyou.setOnClickListener(this);
		// Without the extra, or with JSON that fails to parse, entity stays null and onClick
		// ignores every button.
		if (getIntent().hasExtra("data")) {
			String data = getIntent().getStringExtra("data");
			try {
				entity = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		viewMaskInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

/*
 * Keeps one DIY page's state: the chosen picture (pic), the cut size, and the two image views
 * bound in onCreateView. onCreateView binds the views, lets setInfo reapply the template of the
 * DIY activity, and then puts back any picture chosen earlier. The choose button passes picWidth
 * and picHeight to ChooseImageWindow. Its answer returns through onActivityResult under one of the
 * two request codes and always ends in loadBG.
 */
package net.tr.wxtheme.ui.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.ImageLoaderManager;
import com.toraysoft.utils.file.FileUtil;
import com.toraysoft.utils.image.ImageUtil;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.ui.popupwindow.ChooseImageWindow;

import org.json.JSONObject;

/**
 * One page of the DIY editor: the page's picture (bg) with the template's overlay (front) over
 * it. The button opens ChooseImageWindow: a picture from the album, cut to the page's size, or
 * one from the wallpaper catalog replaces bg.
 */
public class DIYFragment extends Fragment implements View.OnClickListener {
	/**
	 * onActivityResult matches these codes to tell an album cut from a wallpaper pick.
	 */
	public static final int REQUEST_CODE_CUT_IMAGE_LOCAL = 1;
	public static final int REQUEST_CODE_CHOOSE_WALLPAPER = 2;

	Context mContext;
	/** The size an album picture is cut to; the chat pages keep 720 x 1280. */
	int picWidth = 720;
	int picHeight = 1280;
	ImageView bg;
	ImageView front;
	/** The picture bg shows: an http URL or a local file; null until one is shown. */
	String pic;

	public DIYFragment(Context context) {
		mContext = context;
	}

	/**
	 * onClick reads the size afresh on each tap, so a change only affects later choices.
	 */
	public void setPicWidth(int picWidth) {
		this.picWidth = picWidth;
	}

	public void setPicHeight(int picHeight) {
		this.picHeight = picHeight;
	}

	/** Shows the template's pictures of this page; each page picks its own image types. */
	public void setInfo(JSONObject info) {
		// front must already be bound, so setInfo may only run after onCreateView.
		front.setImageDrawable(null);
	}

	/** Shows url (http, or a local file) in view and keeps it as the page's picture. */
	void loadBG(String url, ImageView view) {
		pic = url;
		ImageLoaderManager.get().displayImage(url.startsWith("http") ? url : "file://" + url, view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.diy_fragment, container, false);
		bg = (ImageView) root.findViewById(R.id.iv_diy_bg);
		front = (ImageView) root.findViewById(R.id.iv_diy_front);
		root.findViewById(R.id.btn_diy_choose).setOnClickListener(this);
		// A page made again keeps the picture chosen before.
		String chosen = pic;
		// setInfo may overwrite pic through loadBG, which is why the earlier value was saved
		// first. Loading it again afterwards lets the user's choice win over the template.
		if (getActivity() instanceof DIY) {
			setInfo(((DIY) getActivity()).info);
		}
		if (chosen != null) {
			loadBG(chosen, bg);
		}
		return root;
	}

	@Override
	public void onClick(View v) {
		ChooseImageWindow window = new ChooseImageWindow(this);
		window.setPicWidth(picWidth);
		window.setPicHeight(picHeight);
		window.show(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves bg and pic as they were.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_CUT_IMAGE_LOCAL) {
			// The next cut overwrites the cut file, so the page keeps a copy of its own.
			String folder = Env.get().getTempFolder() + "/";
			// The millisecond timestamp gives each copy its own name.
			String file = folder + "diy_" + System.currentTimeMillis() + ".jpg";
			// If the copy fails, the previous picture stays.
			if (FileUtil.copyFile(folder + ImageUtil.CUT_FILE_NAME, file)) {
				loadBG(file, bg);
			}
		} else if (requestCode == REQUEST_CODE_CHOOSE_WALLPAPER && data != null && data.hasExtra("url")) {
			loadBG(data.getStringExtra("url"), bg);
		}
	}
}

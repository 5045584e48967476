/*
 * Shows a list of MTheme objects two to a list row. getView inflates a pair layout or reuses one,
 * and its ViewHolderPair holds a ViewHolderRecommend for each half. Each half shows a theme's
 * name, price text, new and in-use badges and cover image, and a tap on the cover opens ThemeInfo
 * with the theme attached. On the last row of an odd-length list the right half is hidden.
 */
package net.tr.wxtheme.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXThemeManager;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.ui.ThemeInfo;

public class ThemeAdapter extends BaseAdapter {
    Context mContext;
    private List mList = new ArrayList();

	public ThemeAdapter(Context context, List list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Rounds up so an odd count gets a final half-filled row: 5 themes give ceil(2.5) = 3 rows,
	 * and an empty list gives 0.
	 */
	@Override
	public int getCount() {
		// two themes per row
		return (int) Math.ceil((float) mList.size() / 2);
	}

	@Override
	public boolean isEnabled(int position) {
		// Whole rows do not respond to taps; the listener on each cover image handles them
		// instead.
		return false;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index rather than a theme, since each row holds two themes.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolderPair holder;
		// The tag type is checked before the cast, so a recycled view that carries some other tag
		// is replaced by a fresh inflation.
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ViewHolderPair) {
			holder = (ViewHolderPair) convertView.getTag();
		} else {
			holder = new ViewHolderPair();

			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_wxtheme_pair, null);
			holder.view_left = view.findViewById(R.id.theme_pair_left);
			holder.view_right = view.findViewById(R.id.theme_pair_right);

			holder.left = new ViewHolderRecommend();
			holder.right = new ViewHolderRecommend();

			holder.left.setView(holder.view_left);
			holder.right.setView(holder.view_right);
			view.setTag(holder);
		}
		
		// Row n shows themes 2n and 2n+1, so row 2 shows indices 4 and 5.
		MTheme mLeftTheme = (MTheme) mList.get(position * 2);
		holder.left.init(mLeftTheme);

		if (position * 2 + 1 < mList.size()) {
			holder.view_right.setVisibility(View.VISIBLE);
			MTheme mRightTheme = (MTheme) mList.get(position * 2 + 1);
			holder.right.init(mRightTheme);
		} else {
			// INVISIBLE rather than GONE keeps the right cell's space in the row.
			holder.view_right.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	static class ViewHolderPair {
		View view_left;
		View view_right;

		ViewHolderRecommend left;
		ViewHolderRecommend right;
	}

	class ViewHolderRecommend {
		private ImageView iv_icon;
		private ImageView iv_icon_new;
		private ImageView iv_icon_using;
		private TextView tv_title;
		private TextView tv_content;

		public void init(final MTheme theme) {
			String name = theme.getName();
			String imgCover = theme.getCover();

			final int cost = theme.getCost();
			int flag = theme.getFlag();// 是否是新

			tv_title.setText(name);
			StringBuffer sb = new StringBuffer();
			sb.append(mContext.getString(R.string.text_buy_integral, cost));
			// A VIP cost of 0 adds the free-for-VIP text and a positive value adds the VIP price;
			// a negative value adds nothing.
			if(theme.getCostVip() == 0){
				sb.append(mContext.getString(R.string.text_buy_vip_free));
			}else if(theme.getCostVip() > 0){
				sb.append(mContext.getString(R.string.text_buy_vip, theme.getCostVip()));
			}
			tv_content.setText(sb.toString());
			tv_content.setTextColor(mContext.getResources().getColor(R.color.gray));
			

			if(WXThemeManager.get().isUseTheme(theme.getId())){
				iv_icon_using.setVisibility(View.VISIBLE);
			}else{
				iv_icon_using.setVisibility(View.GONE);
			}
			// The cover URL is kept as the icon's tag, so a recycled cell that already shows this
			// cover skips the reload. imgCover must be non-null because equals is called on it.
			if (!imgCover.equals(iv_icon.getTag())) {
				ImageLoaderManager.get().displayImage(imgCover, iv_icon);
			}
			
			iv_icon.setTag(imgCover);
			iv_icon_new.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
			// A new listener is set on every bind, so a tap opens the theme this cell shows now
			// and not one from an earlier bind.
			iv_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UmengManager.get().onThemeDetail(theme.getName());
					Intent intent = new Intent();
					intent.setClass(mContext, ThemeInfo.class);
					intent.putExtra("themeInfo", theme);
					mContext.startActivity(intent);
				}
			});
		}

		/**
		 * Must run before init because init writes to the views found here; getView calls it once
		 * for each half of a newly inflated row.
		 */
		public void setView(View view) {
			iv_icon_new = (ImageView) view.findViewById(R.id.theme_item_iv_new);
			iv_icon = (ImageView) view.findViewById(R.id.theme_item_iv_icon);
			tv_title = (TextView) view.findViewById(R.id.theme_item_tv_title);
			tv_content = (TextView) view.findViewById(R.id.theme_item_tv_content);
			iv_icon_using = (ImageView) view.findViewById(R.id.theme_item_iv_using);
			setViewMeasure();
		}

		private void setViewMeasure() {
			// Each cover is half the screen width less a scaled margin, and its height is 1.78
			// times its width: a width of 500 gives a height of 890.
			int width = UIManager.get().getScreenWidth() / 2 - UIManager.get().getScaleLength(25);
			UIManager.get().setViewLength(iv_icon, width, (int) (width * 1.78));
			
			UIManager.get().setViewScaleLength(iv_icon_new, 88, 88);
			UIManager.get().setViewScaleLength(iv_icon_using, 80, 80);
		}

	}
}

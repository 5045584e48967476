/*
 * Activity that shows one theme's details, screenshots and like count, with a single action button
 * that switches between buy, use and update states. onResume starts it from a parcelled theme or a
 * theme id in the intent. getThemeInfo then fetches the server copy, replaces theme and reruns
 * init, which fills the views and picks the button state from hadBuy and from whether the theme is
 * currently applied. Taps go through onClick: an unbought theme opens a confirm dialog that leads
 * to buyTheme, and a bought one is handed to useTheme. Purchase results reach the button through
 * mHandler messages, while the like and share paths reset their flag or loading indicator inside
 * their own callbacks.
 */
package net.tr.wxtheme.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.toraysoft.widget.galleryhorizontalscrollview.CustomImageGallery;

import java.util.ArrayList;
import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.ImageManager;
import net.tr.wxtheme.manager.MoneyWallManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.manager.WXThemeManager;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.model.MThemePackage;
import net.tr.wxtheme.ui.popupwindow.ShareWindow;
import net.tr.wxtheme.wechat.WechatActionListener;
import net.tr.wxtheme.wechat.WechatManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeInfo extends ThemeBase implements View.OnClickListener,
		PopupWindow.OnDismissListener,
		CustomImageGallery.OnCustomImageGalleryClickListener {
	/**
	 * Dim overlay made visible just before the money wall is shown; onDismiss hides it again.
	 */
	View view_pop_mask;
	/**
	 * These are the what values handled by mHandler; HADBUY and BUY_SUCCESS share one branch that
	 * turns the button into its used state.
	 */
	private static final int RESPONSE_THEME_HADBUY = 1;
	private static final int RESPONSE_THEME_BUY_SUCCESS = 2;
	private static final int RESPONSE_THEME_COIN_NOENOUGH = 3;
	private static final int RESPONSE_THEME_BUY_FAIL = -2;
	/**
	 * Intent action captured in onResume; onBackPressed compares it with ACTION_VIEW.
	 */
	String action;

	private CustomImageGallery mCustomImageGallery;

	private TextView tv_author;
	private TextView tv_author_title;

	Button btn_use;
	private TextView tv_size;
	private TextView tv_about;
	private TextView tv_name;

	ImageView iv_like;
	TextView tv_like_count;
	View view_gift, view_share_tips;

	MTheme theme;

	String themeId;
	/**
	 * Price chosen by init (the VIP price when it applies, otherwise the normal one) and passed to
	 * the money wall when coins run short.
	 */
	int cost;

	/**
	 * Decides what a tap on btn_use does. It is set by the server's purchase flag, by a successful
	 * purchase message or by the theme being currently applied, and is cleared only by unpurchase.
	 */
	boolean hadBuy = false;
	/**
	 * Set by setUpdateStyle and cleared by themeDone; it only changes which event onClick reports
	 * before calling useTheme.
	 */
	private boolean hasUpdate = false;
	boolean isLike = false;
	/**
	 * Guards against sending a second like request while one is still waiting for its answer.
	 */
	boolean isLikeTask = false;
	/**
	 * Makes the setup in onResume run once per activity instance, so coming back to the screen
	 * does not refetch or rebuild it.
	 */
	boolean isInitialize;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity; buyTheme posts here so that the button changes run on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESPONSE_THEME_HADBUY:
			case RESPONSE_THEME_BUY_SUCCESS:
				// After this, hadBuy is true, so the next tap calls useTheme instead of opening
				// the buy dialog again.
				btn_use.setText(getString(R.string.str_theme_used));
				btn_use.setBackgroundResource(R.drawable.selector_btn_use);
				btn_use.setTextColor(getResources().getColor(
						R.color.color_buy_used_text_normal));
				hadBuy = true;
				break;
			case RESPONSE_THEME_COIN_NOENOUGH:
				showCoinsUnenoughTips();
				break;
			case RESPONSE_THEME_BUY_FAIL:
				Toast.makeText(ThemeInfo.this,
						getString(R.string.str_buy_theme_failed),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Sends the purchase request for the shown theme and does nothing when theme is null. The
	 * balance is reduced before the time and version check, so a response with empty time or
	 * version still deducts the cost but leaves the button unchanged.
	 */
	final void buyTheme() {
		if (theme != null) {
			WXAPIHelper.get().buyTheme(theme.getId(),
					new OnResponseListener() {

						@Override
						public void onSuccess(String result) {
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jo = new JSONObject(result);
									// This local cost is the amount from the server response; it
									// shadows the field cost that is passed to the money wall.
									int cost = jo.getInt("cost");
									String time = jo.getString("time");
									String version = jo.getString("version");
									// The coupon balance stays apart, so the total (balance
									// plus coupons) drops by the cost.
									Env.get().setBalance(Env.get().getBalance() - cost);
									// Only a response carrying both time and version counts as a
									// finished purchase and sends BUY_SUCCESS.
									if (!TextUtils.isEmpty(time)
											&& !TextUtils.isEmpty(version)) {
										Message msg = mHandler.obtainMessage();
										msg.what = RESPONSE_THEME_BUY_SUCCESS;
										mHandler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onError(String error) {
							// An error body whose errno is 5006 takes the not-enough-coins branch
							// and returns before the failure message. Any other errno, a body that
							// does not parse, or a null or empty error falls through to BUY_FAIL.
							if (error != null && !TextUtils.isEmpty(error)) {
								try {
									JSONObject jo = new JSONObject(error);
									int errno = jo.getInt("errno");
									if (errno == 5006) {
										// MoneyWallManager's setting for the no-money channel
										// picks between the money wall popup and the plain coins
										// dialog.
										if (MoneyWallManager
												.get()
												.isShowMoneyWall(
														C.SHOW_MONEYWALL_CHANNELS_NOMONEY)) {
											view_pop_mask
													.setVisibility(View.VISIBLE);
											MoneyWallManager
													.get()
													.showNotEnoughMoney(
															btn_use,
															ThemeInfo.this,
															cost,
															ThemeInfo.this);
										} else {
											showCoinsUnenoughTips();
										}
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Message msg = mHandler.obtainMessage();
							msg.what = RESPONSE_THEME_BUY_FAIL;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onCache(String result) {

						}
					});
		}
	}

	/**
	 * Sends the applied theme version and receives the list of packages for this theme. Errors and
	 * cached replies are ignored, so the button keeps its used style.
	 */
	private void checkVersionUpdate(String updateversion) {
		if (theme != null) {
			WXAPIHelper.get().getThemePackage(theme.getId(), updateversion,
					new OnResponseListener() {

						@Override
						public void onSuccess(String result) {
							try {
								String wechatversion = WXThemeManager.get()
										.getWechatVersionNameSimple();
								List<MThemePackage> datas = MThemePackage
										.parse(new JSONArray(result));
								// The first package whose WeChat version equals the installed
								// one turns the button into an update button.
								for (MThemePackage themePackage : datas) {
									if (themePackage.getWechatversion().equals(
											wechatversion)) {
										// setUpdateStyle touches views, so it is posted with
										// runOnUiThread instead of being run inside the callback.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												setUpdateStyle();
											}
										});
										break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String error) {

						}

						@Override
						public void onCache(String result) {

						}
					});
		}
	}

	/**
	 * 改变主题状态为“购买”
	 */
	private void setUnUseStyle() {
		if (theme != null) {
			btn_use.setBackgroundResource(R.drawable.selector_btn_buy);
			// The VIP price applies whenever it is zero or more, so a VIP sees 0 for a cost of 0,
			// while a VIP price of -1 falls back to the normal cost.
			if (Env.get().isVip() && theme.getCostVip() >= 0) {
				btn_use.setText(getString(R.string.str_theme_buy_unused,
						theme.getCostVip()));
			} else {
				btn_use.setText(getString(R.string.str_theme_buy_unused,
						theme.getCost()));
			}
			btn_use.setTextColor(getResources().getColor(
					R.color.color_buy_used_text_pressed));
			btn_use.setOnClickListener(this);
		}
	}

	/**
	 * 改变主题状态为“更新”
	 */
	final void setUpdateStyle() {
		// This flag is what makes onClick report an update rather than a plain use; the tap still
		// goes to useTheme.
		hasUpdate = true;
		btn_use.setBackgroundResource(R.drawable.selector_btn_buy);
		btn_use.setTextColor(getResources().getColor(
				R.color.color_buy_used_text_pressed));
		btn_use.setText(R.string.str_theme_use_update);
		btn_use.setOnClickListener(this);
	}

	/**
	 * 改变主题状态为“已使用”
	 */
	private void setUseStyle() {
		btn_use.setBackgroundResource(R.drawable.selector_btn_use);
		btn_use.setTextColor(getResources().getColor(
				R.color.color_buy_used_text_normal));
		btn_use.setText(R.string.str_theme_used);
		btn_use.setOnClickListener(this);
	}

	/**
	 * Builds a name line and a price line using the same VIP price rule as the button. Confirming
	 * calls buyTheme, and cancel has no listener, so it only closes the dialog.
	 */
	private void showBuyThemeTips() {
		if (theme != null) {
			String title = getString(R.string.str_theme_buy_tips);

			StringBuffer content = new StringBuffer();
			content.append(getString(R.string.str_theme_buy_tips_name))
					.append(theme.getName()).append("\n");
			if (Env.get().isVip() && theme.getCostVip() >= 0) {
				content.append(getString(R.string.str_theme_buy_tips_price,
						theme.getCostVip()));
			} else {
				content.append(getString(R.string.str_theme_buy_tips_price,
						theme.getCost()));
			}

			String negative = getString(R.string.str_cancel);
			String positive = getString(R.string.str_ensure);
			showDialog(title, content.toString(), negative, null, positive,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							buyTheme();
						}
					});
		}
	}

	/**
	 * The message shows the total spendable coins, balance plus coupon balance, for example 30 +
	 * 20 shows 50. The first button only closes the dialog, and the second opens Mission.
	 */
	final void showCoinsUnenoughTips() {
		String title = getString(R.string.str_theme_buy_theme_tips);
		StringBuffer content = new StringBuffer();
		content.append(getString(
				R.string.str_theme_buy_theme_tips_doyourmother, Env.get()
						.getBalance() + Env.get().getCouponBalance()));
		String negative = getString(R.string.str_ensure);
		String positive = getString(R.string.str_take_mission);
		showDialog(title, content.toString(), negative, null, positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 做任务
						Intent intent = new Intent();
						intent.setClass(ThemeInfo.this, Mission.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
	}

	/**
	 * 点赞
	 */
	void doThemeLike() {
		// Does nothing without a theme or while an earlier like request is still waiting.
		if (theme != null && isLikeTask == false) {
			isLikeTask = true;
			UmengManager.get().onTouchThemeLike(theme.getName());
			WXAPIHelper.get().doThemeLike(theme.getId(),
					new OnResponseListener() {

						@Override
						public void onSuccess(String result) {
							// The guard flag is cleared first in both callbacks, so after an empty
							// or failed answer the user can tap again.
							isLikeTask = false;
							if (!TextUtils.isEmpty(result)) {
								try {
									JSONObject jo = new JSONObject(result);
									// On success the heart becomes selected and the count shows
									// the server's like_cnt value.
									isLike = true;
									iv_like.setSelected(true);
									tv_like_count.setText(jo
											.getString("like_cnt"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onError(String error) {
							isLikeTask = false;
							Toast.makeText(ThemeInfo.this,
									R.string.str_like_failed,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCache(String result) {

						}
					});
		}
	}

	/**
	 * Fetches the theme details from the server.
	 */
	void getThemeInfo(String theme_id) {
		// The server copy replaces theme and init runs again. An empty result, a parse failure or
		// an error leaves the screen as it was built from the intent, or empty if there was no
		// parcelled theme.
		WXAPIHelper.get().getThemeInfo(theme_id, new OnResponseListener() {

			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						// A value of 1 only ever sets hadBuy; other values keep whatever an
						// earlier init set, such as true for a currently applied theme.
						int purchase = jo.getInt("purchase");
						if (purchase == 1) {
							hadBuy = true;
						}
						int like = jo.getInt("like");
						// The like listener is attached only when the theme is not yet liked;
						// onClick also checks isLike before sending a request.
						if (like == 1) {
							isLike = true;
						} else {
							isLike = false;
							iv_like.setOnClickListener(ThemeInfo.this);
						}
						iv_like.setSelected(isLike);
						theme = new MTheme(jo.getJSONObject("extra"));
						init();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onCache(String result) {

			}
		});
	}

	/**
	 * Requires a non-null theme. It can run twice: first with the theme from the intent, then
	 * again after getThemeInfo replaces it.
	 */
	void init() {
		initActionBarTitle(theme.getName());
		tv_name.setText(theme.getName());
		String about = "";
		// With a supported version of "6.0", the text becomes the supported-version label, then
		// "6.0", a line break and the description.
		if (!TextUtils.isEmpty(theme.getSupport_ver())) {
			about = new StringBuilder(getString(R.string.str_theme_suport_ver))
					.append(theme.getSupport_ver()).append("\n")
					.append(theme.getDescription()).toString();
		} else {
			about = theme.getDescription();
		}
		tv_about.setText(about);
		if (TextUtils.isEmpty(theme.getSize())) {
			tv_size.setVisibility(View.INVISIBLE);
		} else {
			String content = theme.getSize();
			// The separator is added only when an author follows, so "2.1M" with an author becomes
			// "2.1M | ".
			if (!TextUtils.isEmpty(theme.getAuthor())) {
				content = new StringBuilder(content).append(" | ").toString();
			}
			tv_size.setText(content);
		}
		if (TextUtils.isEmpty(theme.getAuthor())) {
			tv_author.setVisibility(View.GONE);
			tv_author_title.setVisibility(View.GONE);
		} else {
			tv_author.setText(theme.getAuthor());
		}
		// When both size and author are missing, the row is set to GONE rather than INVISIBLE so
		// it leaves no blank space.
		if (TextUtils.isEmpty(theme.getSize())
				&& TextUtils.isEmpty(theme.getAuthor())) {
			tv_size.setVisibility(View.GONE);
			tv_author.setVisibility(View.GONE);
			tv_author_title.setVisibility(View.GONE);
		}
		if (Env.get().isVip() && theme.getCostVip() >= 0) {
			cost = theme.getCostVip();
			btn_use.setText(getString(R.string.str_theme_buy_unused,
					theme.getCostVip()));
		} else {
			cost = theme.getCost();
			btn_use.setText(getString(R.string.str_theme_buy_unused,
					theme.getCost()));
		}
		tv_like_count.setText(theme.getLikeCnt() + "");
		JSONArray jsonarray;
		try {
			// Screenshots are held as a JSON array string of URLs. Each URL becomes a Volley
			// NetworkImageView with a placeholder, and a parse failure skips only the gallery.
			jsonarray = new JSONArray(theme.getScreenshots());
			List<View> datas = new ArrayList<View>();
			for (int i = 0; i < jsonarray.length(); i++) {
				NetworkImageView siv = new NetworkImageView(
						mCustomImageGallery.getContext());
				siv.setDefaultImageResId(R.drawable.detail_gallery_load);
				siv.setImageUrl(jsonarray.getString(i), ImageManager.get()
						.getImageLoader());
				datas.add(siv);
			}
			// Each gallery item is half the screen width and 1.78 times as tall: a 1080-pixel
			// screen gives 540 by 961.
			int base_w = UIManager.get().getScreenWidth() / 2;
			mCustomImageGallery.initDatas(base_w, (int) (base_w * 1.78), datas);
			mCustomImageGallery.setOnCustomImageGalleryClickListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This first style comes from hadBuy and may be overridden just below.
		if (!hadBuy) {
			setUnUseStyle();
		} else {
			setUseStyle();
		}
		// 检测是否可以升级
		if (WXThemeManager.get().isUseTheme(theme.getId())) {
			// A theme that is currently applied counts as bought. Its applied version is sent to
			// checkVersionUpdate, which may later switch the button to the update style.
			setUseStyle();
			hadBuy = true;
			String theme_version = WXThemeManager.get().getUseThemeVersion();
			if (!TextUtils.isEmpty(theme_version))
				checkVersionUpdate(theme_version);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When the screen was opened with ACTION_VIEW, Home is started as a fresh task after this
		// activity finishes. API 10 and lower lack FLAG_ACTIVITY_CLEAR_TASK, which was added in
		// API 11, so CLEAR_TOP is used there.
		if (Intent.ACTION_VIEW.equals(action)) {
			Intent mainIntent = new Intent(this, Home.class);
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
				mainIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			else
				mainIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mainIntent);
		}
	}

	@Override
	public void onClick(View v) {
		// Branches on the tapped view's id; a btn_use tap before any theme has loaded does
		// nothing.
		if (v.getId() == R.id.btn_use) {
			if (theme != null) {
				if (!hadBuy) {
					UmengManager.get().onThemeDetailBuy(theme.getName());
					showBuyThemeTips();
				} else {
					if (hasUpdate) {
						UmengManager.get().onThemeUpdateFromDetail(
								theme.getName());
					} else {
						UmengManager.get()
								.onThemeUseFromDetail(theme.getName());
					}
					useTheme(theme);
				}
			}
		} else if (v.getId() == R.id.iv_like) {
			if (isLike == false) {
				doThemeLike();
			}
		} else if (v.getId() == R.id.view_gift) {
			// 显示分享对话框
			showShareDialog();
		} else if (v.getId() == R.id.ibtn_addactionbar) {
			// This is the action-bar share button registered in onResume.
			new ShareWindow(this).show(v);
		} else if (v.getId() == R.id.view_sharetips_tv) {
			// The dismissal is stored through Env, so later visits to the screen start with the
			// tip hidden.
			Env.get().setShowGiftTips();
			view_share_tips.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_info);
		view_pop_mask = findViewById(R.id.view_pop_mask);

		view_share_tips = findViewById(R.id.view_sharetips_tv);
		view_gift = findViewById(R.id.view_gift);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_author_title = (TextView) findViewById(R.id.tv_author_title);
		btn_use = (Button) findViewById(R.id.btn_use);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		tv_like_count = (TextView) findViewById(R.id.tv_like_count);
		mCustomImageGallery = (CustomImageGallery) findViewById(R.id.customImageGallery);
		UIManager.get().setViewScaleLength(btn_use, 256, 60);
	}

	@Override
	public void onCustomImageGalleryClick(CustomImageGallery gallery,
			int position) {
		// The preview receives the whole parcelled theme and the tapped screenshot index.
		if (theme != null) {
			Intent intent = new Intent();
			intent.setClass(ThemeInfo.this, ImagePreview.class);
			intent.putExtra("themeInfo", theme);
			intent.putExtra("pos", position);
			startActivity(intent);
		}
	}

	@Override
	public void onDismiss() {
		// Hides the overlay that buyTheme showed before opening the money wall.
		view_pop_mask.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isInitialize) {
			isInitialize = true;
			initActionBarDisplayShowHomeEnabled(true);
			initActionBarDisplayHomeAsUpEnabled(true);
			initActionBarMenuItems(ENUM_TYPE.TYPE_NULL, ENUM_TYPE.TYPE_NULL,
					ENUM_TYPE.TYPE_NULL);
			// The share button opens ShareWindow: a chat or Moments.
			addActionBarButton(R.string.str_share, this);
			// A parcelled theme is shown at once and then refetched. themeId is then overwritten
			// by the string extra; when that extra is absent it becomes null and no second fetch
			// is made.
			theme = getIntent().getParcelableExtra("themeInfo");
			if (theme != null) {
				init();
				themeId = theme.getId();
				getThemeInfo(themeId);
			}
			themeId = getIntent().getStringExtra("themeId");
			if (!TextUtils.isEmpty(themeId)) {
				getThemeInfo(themeId);
			}
			viewMaskInit();
			action = getIntent().getAction();
			// The gift button appears only when the online parameter v equals 1. If v is missing,
			// the JSONException leaves the gift views as the layout defines them.
			JSONObject jo = OnlineParamsManager.get().getThemeShare();
			try {
				int v = jo.getInt("v");
				if (v == 1) {
					view_gift.setVisibility(View.VISIBLE);
					view_gift.setOnClickListener(this);
					// The tip stays visible until the user taps it once.
					if (Env.get().isShowGiftTips() == false) {
						view_share_tips.setVisibility(View.VISIBLE);
					} else {
						view_share_tips.setVisibility(View.GONE);
					}
					view_share_tips.setOnClickListener(this);
				} else {
					view_gift.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gift share to a chat using the online share parameters; false selects the chat target and
	 * true selects moments. The loading indicator is hidden on complete, error, cancel, or when
	 * the parameters fail to parse.
	 */
	void shareWechat() {
		if (theme != null) {
			UmengManager.get().onTouchThemeGift(theme.getName(), "wechat");
			JSONObject jo = OnlineParamsManager.get().getThemeShare();
			ProgressManager.showLoading(this,
					getString(R.string.str_loading_sharing));
			try {
				WechatManager.get().shareTheme(theme, jo, false,
						new WechatActionListener() {

							@Override
							public void onComplete(String response, Intent data) {
								ProgressManager.hideLoading();
							}

							@Override
							public void onError() {
								ProgressManager.hideLoading();
							}

							@Override
							public void onCancel() {
								ProgressManager.hideLoading();
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressManager.hideLoading();
			}
		}
	}

	@Override
	public void shareWechatFriend() {
		if (theme != null) {
			UmengManager.get().onThemeShareEvent(theme.getName(), "wechat");
			ProgressManager.showLoading(this,
					getString(R.string.str_loading_sharing));
			WechatManager.get().shareTheme(theme, false,
					new WechatActionListener() {

						@Override
						public void onComplete(String response, Intent data) {
							ProgressManager.hideLoading();
						}

						@Override
						public void onError() {
							ProgressManager.hideLoading();
						}

						@Override
						public void onCancel() {
							ProgressManager.hideLoading();
						}
					});
		}
	}

	/**
	 * Same as shareWechat but passes true, so the share goes to moments.
	 */
	void shareWechatMoments() {
		if (theme != null) {
			UmengManager.get().onTouchThemeGift(theme.getName(),
					"wechatMoments");
			JSONObject jo = OnlineParamsManager.get().getThemeShare();
			ProgressManager.showLoading(this,
					getString(R.string.str_loading_sharing));
			try {
				WechatManager.get().shareTheme(theme, jo, true,
						new WechatActionListener() {

							@Override
							public void onComplete(String response, Intent data) {
								ProgressManager.hideLoading();
							}

							@Override
							public void onError() {
								ProgressManager.hideLoading();
							}

							@Override
							public void onCancel() {
								ProgressManager.hideLoading();
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
				ProgressManager.hideLoading();
			}
		}
	}

	@Override
	public void shareWechatTimeLine() {
		if (theme != null) {
			UmengManager.get().onThemeShareEvent(theme.getName(),
					"wechatMoments");
			ProgressManager.showLoading(this,
					getString(R.string.str_loading_sharing));
			WechatManager.get().shareTheme(theme, true,
					new WechatActionListener() {

						@Override
						public void onComplete(String response, Intent data) {
							ProgressManager.hideLoading();
						}

						@Override
						public void onError() {
							ProgressManager.hideLoading();
						}

						@Override
						public void onCancel() {
							ProgressManager.hideLoading();
						}
					});
		}
	}

	void showShareDialog() {
		String[] items = getResources().getStringArray(R.array.share_items);

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.str_share_dialog_title)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Index 0 shares to a chat, and any other index shares to moments.
						if (i == 0) {
							shareWechat();
						} else {
							shareWechatMoments();
						}
					}
				}).create();
		// Tapping outside the list closes the dialog without sharing.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void themeDone() {
		// Clearing hasUpdate makes the next tap report a plain use instead of an update.
		hasUpdate = false;
		setUseStyle();
	}

	@Override
	protected void unpurchase() {
		// Puts the button back into its buy state, clears hadBuy and opens the buy dialog right
		// away.
		setUnUseStyle();
		hadBuy = false;
		showBuyThemeTips();
	}

}

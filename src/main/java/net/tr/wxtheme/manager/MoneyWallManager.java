/*
 * Bridges to an optional offer-wall library that is reached only through reflection. The static
 * block marks the feature enabled when the class net.tr.moneywall.MoneyWallManager loads, and
 * callMoneyWall fetches that class's singleton through get and invokes the named method. Without
 * the library, the same entry points fall back to a toast or an AlertDialog leading to the Mission
 * screen. The ads popup is built once per showing, cleared on dismiss, and gets one recommended
 * app from the online params spliced into its list.
 */
package net.tr.wxtheme.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tr.moneywall.AdsAppWindow;
import net.tr.moneywall.AdsAppWindow.OnInitAppListListener;
import net.tr.moneywall.MAdsApp;
import net.tr.wxtheme.App;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.ui.Mission;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyWallManager {
	static MoneyWallManager instance;
	/**
	 * Class.forName throws rather than returning null for a missing class, so the flag stays false
	 * when the library is absent.
	 */
	static boolean isEnable = false;
	/**
	 * Maps a network id to the suffix added to "show" to name the library method, e.g. 5 gives
	 * showYouMi.
	 */
	Map moneyWallMap = new HashMap();
	AdsAppWindow mAdsAppWindow;
	
	static {
		try {
			Class<?> cls = Class.forName("net.tr.moneywall.MoneyWallManager");
			if (cls != null) {
				isEnable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MoneyWallManager() {
		moneyWallMap.put(1, "WanPu");//万普
		moneyWallMap.put(14, "DuoMeng");//多盟
		moneyWallMap.put(10, "QuMi");//趣米
		moneyWallMap.put(9, "DianLe");//点乐
		moneyWallMap.put(5, "YouMi");//有米
	}

	public static MoneyWallManager get() {
		if (instance == null) {
			instance = new MoneyWallManager();
		}
		return instance;
	}

	/**
	 * The message shows the balance plus the coupon balance; the positive button opens Mission.
	 */
	private void showCoinsUnenoughTips(final Activity ac) {
		showDialog(ac, ac.getString(2131427556),
				ac.getString(R.string.moneywall_app_not_enough_coins_need_more_coins_tips,
						Env.get().getBalance() + Env.get().getCouponBalance()),
				ac.getString(R.string.cancel), null, ac.getString(R.string.download), 
				new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent mission = new Intent();
						mission.setClass(ac, Mission.class);
						ac.startActivity(mission);
					}
				}, false, null);
	}

	/**
	 * Returns the invoked method's result, or null on any failure: no library, no method with
	 * exactly these parameter types, or an exception inside the call. The receiver passed to the
	 * static get is ignored.
	 */
	public Object callMoneyWall(String method, 
			@SuppressWarnings("rawtypes") Class[] parameterTypes, Object... params) {
		try {
			Class<?> cls = Class.forName("net.tr.moneywall.MoneyWallManager");
			if (cls != null) {
				Object wall = cls.getMethod("get").invoke(cls);
				Method mtd = cls.getMethod(method, parameterTypes);
				return mtd.invoke(wall, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void destroy(final Activity ac) {
		if (isEnable) {
			callMoneyWall("destroy", new Class[] { Activity.class }, ac);
		}
	}

	/**
	 * The user id is the second, String argument, matching the declared signature.
	 */
	public void init(final Activity ac) {
		if (isEnable) {
			callMoneyWall("init", new Class[] { Activity.class, String.class }, ac, Env.get().getUserId());
		}
	}

	public boolean isEnable() {
		return isEnable;
	}

	/**
	 * @usage 指定正式渠道可以显示	
	 */
	public boolean isShowMoneyWall(String[] channels) {
		// Matches the app channel case-insensitively; false when the library is missing or no
		// channel matches.
		if (isEnable) {
			for (String channel: channels) {
				if (AppManager.get().getChannel().equalsIgnoreCase(channel)) {
					return true;
				}
			}
		}
		return false;
	}

	
	/**
	 * A window is built only when none is kept. Its "more" button opens Mission and dismisses it,
	 * while the dismiss listener and the points are applied on every call.
	 */
	public void showAdsAppWindow(View parent, final Activity activity, Integer points, final PopupWindow.OnDismissListener dl) {
		if (mAdsAppWindow == null) {
			mAdsAppWindow = new AdsAppWindow(activity, Env.get().getUserId(), Env.get().getBalance() + Env.get().getCouponBalance());
			mAdsAppWindow.setOnBtnMoreClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mission = new Intent();
					mission.setClass(activity, Mission.class);
					activity.startActivity(mission);
					mAdsAppWindow.dismiss();
				}
			});
			mAdsAppWindow.setOnInitAppListListener(new OnInitAppListListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public List onInit(List list) {
					try {
						JSONObject appRec = OnlineParamsManager.get().getRecApp();
						if (appRec.getInt("v") == 1 && !AppManager.get().isAppExists(App.getApp(), appRec.getString("p"))) {
							// Insert position: 15 by default, clamped to the last existing index,
							// e.g. a list of 4 gives 3, so the app lands before the current last
							// item; an empty list gives 0. A missing "v" or "p" throws
							// JSONException and leaves the list unchanged.
							int index = 15;
							if (list.size() == 0) {
								index = 0;
							} else if (index > list.size() - 1) {
								index = list.size() - 1;
							}
							list.add(index, new MAdsApp(appRec));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return list;
				}
			});
		}
		mAdsAppWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// the next show builds the window for its own activity and balance
				mAdsAppWindow = null;
				if (dl != null) {
					dl.onDismiss();
				}
			}
		});
		mAdsAppWindow.setPoints(points);
		mAdsAppWindow.show(parent);
	}
	
	protected void showDialog(Activity ac, String title, String msg,
			String negBtnTxt, OnClickListener negBtn, String posBtnTxt,
			OnClickListener posBtn, boolean canceledTouchOutside, OnDismissListener dl) {
		// No dialog is built for a finishing activity.
		if (!ac.isFinishing()) {
			AlertDialog mAppDialog = new AlertDialog.Builder(ac).setTitle(title).setMessage(msg).
										setNegativeButton(negBtnTxt, negBtn).
										setPositiveButton(posBtnTxt, posBtn).create();
			mAppDialog.setCanceledOnTouchOutside(canceledTouchOutside);
			if (dl != null) {				
				mAppDialog.setOnDismissListener(dl);
			}
			mAppDialog.show();
		}
	}

	/**
	 * With the library present, an unknown network id does nothing; the toast appears only when
	 * the library is absent.
	 */
	public void showMoneyWall(Activity ac, int network) {
		if (isEnable) {
			if (moneyWallMap.containsKey(network)) {
				callMoneyWall("show" + moneyWallMap.get(network), new Class[] {});
			}
		} else {
			Toast.makeText(ac, R.string.url_wait, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * showAdsAppWindow is looked up with an Integer parameter, so points is boxed to match;
	 * instance is set because this method runs on it.
	 */
	public void showNotEnoughMoney(View parent, Activity ac, int points, PopupWindow.OnDismissListener dl) {
		if (isEnable) {
			try {
				MoneyWallManager.class.getMethod("showAdsAppWindow", new Class[] {View.class, Activity.class, Integer.class, PopupWindow.OnDismissListener.class})
					.invoke(instance, parent, ac, points, dl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showCoinsUnenoughTips(ac);
		}
	}
}

/*
 * Runs the screen that applies a theme. A full-screen mask with four step rows (a text, a checkbox
 * and a progress bar each) shows progress from the package lookup to completion. The public
 * useTheme(MTheme) and useDIYTheme(MTheme) show the mask, request package lists through
 * WXAPIHelper, and pass the parsed JSON to overloads that pick the package whose wechat version
 * equals the installed one and start a WXThemeManager task. That task reports back through
 * mThemeListener, which posts step() changes to the UI thread. isThemeWait and themeTaskId are
 * shared by requests, callbacks, the cancel dialog and onBackPressed.
 */
package net.tr.wxtheme.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.tr.wxtheme.common.CC;
import net.tr.wxtheme.common.Debug;
import net.tr.wxtheme.manager.ErrorManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXThemeManager;
import net.tr.wxtheme.model.MTheme;
import net.tr.wxtheme.model.MThemePackage;
import net.tr.wxtheme.ui.dialog.RootTips;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeBase extends Base {

	/**
	 * Overlay covering the screen while a theme is applied; each step row below pairs a checkbox,
	 * shown once the step is done, with a progress bar, shown while it is pending.
	 */
	View view_mask;
	TextView tv_step1;
	TextView tv_step2;
	TextView tv_step3;
	TextView tv_step4;
	CheckBox cb_step1;
	CheckBox cb_step2;
	CheckBox cb_step3;
	CheckBox cb_step4;
	ProgressBar pb_step1;
	ProgressBar pb_step2;
	ProgressBar pb_step3;
	ProgressBar pb_step4;
	/**
	 * Set by viewMaskInit so the public entry points look up the mask views only once.
	 */
	boolean is_theme_use_mask_init = false;
	/**
	 * True while a package request is outstanding; response handlers act only while it is still
	 * true, so a response that arrives after the user cancels is dropped.
	 */
	boolean isThemeWait = false;
	/**
	 * Id returned by WXThemeManager.theme; -1 means no task, and it is reset to -1 on error and on
	 * completion.
	 */
	int themeTaskId = -1;
	
	/**
	 * Exact string match, so a package for "6.5" does not match an installed "6.5.1".
	 */
	private boolean check_wechat_version(String needwechatversions, String currentwechatversion) {
		return needwechatversions.equals(currentwechatversion);
	}
	
	/**
	 * Resets all four rows to the initial state: every step shows its waiting text with its
	 * progress bar spinning, and no checkbox is shown yet.
	 */
	private void maskValueInit() {
		tv_step1.setText(net.tr.wxtheme.R.string.ui_message_theme_start);
		tv_step2.setText(net.tr.wxtheme.R.string.ui_message_theme_download_wait);
		tv_step3.setText(net.tr.wxtheme.R.string.ui_message_theme_check_wait);
		tv_step4.setText(net.tr.wxtheme.R.string.ui_message_theme_theme_wait);
		cb_step1.setVisibility(View.INVISIBLE);
		cb_step2.setVisibility(View.INVISIBLE);
		cb_step3.setVisibility(View.INVISIBLE);
		cb_step4.setVisibility(View.INVISIBLE);
		pb_step1.setVisibility(View.VISIBLE);
		pb_step2.setVisibility(View.VISIBLE);
		pb_step3.setVisibility(View.VISIBLE);
		pb_step4.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The OK button shows a restart toast before calling CC.crb(); the final false argument is
	 * passed through to Base.showDialog.
	 */
	final void showSuccess() {
		showDialog(
				getString(net.tr.wxtheme.R.string.ui_dialog_title_notice), 
				getString(net.tr.wxtheme.R.string.ui_message_theme_success), 
				getString(net.tr.wxtheme.R.string.ui_message_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(ThemeBase.this, net.tr.wxtheme.R.string.ui_message_theme_need_restart, Toast.LENGTH_SHORT).show();
						CC.crb();
					}
				}, false);
	}
	
	/**
	 * Confirming the cancel clears isThemeWait so a late package response is ignored, cancels the
	 * running task by themeTaskId, and closes the activity; the continue button has no listener.
	 */
	private void showThemeCancelTips() {
		showDialog(
				getString(net.tr.wxtheme.R.string.ui_dialog_title_notice), 
				getString(net.tr.wxtheme.R.string.ui_message_theme_cancel), 
				getString(net.tr.wxtheme.R.string.ui_btn_continue), 
				null, 
				getString(net.tr.wxtheme.R.string.condialog_btn_yes), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UmengManager.get().onEvent("UseThemeCancel");
						isThemeWait = false;
						WXThemeManager.get().themeCancel(themeTaskId);
						finish();
					}
				});
	}
	
	/**
	 * Must run before maskValueInit, step or any mask visibility change, since those use these
	 * fields directly.
	 */
	protected void viewMaskInit() {
		view_mask = findViewById(net.tr.wxtheme.R.id.view_mask);
		tv_step1 = (TextView) findViewById(net.tr.wxtheme.R.id.tv_step1);
		tv_step2 = (TextView) findViewById(net.tr.wxtheme.R.id.tv_step2);
		tv_step3 = (TextView) findViewById(net.tr.wxtheme.R.id.tv_step3);
		tv_step4 = (TextView) findViewById(net.tr.wxtheme.R.id.tv_step4);
		cb_step1 = (CheckBox) findViewById(net.tr.wxtheme.R.id.cb_step1);
		cb_step2 = (CheckBox) findViewById(net.tr.wxtheme.R.id.cb_step2);
		cb_step3 = (CheckBox) findViewById(net.tr.wxtheme.R.id.cb_step3);
		cb_step4 = (CheckBox) findViewById(net.tr.wxtheme.R.id.cb_step4);
		pb_step1 = (ProgressBar) findViewById(net.tr.wxtheme.R.id.pb_step1);
		pb_step2 = (ProgressBar) findViewById(net.tr.wxtheme.R.id.pb_step2);
		pb_step3 = (ProgressBar) findViewById(net.tr.wxtheme.R.id.pb_step3);
		pb_step4 = (ProgressBar) findViewById(net.tr.wxtheme.R.id.pb_step4);
		
		// swallows clicks so the views under the mask stay untouched
		view_mask.setOnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		is_theme_use_mask_init = true;
	}
	
	/**
	 * Each stage marks the earlier rows done and the later ones pending; for example STEP_CHECK
	 * shows checkboxes 1 to 3 and keeps only progress bar 4 visible, while STEP_THEME_USE shows
	 * all four checkboxes. Any other value changes nothing.
	 */
	final void step(int which) {
		switch (which) {
		case STEP_THEME_INFO:
			tv_step1.setText(net.tr.wxtheme.R.string.ui_message_theme_info);
			// Row 2 starts the download text at 0%; onDownloadProgress later replaces the
			// percentage.
			tv_step2.setText(getString(net.tr.wxtheme.R.string.ui_message_theme_download, "0%"));
			tv_step3.setText(net.tr.wxtheme.R.string.ui_message_theme_check_wait);
			tv_step4.setText(net.tr.wxtheme.R.string.ui_message_theme_theme_wait);
			cb_step1.setVisibility(View.VISIBLE);
			cb_step2.setVisibility(View.INVISIBLE);
			cb_step3.setVisibility(View.INVISIBLE);
			cb_step4.setVisibility(View.INVISIBLE);
			pb_step1.setVisibility(View.INVISIBLE);
			pb_step2.setVisibility(View.VISIBLE);
			pb_step3.setVisibility(View.VISIBLE);
			pb_step4.setVisibility(View.VISIBLE);
			
			break;
			
		case STEP_DOWNLOAD:
			tv_step1.setText(net.tr.wxtheme.R.string.ui_message_theme_info);
			tv_step2.setText(net.tr.wxtheme.R.string.ui_message_theme_download_wait);
			tv_step3.setText(net.tr.wxtheme.R.string.ui_message_theme_check);
			tv_step4.setText(net.tr.wxtheme.R.string.ui_message_theme_theme_wait);
			cb_step1.setVisibility(View.VISIBLE);
			cb_step2.setVisibility(View.VISIBLE);
			cb_step3.setVisibility(View.INVISIBLE);
			cb_step4.setVisibility(View.INVISIBLE);
			pb_step1.setVisibility(View.INVISIBLE);
			pb_step2.setVisibility(View.INVISIBLE);
			pb_step3.setVisibility(View.VISIBLE);
			pb_step4.setVisibility(View.VISIBLE);
			break;
			
		case STEP_CHECK:
			tv_step1.setText(net.tr.wxtheme.R.string.ui_message_theme_info);
			tv_step2.setText(net.tr.wxtheme.R.string.ui_message_theme_download_wait);
			tv_step3.setText(net.tr.wxtheme.R.string.ui_message_theme_check_wait);
			tv_step4.setText(getString(net.tr.wxtheme.R.string.ui_message_theme_theme, "0%"));
			cb_step1.setVisibility(View.VISIBLE);
			cb_step2.setVisibility(View.VISIBLE);
			cb_step3.setVisibility(View.VISIBLE);
			cb_step4.setVisibility(View.INVISIBLE);
			pb_step1.setVisibility(View.INVISIBLE);
			pb_step2.setVisibility(View.INVISIBLE);
			pb_step3.setVisibility(View.INVISIBLE);
			pb_step4.setVisibility(View.VISIBLE);
			break;
			
		case STEP_THEME_USE:
			tv_step1.setText(net.tr.wxtheme.R.string.ui_message_theme_info);
			tv_step2.setText(net.tr.wxtheme.R.string.ui_message_theme_download_wait);
			tv_step3.setText(net.tr.wxtheme.R.string.ui_message_theme_check_wait);
			tv_step4.setText(net.tr.wxtheme.R.string.ui_message_theme_theme_wait);
			cb_step1.setVisibility(View.VISIBLE);
			cb_step2.setVisibility(View.VISIBLE);
			cb_step3.setVisibility(View.VISIBLE);
			cb_step4.setVisibility(View.VISIBLE);
			pb_step1.setVisibility(View.INVISIBLE);
			pb_step2.setVisibility(View.INVISIBLE);
			pb_step3.setVisibility(View.INVISIBLE);
			pb_step4.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * These final fields have constant initializers, so they are compile-time constants, which is
	 * what allows them as case labels in step() even though they are instance fields declared
	 * after it.
	 */
	private final int STEP_THEME_INFO = 1;
	private final int STEP_DOWNLOAD = 2;
	private final int STEP_CHECK = 3;
	private final int STEP_THEME_USE = 4;
	
	/**
	 * Takes the first package whose version equals the installed one, marks it as a DIY theme,
	 * copies the DIY zip file onto it, starts the theme task, then reports the DIY id through
	 * WXAPIHelper. Any later packages are not looked at.
	 */
	final void useDIYTheme(final MTheme diy_theme, final JSONArray detail) throws JSONException {
		String wechatversion = WXThemeManager.get().getWechatVersionNameSimple();
		Debug.reportError("===Run step 4===" + wechatversion);
		StringBuffer b = new StringBuffer();
		List<MThemePackage> packages = MThemePackage.parse(detail);
		Debug.reportError("===Run step 5===" + packages.size());
		for (MThemePackage t : packages) {
			String w = t.getWechatversion();
			if (!check_wechat_version(w, wechatversion)) {
				// Collects each rejected version with a leading space; with installed "6.5" and
				// packages "6.3" and "6.6" the message receives "6.5 6.3 6.6".
				b.append(" ");
				b.append(w);
			} else {
				Debug.reportError("===Run step 6===" + t.getBundle());
				step(STEP_THEME_INFO);
				t.setType(MThemePackage.ThemeTypes.DIY_THEME);
				t.setDiyZipFile(diy_theme.getDiyZipFile());
				themeTaskId = WXThemeManager.get().theme(diy_theme, t, mThemeListener);
				WXAPIHelper.get().useDIYTheme(diy_theme.getDiyId(), null);
				return;
			}
		}
		
		// Only reached when no package matched.
		// Posted so the dialog is shown on the UI thread, whichever thread parsed the response.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view_mask.setVisibility(View.GONE);
				if (!isFinishing()) {
					showDialog(
							getString(net.tr.wxtheme.R.string.ui_dialog_title_notice), 
							String.format(getString(net.tr.wxtheme.R.string.ui_message_version_check_content), wechatversion + b.toString()), 
							getString(net.tr.wxtheme.R.string.ui_message_ok));	
				}
			}
		});
	}
	
	/**
	 * Same matching as the DIY overload, without the DIY type and zip. An exception from starting
	 * the task is only printed and the method still returns, so the no-match dialog is not shown.
	 */
	final void useTheme(final MTheme theme, JSONArray detail) throws JSONException {
		String wechatversion = WXThemeManager.get().getWechatVersionNameSimple();
		StringBuffer b = new StringBuffer();
		List<MThemePackage> packages = MThemePackage.parse(detail);
		for (MThemePackage t : packages) {
			String w = t.getWechatversion();
			if (!check_wechat_version(w, wechatversion)) {
				b.append(" ");
				b.append(w);
			} else {
				try {
					step(STEP_THEME_INFO);
					themeTaskId = WXThemeManager.get().theme(theme, t, mThemeListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view_mask.setVisibility(View.GONE);
				if (!isFinishing()) {
					showDialog(
							getString(net.tr.wxtheme.R.string.ui_dialog_title_notice), 
							String.format(getString(net.tr.wxtheme.R.string.ui_message_version_check_content), wechatversion + b.toString()), 
							getString(net.tr.wxtheme.R.string.ui_message_ok));	
				}
			}
		});
	}
	
	/**
	 * The manager calls these from any thread, so every UI change is posted with runOnUiThread.
	 * onDownloadStart shows the first stage, onCheckEnvState and onDownloadFinish the second,
	 * onThemeStart the third, and onThemeDone the last.
	 */
	WXThemeManager.ThemeListener mThemeListener = new WXThemeManager.ThemeListener() {

		@Override
		public void onCheckEnvState() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					step(STEP_DOWNLOAD);
				}
			});
		}

		@Override
		public void onDownloadFinish() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					step(STEP_DOWNLOAD);
				}
			});
		}

		@Override
		public void onDownloadProgress(final int progress) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Replaces only the percentage text of row 2; the row's checkbox and progress
					// bar are left as they are.
					tv_step2.setText(String.format(getString(net.tr.wxtheme.R.string.ui_message_theme_download), progress + "%"));
				}
			});
		}

		@Override
		public void onDownloadStart() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					step(STEP_THEME_INFO);
				}
			});
		}

		@Override
		public void onError(final int errorCode, final String errorMessage) {
			// Logged on the calling thread before the UI work is posted.
			Debug.reportError("Import error: " + errorCode + "   " + errorMessage);
			ThemeBase.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clearing the id lets onBackPressed leave the screen normally once the task
					// has failed.
					themeTaskId = -1;
					view_mask.setVisibility(View.GONE);
					UmengManager.get().onThemeUseError(errorCode, errorMessage);
					if (!isFinishing()) {
						// Error -901 gets the RootTips dialog; any other code is turned into a
						// toast through ErrorManager.
						if (errorCode == -901) {
							new RootTips(ThemeBase.this).show();
						} else {
							Toast.makeText(ThemeBase.this, ErrorManager.get().getMessage(errorCode), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		@Override
		public void onThemeDone() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// themeDone() runs after the mask is hidden and the id is reset, and before
					// the success dialog is shown.
					step(STEP_THEME_USE);
					view_mask.setVisibility(View.GONE);
					themeTaskId = -1;
					themeDone();
					showSuccess();
					UmengManager.get().onEvent("UseThemeSuccess");
				}
			});
		}

		@Override
		public void onThemeProgress(final int progress) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Same percentage update as onDownloadProgress, applied to row 4.
					tv_step4.setText(String.format(getString(net.tr.wxtheme.R.string.ui_message_theme_theme), progress + "%"));
				}
			});
		}

		@Override
		public void onThemeStart() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					step(STEP_CHECK);
				}
			});
		}
	};
	
	/**
	 * Does nothing in this class; runs on the UI thread after the no-purchase toast when the
	 * server answers errno 5002.
	 */
	protected void unpurchase() {
		
	}
	
	/**
	 * Does nothing in this class; runs on the UI thread from onThemeDone before the success
	 * dialog.
	 */
	protected void themeDone() {
		
	}
	
	public void showDownloadWeChatTips(String errorMessage) {
		showDialog(
			getString(net.tr.wxtheme.R.string.ui_dialog_title_notice), 
			errorMessage,
			getString(net.tr.wxtheme.R.string.ui_btn_download_wechat), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
	}
	
	/**
	 * If the wechat app is not installed, only a toast is shown and the mask stays hidden.
	 * Otherwise the mask is reset and shown, and isThemeWait is set before the request so a back
	 * press during the lookup opens the cancel dialog.
	 */
	public void useTheme(final MTheme theme) {
		if (!is_theme_use_mask_init) {
			viewMaskInit();
		}
		if (!WXThemeManager.get().isWechatInstall()) {
			Toast.makeText(ThemeBase.this, net.tr.wxtheme.R.string.ui_message_theme_no_wechat, Toast.LENGTH_SHORT).show();
		} else {
			view_mask.setVisibility(View.VISIBLE);
			maskValueInit();
			
			isThemeWait = true;
			WXAPIHelper.get().getThemePackage(
					theme.getId(), 
					null,
					new WXAPIHelper.OnResponseListener() {
						
						@Override
						public void onSuccess(final String responseString) {
							try {
								final JSONArray detail = new JSONArray(responseString);
								// The check-and-clear means a response is used at most once and is
								// skipped if the user already cancelled.
								if (isThemeWait) {
									isThemeWait = false;
									// Resolves to ThemeBase.useTheme(MTheme, JSONArray), since the
									// listener has no method of that name.
									useTheme(theme, detail);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// hides the mask and shows the server error toast
								onError(e.getMessage());
							} finally {
								// Runs even after a parse failure, so the wait flag never stays
								// set once a response has arrived.
								isThemeWait = false;
							}
						}
						
						@Override
						public void onError(String responseString) {
							isThemeWait = false;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									view_mask.setVisibility(View.GONE);
								}
							});
							// An empty or null body hides the mask without any toast.
							if (responseString != null && !TextUtils.isEmpty(responseString)) {
								try {
									final JSONObject j = new JSONObject(responseString);
									// A body whose errno is 5002 gets the no-purchase toast and
									// unpurchase(); any other body, including one that is not
									// valid JSON or has no errno, falls through to the server
									// error toast.
									if (j.getInt("errno") == 5002) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(ThemeBase.this, net.tr.wxtheme.R.string.ui_message_no_theme_purchased, Toast.LENGTH_SHORT).show();
												unpurchase();
											}
										});
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ThemeBase.this, net.tr.wxtheme.R.string.message_server_error, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						
						@Override
						public void onCache(String responseString) {
						}
					});
		}
	}
	/**
	 * Runs in two requests: isCanUseDIYTheme returns a status that picks which package set to ask
	 * for, then getDIYPackage returns the packages, whose "package" array goes to
	 * useDIYTheme(MTheme, JSONArray).
	 */
	public void useDIYTheme(final MTheme diy_theme) {
		if (!is_theme_use_mask_init) {
			viewMaskInit();
		}
		if (!WXThemeManager.get().isWechatInstall()) {
			Toast.makeText(ThemeBase.this, net.tr.wxtheme.R.string.ui_message_theme_no_wechat, Toast.LENGTH_SHORT).show();
		} else {
			view_mask.setVisibility(View.VISIBLE);
			maskValueInit();
			isThemeWait = true;
			// Declared first so the status listener below can pass it to getDIYPackage.
			final WXAPIHelper.OnResponseListener mGetPackageListener = new WXAPIHelper.OnResponseListener() {
				
				@Override
				public void onSuccess(final String responseString) {
					Debug.reportError("===Run step 2===OK");
					try {
						JSONObject obj = new JSONObject(responseString);
						if (isThemeWait) {
							isThemeWait = false;
							Debug.reportError("===Run step 3===");
							useDIYTheme(diy_theme, obj.getJSONArray("package"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						onError(e.getMessage());
					} finally {
						isThemeWait = false;
					}
				}
				
				@Override
				public void onError(String responseString) {
					Debug.reportError("===Run step 2===Error" + responseString);
					// Unlike the plain theme flow, this goes through hideMask, which also clears
					// isThemeWait.
					hideMask();
					if (responseString != null && !TextUtils.isEmpty(responseString)) {
						try {
							final JSONObject j = new JSONObject(responseString);
							if (j.getInt("errno") == 5002) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ThemeBase.this, net.tr.wxtheme.R.string.ui_message_no_theme_purchased, Toast.LENGTH_SHORT).show();
										unpurchase();
									}
								});
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ThemeBase.this, net.tr.wxtheme.R.string.message_server_error, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				
				@Override
				public void onCache(String responseString) {
					
				}
			};
			WXAPIHelper.OnResponseListener checkListener = new WXAPIHelper.OnResponseListener() {
				@Override
				public void onSuccess(String responseString) {
					Debug.reportError("===Run step 1===OK");
					try {
						JSONObject object = new JSONObject(responseString);
						JSONArray data = object.getJSONArray("data");
						// Only the first entry of "data" is read; an empty array throws and is
						// handled as a server error.
						JSONObject itemData = data.getJSONObject(0);
						MTheme.StatusDIY diy_status = MTheme.StatusDIY.getStatusByCode(itemData.getString("status"));
						Debug.reportError("检测appkey当前DIY主题的状态" + diy_status);
						// Stays true for every status that sends a package request; it becomes
						// false only for a HAVE_USED whose diyid matches this theme, or for any
						// status not listed.
						boolean usable = true;
						switch (diy_status) {
						case INVALID:
						case NOT_THIS_THEME:
							WXAPIHelper.get().getDIYPackage(MThemePackage.Wechat.VERSIONS_ALL, mGetPackageListener);
							break;
						case CURRENT_VERSION:
							WXAPIHelper.get().getDIYPackage(MThemePackage.Wechat.VERSIONS_CURRENT, mGetPackageListener);
							break;
						case USEABLE:
							WXAPIHelper.get().getDIYPackage(MThemePackage.Wechat.VERSIONS_75, mGetPackageListener);
							break;
						case HAVE_USED:
							// Compares against the top-level "diyid" of the response, not the one
							// inside the data entry.
							if (diy_theme.getDiyId().equals(object.getString("diyid"))) {
								usable = false;
							} else {
								WXAPIHelper.get().getDIYPackage(MThemePackage.Wechat.VERSIONS_75, mGetPackageListener);
							}
							break;
						default:
							usable = false;
							break;
						}
						if (!usable) {
							hideMask();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ThemeBase.this, net.tr.wxtheme.R.string.ui_message_theme_diy_wechat_version_short, Toast.LENGTH_LONG).show();
								}
							});
						}
					} catch (Exception e) {
						// Calls this listener's own onError, which hides the mask and always shows
						// the server error toast.
						onError(e.getMessage());
					}
				}
				
				@Override
				public void onError(String responseString) {
					Debug.reportError("===Run step 1===Error" + responseString);
					hideMask();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ThemeBase.this, net.tr.wxtheme.R.string.message_server_error, Toast.LENGTH_SHORT).show();
						}
					});
				}
				@Override
				public void onCache(String responseString) {
				}
			};
			Debug.reportError("===Run step 1===");
			WXAPIHelper.get().isCanUseDIYTheme(checkListener);
		}
	}
	
	/**
	 * Can be called from any thread: the flag is cleared at once, and the visibility change is
	 * posted to the UI thread.
	 */
	void hideMask() {
		isThemeWait = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view_mask.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// While the manager reports the task as running, or a package request is still pending,
		// back asks for confirmation instead of leaving.
		if (WXThemeManager.get().isDoTask(themeTaskId) 
				|| isThemeWait) {
			showThemeCancelTips();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

/*
 * Backs the mission list of a Mission screen by merging two JSON lists into one list of section
 * headers, pay plans and tasks, and by routing each row button to the action for its task. getView
 * lays rows out as items[0], then every payItems entry, then the rest of items. btnState paints
 * each task button grey or orange from TaskManager or Env state. onClick dispatches on the task id
 * stored in the button tag to money walls, activities, WeChat shares, a check-in dialog or SMS
 * phone binding. The callbacks from those actions hide the shared loading indicator, toast on the
 * UI thread and call notifyDataSetChanged, so buttons are repainted from the new task state.
 */
package net.tr.wxtheme.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import java.util.HashMap;
import java.util.List;

import net.tr.wxtheme.R;
import net.tr.wxtheme.common.Debug;
import net.tr.wxtheme.common.Env;
import net.tr.wxtheme.manager.AdsManager;
import net.tr.wxtheme.manager.MoneyWallManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.PaymentManager;
import net.tr.wxtheme.manager.ProgressManager;
import net.tr.wxtheme.manager.TaskManager;
import net.tr.wxtheme.manager.UIManager;
import net.tr.wxtheme.manager.UmengManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXAPIHelper.OnResponseListener;
import net.tr.wxtheme.ui.Mission;
import net.tr.wxtheme.ui.Mission.OnWeiboAuth;
import net.tr.wxtheme.ui.PayPlan;
import net.tr.wxtheme.ui.TaskFollow;
import net.tr.wxtheme.wechat.WechatActionListener;
import net.tr.wxtheme.wechat.WechatManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for task buttons, so every task row shares one handler that reads
 * the task id from the button tag.
 */
public class MissionAdapter extends BaseAdapter implements OnClickListener {
	/**
	 * Owning screen: the Context for inflating and resources, the target of runOnUiThread in
	 * callbacks, and the holder of paymentWindow.
	 */
	Mission mContext;
	/**
	 * Headers and tasks. Entry 0 is shown first and the rest follow the pay plans. Entries with
	 * Mission.TYPE_KEY are headers; the others need id, text and button_text.
	 */
	private List<JSONObject> items;
	/**
	 * Pay plans with id, name and value, where value is in hundredths and is divided by 100 to get
	 * the price.
	 */
	private List<JSONObject> payItems;
	/**
	 * Optional; clicks on task 15 do nothing while it is unset.
	 */
	Mission.OnWeiboAuth mOnWeiboAuth;

	public MissionAdapter(Mission context, List<JSONObject> items,
			List<JSONObject> payItems) {
		mContext = context;
		this.items = items;
		this.payItems = payItems;
	}

	public void setOnWeiboAuth(OnWeiboAuth auth) {
		mOnWeiboAuth = auth;
	}

	@Override
	public int getCount() {
		// Null items gives an empty list; otherwise both lists count, as getView draws every entry
		// of each.
		return items == null ? 0 : items.size() + payItems.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows themselves are never clickable; only the buttons inside them react.
		return false;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A convertView without a tag is inflated afresh, since the holder lives in the tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.woo_coin_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.name);
			holder.btn_dotask = (Button) convertView.findViewById(R.id.dotask);
			holder.ll_wrap = (LinearLayout) convertView
					.findViewById(R.id.task_tag_wrap);
			holder.tv_tag = (TextView) convertView.findViewById(R.id.task_tag);
			holder.rl_dst = (RelativeLayout) convertView
					.findViewById(R.id.taskitemwrap);
			// Sizing happens only on inflation; recycled rows keep the size they already have.
			UIManager.get().setViewScaleLength(holder.btn_dotask, 154, 44);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// a recycled row may bring the disabled button of a bound task 7
		holder.btn_dotask.setEnabled(true);
		try {
			// With 2 pay plans, position 0 reads items[0], positions 1 and 2 read payItems[0] and
			// payItems[1], and position 3 reads items[3 - 2] = items[1].
			if (position == 0 || position > payItems.size()) {
				if (position > 0) {
					position -= payItems.size();
				}
				JSONObject item = items.get(position);
				if (item.has(Mission.TYPE_KEY)) {// 分类标签
					holder.ll_wrap.setVisibility(View.VISIBLE);
					holder.rl_dst.setVisibility(View.GONE);
					// A type matching none of the three branches leaves tv_tag with whatever text
					// the view already held.
					if (item.getString(Mission.TYPE_KEY).equals(
							Mission.TYPE_PAY)) {
						holder.tv_tag.setText(mContext.getResources()
								.getString(R.string.mission_pay_title));
					} else if (item.getString(Mission.TYPE_KEY).equals(
							Mission.TYPE_OFFER)) {
						holder.tv_tag.setText(mContext.getResources()
								.getString(R.string.mission_offer_title));
					} else if (item.getString(Mission.TYPE_KEY).equals(
							Mission.TYPE_SHARE)) {
						holder.tv_tag.setText(mContext.getResources()
								.getString(R.string.mission_share_title));
					}
				} else {
					holder.ll_wrap.setVisibility(View.GONE);
					holder.rl_dst.setVisibility(View.VISIBLE);
					int taskid = item.getInt("id");
					// 任务信息
					String buttonText = item.getString("button_text");
					tvState(holder.tv_title, taskid, item.getString("text"));
					holder.btn_dotask.setText(buttonText);
					// onClick reads this tag to pick the action for the task.
					holder.btn_dotask.setTag(taskid);
					// Runs after setText, so a done task replaces the server text with the
					// completed label.
					btnState(holder.btn_dotask, taskid, buttonText);
					holder.btn_dotask.setOnClickListener(this);
				}
			} else {
				// The index is position - 1 because pay plans start at list position 1, right
				// after the header at 0.
				final JSONObject params = payItems.get(position - 1);
				holder.ll_wrap.setVisibility(View.GONE);
				holder.rl_dst.setVisibility(View.VISIBLE);
				holder.tv_title.setText(params.getString("name"));
				holder.btn_dotask.setText(R.string.mission_pay_action);
				// A fresh listener per bind captures this row's plan and replaces the adapter
				// listener that a recycled task row may have left.
				holder.btn_dotask.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (OnlineParamsManager.get().isSupportWechatPay()) {
							JSONObject info = new JSONObject();
							try {
								// value holds hundredths: "990" gives 9.9, which is sent as the
								// string "9.9".
								float price = Float.parseFloat(params
										.getString("value")) / 100;
								info.put("plan_id", params.getString("id"));
								info.put("plan_name", params.getString("name"));
								info.put("price", Float.toString(price));
								mContext.paymentWindow.setPayinfo(info);
								mContext.paymentWindow.show(v);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// Without WeChat pay support, the plan goes straight to Alipay.
							alipay(params);
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Logs the donation event with the plan name, then starts an Alipay payment for the plan's id,
	 * name and price. A plan missing any key only prints a stack trace.
	 */
	void alipay(JSONObject plan) {
		try {
			UmengManager.get().onDonatePay(plan.getString("name"));
			float price = Float.parseFloat(plan.getString("value")) / 100;
			PaymentManager.get().alipay(mContext, plan.getString("id"),
					plan.getString("name"), Float.toString(price));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each task id to the flag it checks: 3, 4, 8 and 15 read TaskManager.isTaskDone keys, 6
	 * reads isCheckin and 7 reads Env.isBindPhoneNum. Done tasks get grey text, the completed
	 * label and a grey border; pending ones get the orange style with btnText. Id 2 is left as
	 * getView set it, and any other id always looks pending.
	 */
	private void btnState(Button mDotask, int taskId, String btnText) {
		if (taskId == 3) {// 分享到微信好友圈
			if (TaskManager.get().isTaskDone("share_circle")) {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_949494));
				mDotask.setText(R.string.mission_task_completed);
				mDotask.setBackgroundResource(R.drawable.btn_task_grey_border);
			} else {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_ff7f00));
				mDotask.setText(btnText);
				mDotask.setBackgroundResource(R.drawable.btn_task_orange_border);
			}
		} else if (taskId == 4) {// 分享到微信聊天
			if (TaskManager.get().isTaskDone("share_wechat")) {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_949494));
				mDotask.setText(R.string.mission_task_completed);
				mDotask.setBackgroundResource(R.drawable.btn_task_grey_border);
			} else {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_ff7f00));
				mDotask.setText(btnText);
				mDotask.setBackgroundResource(R.drawable.btn_task_orange_border);
			}
		} else if (taskId == 6) {// 每日签到
			if (TaskManager.get().isCheckin()) {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_949494));
				mDotask.setText(R.string.mission_task_completed);
				mDotask.setBackgroundResource(R.drawable.btn_task_grey_border);
			} else {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_ff7f00));
				mDotask.setText(btnText);
				mDotask.setBackgroundResource(R.drawable.btn_task_orange_border);
			}
		} else if (taskId == 7) {// 绑定手机号
			if (Env.get().isBindPhoneNum()) {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_949494));
				mDotask.setText(R.string.mission_task_completed);
				mDotask.setBackgroundResource(R.drawable.btn_task_grey_border);
				// Only task 7 is disabled when done; the other done tasks stay clickable.
				mDotask.setEnabled(false);
			} else {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_ff7f00));
				mDotask.setText(btnText);
				mDotask.setBackgroundResource(R.drawable.btn_task_orange_border);
				mDotask.setEnabled(true);
			}
		} else if (taskId == 8) {// 公众账号跟随
			if (TaskManager.get().isTaskDone("follow_mp")) {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_949494));
				mDotask.setText(R.string.mission_task_completed);
				mDotask.setBackgroundResource(R.drawable.btn_task_grey_border);
			} else {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_ff7f00));
				mDotask.setText(btnText);
				mDotask.setBackgroundResource(R.drawable.btn_task_orange_border);
			}
		} else if (taskId == 15) {// 微博分享
			if (TaskManager.get().isTaskDone("share_weibo")) {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_949494));
				mDotask.setText(R.string.mission_task_completed);
				mDotask.setBackgroundResource(R.drawable.btn_task_grey_border);
			} else {
				mDotask.setTextColor(mContext.getResources().getColor(
						R.color.color_ff7f00));
				mDotask.setText(btnText);
				mDotask.setBackgroundResource(R.drawable.btn_task_orange_border);
			}
		} else if (taskId == 2) {
			// 永久性任务 什么也不干
		} else {
			mDotask.setTextColor(mContext.getResources().getColor(
					R.color.color_ff7f00));
			mDotask.setText(btnText);
			mDotask.setBackgroundResource(R.drawable.btn_task_orange_border);
		}
	}

	public void onClick(View v) {
		// Only the task button id is handled; clicks from any other view fall through.
		switch (v.getId()) {
		case R.id.dotask:
			// getView set this tag to the task id.
			int taskId = (Integer) v.getTag();
			switch (taskId) {
			// Ids with no case here, such as 11 or 12, do nothing.
			case 1:
				UmengManager.get().onEvent("TouchTaskWapsBtn");
				MoneyWallManager.get().showMoneyWall(mContext, taskId);
				break;
			case 2:
				UmengManager.get().onEvent("TouchTaskDonateBtn");
				mContext.startActivity(new Intent(mContext, PayPlan.class));
				break;
			case 5:
				MoneyWallManager.get().showMoneyWall(mContext, taskId);
				break;
			case 10:
				MoneyWallManager.get().showMoneyWall(mContext, taskId);
				break;
			case 14:
				MoneyWallManager.get().showMoneyWall(mContext, taskId);
				break;
			case 9:
				MoneyWallManager.get().showMoneyWall(mContext, taskId);
				UmengManager.get().onEvent("TouchTaskDianle");
				break;
			case 13:
				AdsManager.get().shareAppAds(mContext);
				UmengManager.get().onEvent("TouchTaskShareAppAds");
				break;
			case 8:
				Intent intent = new Intent();
				intent.setClass(mContext, TaskFollow.class);
				mContext.startActivity(intent);
				UmengManager.get().onEvent("TouchTaskFollow");
				break;
			case 3:
				// 分享到微信好友圈
				UmengManager.get().onTaskShareEvent("wechatMoments");
				// The loading indicator stays up until the share errors, is cancelled, or the task
				// call finishes in OnTaskListener.
				ProgressManager.showLoading(mContext,
						mContext.getString(R.string.progress_share));
				// true targets moments here; case 4 passes false for a chat share.
				WechatManager.get().shareMission(true,
						new WechatActionListener() {
							@Override
							public void onError() {
								ProgressManager.hideLoading();
							}
							
							@Override
							public void onComplete(String action, Intent data) {
								// The task is credited only after the share completes;
								// OnTaskListener then hides the loading indicator and refreshes
								// the rows.
								TaskManager.get().doTask("share_circle",
										new OnTaskListener());
							}

							@Override
							public void onCancel() {
								ProgressManager.hideLoading();
							}
						});
				break;
			case 4:
				// 分享到微信
				UmengManager.get().onTaskShareEvent("wechat");
				ProgressManager.showLoading(mContext,
						mContext.getString(R.string.progress_share));
				WechatManager.get().shareMission(false, new WechatActionListener() {
					@Override
					public void onError() {
						ProgressManager.hideLoading();
					}
					
					@Override
					public void onComplete(String action, Intent data) {
						TaskManager.get().doTask("share_wechat", new OnTaskListener());
					}
					
					@Override
					public void onCancel() {
						ProgressManager.hideLoading();
					}
				});
				break;
			case 15:
				// Weibo sharing is handed back to the screen through this callback.
				if (mOnWeiboAuth != null) {
					mOnWeiboAuth.onAuth();
				}
				break;
			case 6:
				showCheckinDialog();
				break;
			case 7:
				showSMSPanel();
				break;
			}
			break;
		}
	}

	/**
	 * Shows a dialog whose only button shares the check-in to WeChat; mWechatActionListener then
	 * claims the check-in task. Nothing is shown unless mContext is an Activity.
	 */
	private void showCheckinDialog() {
		Builder dialog = new AlertDialog.Builder(mContext);
		if (mContext != null && mContext instanceof Activity) {
			dialog.setTitle(R.string.mission_checkin_dialog_title);
			dialog.setMessage(R.string.mission_checkin_dialog_shareContent);
			dialog.setPositiveButton(
					R.string.mission_checkin_dialog_shareTitle,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ProgressManager.showLoading(mContext,
									mContext.getString(R.string.progress_share));
							WechatManager.get().shareCheckin(true,
									mWechatActionListener);
						}
					});
			dialog.create();
			dialog.show();
		}
	}

	/**
	 * taskId is not used; every task title gets the same dark color.
	 */
	private void tvState(TextView tv_title, int taskId, String content) {
		tv_title.setText(content);
		tv_title.setTextColor(mContext.getResources().getColor(R.color.color_363636));
	}

	/**
	 * Check-in share flow: once the share completes, it reports check_in to TaskManager and turns
	 * the reply into a toast.
	 */
	WechatActionListener mWechatActionListener = new WechatActionListener() {

		@Override
		public void onError() {
			ProgressManager.hideLoading();
			Toast.makeText(mContext, R.string.mission_share_error,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(String action, Intent data) {
			TaskManager.get().doTask("check_in", new OnResponseListener() {
				@Override
				public void onSuccess(String data) {
					ProgressManager.hideLoading();
					try {
						JSONObject json = new JSONObject(data);
						// The reply must hold a boolean valid; when it is true, cost is the coin
						// count put into the success message.
						if (json.getBoolean("valid")) {
							int coins = json.getInt("cost");
							MissionAdapter.this.notify(
									mContext.getString(
											R.string.mission_checkin_shared,
											coins), true);
						} else {
							// An invalid check-in and an unparsable reply both end in the failure
							// message and a refresh.
							mContext.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											mContext,
											R.string.mission_checkin_fail,
											Toast.LENGTH_SHORT).show();
									notifyDataSetChanged();
								}
							});
							MissionAdapter.this.notify(R.string.mission_checkin_fail, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext,
										R.string.mission_checkin_fail,
										Toast.LENGTH_SHORT).show();
								notifyDataSetChanged();
							}
						});
						MissionAdapter.this.notify(R.string.mission_checkin_fail, true);
					}

				}

				@Override
				public void onCache(String data) {
				}

				@Override
				public void onError(String message) {
					ProgressManager.hideLoading();
					// Error and cancel show the share error without refreshing the rows.
					MissionAdapter.this.notify(R.string.mission_share_error, false);
				}
			});
		}

		@Override
		public void onCancel() {
			ProgressManager.hideLoading();
			MissionAdapter.this.notify(R.string.mission_share_error, false);
		}
	};

	/**
	 * Resolves the string resource and forwards it to the String overload.
	 */
	void notify(final int content, final boolean needUpdate) {
		notify(mContext.getString(content), needUpdate);
	}

	/**
	 * Posts through runOnUiThread so callers on any thread can use it. When needUpdate is set it
	 * also calls notifyDataSetChanged, which re-runs btnState against the current task state.
	 */
	void notify(final String content, final boolean needUpdate) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
				if (needUpdate) {
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Shared result handler for task calls. It hides the loading indicator, then toasts on the UI
	 * thread; success also refreshes the rows so the finished task's button turns grey.
	 */
	class OnTaskListener implements OnResponseListener {
		@Override
		public void onSuccess(String data) {
			ProgressManager.hideLoading();
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, R.string.mission_share_success,
							Toast.LENGTH_SHORT).show();
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onCache(String data) {
		}

		@Override
		public void onError(String message) {
			// A failed task call leaves the rows unrefreshed.
			ProgressManager.hideLoading();
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext,
							R.string.mission_share_error_refresh,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Sends the verified number to the server. On success it refreshes the rows and claims the
	 * bind task; on failure it only shows a toast.
	 */
	void bindMobile(String mobile) {
		WXAPIHelper.get().bindMobile(mobile, new OnResponseListener() {
			@Override
			public void onCache(String data) {
			}

			@Override
			public void onSuccess(String data) {
				notifyDataSetChanged();
				// a bound mobile is the task's condition; its coins are then claimed
				TaskManager.get().doTask(TaskManager.TASK_BIND_MOBILE, new OnTaskListener());
			}

			@Override
			public void onError(String message) {
				Toast.makeText(mContext, mContext.getString(R.string.mission_bind_fail), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Opens the SMS verification page. Only a completed result is used: its data is read as a map,
	 * and the map's phone entry goes to bindMobile. Any other result is ignored.
	 */
	void showSMSPanel() {
		RegisterPage page = new RegisterPage();
		page.setRegisterCallback(new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
					String phone = (String) phoneMap.get("phone");
					Debug.d("Setting", "bind mobile : " + phone);
					bindMobile(phone);
				}
			}
		});
		page.show(mContext);
	}

	/**
	 * Views of one row, stored as the row's tag so recycling skips findViewById. tv_tag and
	 * ll_wrap serve headers; tv_title, btn_dotask and rl_dst serve tasks and plans.
	 */
	static class ViewHolder {
		TextView tv_title;
		TextView tv_tag;
		Button btn_dotask;
		LinearLayout ll_wrap;
		RelativeLayout rl_dst;
	}
}

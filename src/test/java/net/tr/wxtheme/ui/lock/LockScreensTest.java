/*
 * Robolectric tests that walk the lock screens the way a user does: the first set-up, the LockHome
 * rows guarded by the pattern or the security answer, WechatTimes counts and sharing, the toolbox
 * guide, the MIUI coach, the old security screens and ShotOld. Each test starts with Lock.signIn,
 * and most then call Lock.setUp. Screens are chained with Lock.next, which takes the last started
 * intent, so the order of clicks and next calls matters. For-result steps hand results back with
 * receiveResult, as the framework would.
 */
package net.tr.wxtheme.ui.lock;

import static net.tr.wxtheme.ui.lock.Lock.draw;
import static net.tr.wxtheme.ui.lock.Lock.next;
import static net.tr.wxtheme.ui.lock.Lock.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.db.DatabaseHelper;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.model.MWechatTimes;
import net.tr.wxtheme.service.LockService;
import net.tr.wxtheme.ui.MyWebView;
import net.tr.wxtheme.ui.popupwindow.LocusGuideWindow;
import net.tr.wxtheme.ui.popupwindow.ToolBoxWindow;
import net.tr.wxtheme.wechat.WechatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** JOBS.md L1, L2, L5, L6, L7: the lock's screens, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
	Activity app = Robolectric.buildActivity(Activity.class).setup().get();

	@Before
	public void signIn() {
		Lock.signIn();
	}

	/**
	 * Cancels the dialog instead of pressing a button, then idles so the cancel handling runs.
	 */
	void cancelLatestDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
		Lock.idle(0);
	}

	/** L1: LocusSet drawn twice -> SecuritySet -> LockService, a lock mode, LockHome. */
	@Test
	public void firstSetUp() {
		LocusSet set = Robolectric.buildActivity(LocusSet.class).setup().get();
		// Three cells is too short.
		draw(set.view_root, "012");
		assertEquals(set.getString(R.string.lock_set_too_short), text(set.view_root, R.id.tv_locus_error));
		// A valid first pattern; the tag now asks for the pattern again.
		draw(set.view_root, "0125");
		assertEquals(set.getString(R.string.lock_reset), text(set.view_root, R.id.tv_locus_tag));
		// A second pattern that differs from the first is reported as a conflict.
		draw(set.view_root, "0124");
		assertEquals(set.getString(R.string.lockk_conflict), text(set.view_root, R.id.tv_locus_error));
		draw(set.view_root, "0125");
		// Matching the pattern twice is not enough to make the lock initialised; the security step
		// comes first.
		assertFalse(LocusManager.get().isLocusInit());

		SecuritySet security = next(set, SecuritySet.class);
		// Opens the question list and picks the third entry, index 2, which the check below
		// compares against question(2).
		security.findViewById(R.id.view_que).performClick();
		((ViewGroup) security.findViewById(R.id.view_ques)).getChildAt(2).performClick();
		((EditText) security.findViewById(R.id.et_answer)).setText("Lin");
		security.findViewById(R.id.btn_save).performClick();
		assertEquals(LockService.class.getName(), shadowOf(security).getNextStartedService().getComponent().getClassName());
		LocusManager lm = LocusManager.get();
		assertTrue(lm.isLocusWechatSwitchOpen() && lm.isMatchLocus("0125") && lm.isMatchSecurity(Lock.question(2), "Lin"));
		// the mode dialog cancelled with no choice leaves a mode that locks
		cancelLatestDialog();
		// Cancelling leaves 60, not the 0 that the other tests pass to Lock.setUp.
		assertEquals(60, lm.getLocusModeSec());
		// LockHome is opened with the init action; miuiCoach starts LockHome with the same action.
		assertEquals("net.tr.wxtheme.action.wechatlocusinit", next(security, LockHome.class).getIntent().getAction());
	}

	/** L2: the switch and the mode change only behind the pattern (LocusVerify). */
	@Test
	public void lockHomeSwitchAndMode() {
		Lock.setUp("0125", 0);
		LockHome home = Robolectric.buildActivity(LockHome.class).setup().get();
		home.findViewById(R.id.view_switch).performClick();
		// The first click was answered with a wrong pattern: the verify screen stays open and
		// shows the error string formatted with 4.
		LocusVerify wrong = next(home, LocusVerify.class);
		draw(wrong.view_root, "0124");
		assertFalse(wrong.isFinishing());
		assertEquals(wrong.getString(R.string.lockk_error, 4), text(wrong.view_root, R.id.tv_locus_error));

		// Each row opens LocusVerify for a result, and the right pattern's result is passed back
		// to home. The switch row turns the lock off, and the mode row opens the mode list.
		for (int row : new int[] { R.id.view_switch, R.id.view_mode }) {
			home.findViewById(row).performClick();
			Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
			LocusVerify verify = Robolectric.buildActivity(LocusVerify.class, request).setup().get();
			draw(verify.view_root, "0125");
			shadowOf(home).receiveResult(request, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		}
		assertFalse(LocusManager.get().isLocusWechatSwitchOpen());
		// Turning the switch off stops LockService.
		assertEquals(LockService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
		assertEquals(home.getString(R.string.lock_off), text(home.getWindow().getDecorView(), R.id.tv_switch));
		// Item 2 of the mode list sets 300.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
		assertEquals(300, LocusManager.get().getLocusModeSec());
	}

	/** L2: a forgotten pattern and the security question, reset behind the security answer. */
	@Test
	public void lockHomeResets() {
		Lock.setUp("0125", 0);
		LockHome home = Robolectric.buildActivity(LockHome.class).setup().get();
		// Both resets are guarded by SecurityVerify and the "answer" stored by Lock.setUp.
		for (int row : new int[] { R.id.view_reset_locus, R.id.view_reset_security }) {
			home.findViewById(row).performClick();
			SecurityVerify verify = next(home, SecurityVerify.class);
			((EditText) verify.findViewById(R.id.et_answer)).setText("answer");
			verify.findViewById(R.id.btn_save).performClick();
			if (row == R.id.view_reset_locus) {
				LocusSet set = next(verify, LocusSet.class);
				draw(set.view_root, "3456");
				// The second draw confirms the new pattern; that ends the reset and shows the
				// success toast.
				draw(set.view_root, "3456");
				assertEquals(home.getString(R.string.restart_success), ShadowToast.getTextOfLatestToast());
			} else {
				SecuritySet security = next(verify, SecuritySet.class);
				((EditText) security.findViewById(R.id.et_answer)).setText("Ann");
				security.findViewById(R.id.btn_save).performClick();
				assertTrue(security.isFinishing());
			}
		}
		// No question was picked on the reset, so the new answer is stored for the first question.
		assertTrue(LocusManager.get().isMatchLocus("3456") && LocusManager.get().isMatchSecurity(Lock.question(0), "Ann"));
	}

	/** L2: the wallpaper, WechatTimes, guide and help rows. */
	@Test
	public void lockHomeOtherRows() {
		Lock.setUp("0125", 0);
		LockHome home = Robolectric.buildActivity(LockHome.class).setup().get();
		home.findViewById(R.id.view_wallpaper).performClick();
		next(home, LocusWallPaper.class);
		home.findViewById(R.id.view_wechat_times).performClick();
		next(home, WechatTimes.class);
		home.findViewById(R.id.view_help).performClick();
		// The help row opens MyWebView with the help URL from the online parameters.
		assertEquals(OnlineParamsManager.get().getLocusHelpUrl(), next(home, MyWebView.class).getIntent().getStringExtra("url"));
		home.findViewById(R.id.view_guide).performClick();
		// The guide is a PopupWindow, so it is read from the application's shadow and not from an
		// activity queue.
		PopupWindow guide = shadowOf(home.getApplication()).getLatestPopupWindow();
		assertTrue(guide instanceof LocusGuideWindow && guide.isShowing());
		guide.getContentView().findViewById(R.id.btn_use).performClick();
		assertFalse(guide.isShowing());
	}

	/** L5: today's count, the last 30 days, and the screenshot shared to Moments. */
	@Test
	public void wechatTimes() throws Exception {
		// DatabaseHelper's private db and its run method are reached by reflection to insert 40
		// rows, dates "20150111" to "20150150", each with a count equal to its day.
		Object db = ReflectionHelpers.getField(DatabaseHelper.get(), "db");
		for (int day = 11; day <= 50; day++) {
			ReflectionHelpers.callInstanceMethod(db, "run",
					ReflectionHelpers.ClassParameter.from(String.class, "insert into wechattimes (date,count) values (?,?)"),
					ReflectionHelpers.ClassParameter.from(Object[].class, new Object[] { "201501" + day, day }));
		}
		// Three opens recorded for today, shown below as "3".
		for (int i = 0; i < 3; i++) {
			LocusManager.get().setWechatOpenTimes();
		}
		WechatTimes screen = Robolectric.buildActivity(WechatTimes.class).setup().get();
		View root = screen.getWindow().getDecorView();
		assertEquals("3", text(root, R.id.tv_count));
		ListView days = (ListView) screen.findViewById(R.id.listview);
		// Only 30 rows show, though the table holds more than that. Position 0 is the header, so
		// item 1 is today's row.
		assertEquals(30, days.getAdapter().getCount() - days.getHeaderViewsCount());
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), ((MWechatTimes) days.getAdapter().getItem(1)).getDate());

		// Item 1 of the share dialog is the one that sends to Moments, WXSceneTimeline.
		screen.findViewById(R.id.btn_share).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		// The request last sent through the WeChat API has to carry a non-empty thumbnail of the
		// screenshot.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(req.message.thumbData.length > 0);
		// WeChat's answer, as its callback screen hands it on
		WechatManager.get().getWechatActionListener().onComplete();
		Lock.idle(0);
		assertEquals(app.getString(R.string.wechat_share_success), ShadowToast.getTextOfLatestToast());
	}

	/** L6: the toolbox shows the guide while it has not been shown, then the set-up. */
	@Test
	public void guideFromTheToolbox() {
		// A new user has not yet seen the guide.
		assertTrue(LocusManager.get().isLocusGuideShow());
		new ToolBoxWindow(app).getContentView().findViewById(R.id.iv_more_locus).performClick();
		ActivityController<LocusGuide> c = Robolectric.buildActivity(LocusGuide.class, shadowOf(app).getNextStartedActivity()).setup();
		c.get().findViewById(R.id.btn_use).performClick();
		next(c.get(), LocusSet.class);
		// The flag is checked after destroy, by which point the guide is recorded as shown.
		c.destroy();
		assertFalse(LocusManager.get().isLocusGuideShow());
		new ToolBoxWindow(app).getContentView().findViewById(R.id.iv_more_locus).performClick();
		// Once the guide has been shown, the toolbox goes straight to LocusSet.
		next(app, LocusSet.class);
	}

	/** L6: after the first set-up on MIUI, its permission editor with LocusCoachMiui6 over it. */
	@Test
	public void miuiCoach() {
		Intent init = new Intent(app, LockHome.class).setAction("net.tr.wxtheme.action.wechatlocusinit");
		// With the default manufacturer, the init action starts nothing.
		assertNull(shadowOf(Robolectric.buildActivity(LockHome.class, init).setup().get()).getNextStartedActivity());

		// Xiaomi as the manufacturer, plus a permission editor that the package manager can
		// resolve, are what bring up the coach below.
		ShadowBuild.setManufacturer("Xiaomi");
		Intent editor = new Intent("miui.intent.action.APP_PERM_EDITOR")
				.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.settings";
		info.activityInfo.name = "com.miui.securitycenter.permission.AppPermissionsEditor";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(editor, info);
		LockHome home = Robolectric.buildActivity(LockHome.class, init).setup().get();
		// Two activities are started in order: the coach first, then the permission editor itself.
		LocusCoachMiui6 coach = next(home, LocusCoachMiui6.class);
		assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(home).getNextStartedActivity().getAction());
		coach.findViewById(R.id.btn_done).performClick();
		assertTrue(coach.isFinishing());
	}

	/**
	 * Picks the question in the spinner and idles so its selection is handled before the answer is
	 * typed and the action bar button is pressed.
	 */
	void answerOld(Activity screen, int question, String answer) {
		((Spinner) screen.findViewById(R.id.spinner_question)).setSelection(question);
		Lock.idle(0);
		((EditText) screen.findViewById(R.id.et_security_answer)).setText(answer);
		screen.getActionBar().getCustomView().findViewById(R.id.ibtn_addactionbar).performClick();
	}

	/** L7: SecuritySetOld and SecurityVerifyOld on the Security spinner helper. */
	@Test
	public void securityOld() {
		// The pattern comes in through the "password" extra.
		SecuritySetOld set = Robolectric.buildActivity(SecuritySetOld.class,
				new Intent(app, SecuritySetOld.class).putExtra("password", "0125")).setup().get();
		answerOld(set, 1, "Lin");
		assertEquals(LockService.class.getName(), shadowOf(set).getNextStartedService().getComponent().getClassName());
		cancelLatestDialog();
		next(set, LockHome.class);
		LocusManager lm = LocusManager.get();
		// The old set-up leaves mode 0, unlike the 60 that a cancelled dialog leaves in
		// firstSetUp.
		assertTrue(lm.isMatchLocus("0125") && lm.isMatchSecurity(Lock.question(1), "Lin") && lm.getLocusModeSec() == 0);

		Intent intent = new Intent(set, SecurityVerifyOld.class).setAction("net.tr.wxtheme.action.wechatresetlocus");
		SecurityVerifyOld verify = Robolectric.buildActivity(SecurityVerifyOld.class, intent).setup().get();
		// The right answer to the wrong question gives the error toast. The right question opens
		// LocusSet with the reset action passed on.
		answerOld(verify, 0, "Lin");
		assertEquals(set.getString(R.string.security_verify_result_error), ShadowToast.getTextOfLatestToast());
		answerOld(verify, 1, "Lin");
		assertEquals("net.tr.wxtheme.action.wechatresetlocus", next(verify, LocusSet.class).getIntent().getAction());
	}

	/** L7: ShotOld shows the picture and returns a screenshot of it. */
	@Test
	public void shotOld() throws Exception {
		LocalServer.start();
		Intent intent = new Intent(app, ShotOld.class).putExtra("url", C.WXTHEME_HOST + "static/wp1.png");
		ShotOld shot = Robolectric.buildActivity(ShotOld.class, intent).setup().get();
		// The picture loads asynchronously from the local server.
		Lock.waitFor(() -> ((android.widget.ImageView) shot.findViewById(R.id.iv_shot)).getDrawable() != null);
		shot.findViewById(R.id.ibtn_shot).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(shot).getResultCode());
		// The "image" extra holds the path of the file that was written.
		File image = new File(shadowOf(shot).getResultIntent().getStringExtra("image"));
		assertTrue(image.length() > 0);
		// a path that cannot be written to: no picture, so no RESULT_OK
		image.delete();
		image.mkdir();
		ShotOld again = Robolectric.buildActivity(ShotOld.class, intent).setup().get();
		Lock.waitFor(() -> ((android.widget.ImageView) again.findViewById(R.id.iv_shot)).getDrawable() != null);
		again.findViewById(R.id.ibtn_shot).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}
}

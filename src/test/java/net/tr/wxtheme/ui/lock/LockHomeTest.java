package net.tr.wxtheme.ui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.service.LockService;
import net.tr.wxtheme.ui.MyWebView;
import net.tr.wxtheme.ui.popupwindow.LocusGuideWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md L2: the LockHome hub and the screens behind its rows. */
@RunWith(RobolectricTestRunner.class)
public class LockHomeTest {
	LockHome home;

	@Before
	public void setUp() {
		Lock.signIn();
		Lock.setUp("0125", 0);
		home = Robolectric.buildActivity(LockHome.class).setup().get();
	}

	/** Taps the row; the screen it starts, built and shown. */
	<T extends Activity> T open(int row, Class<T> screen) {
		home.findViewById(row).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The pattern drawn on LocusVerify; its result goes back to LockHome as the system would. */
	void verify(int row, String pattern) {
		LocusVerify verify = open(row, LocusVerify.class);
		Lock.draw(verify.view_root, pattern);
		assertTrue(verify.isFinishing());
		Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
		shadowOf(home).receiveResult(request, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
	}

	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void switchAndModeBehindThePattern() {
		assertEquals(home.getString(R.string.lock_on), text(R.id.tv_switch));
		LocusVerify wrong = open(R.id.view_switch, LocusVerify.class);
		Lock.draw(wrong.view_root, "0124");
		assertFalse(wrong.isFinishing());
		assertEquals(wrong.getString(R.string.lockk_error, 4),
				((TextView) wrong.findViewById(R.id.tv_locus_error)).getText().toString());

		verify(R.id.view_switch, "0125");
		assertFalse(LocusManager.get().isLocusWechatSwitchOpen());
		assertEquals(LockService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
		assertEquals(home.getString(R.string.lock_off), text(R.id.tv_switch));
		verify(R.id.view_switch, "0125");
		assertTrue(LocusManager.get().isLocusWechatSwitchOpen());
		assertEquals(LockService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());

		verify(R.id.view_mode, "0125");
		AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(modes.getListView()).performItemClick(2);
		assertEquals(300, LocusManager.get().getLocusModeSec());
		assertEquals(home.getResources().getStringArray(R.array.lock_mode_names)[2], text(R.id.tv_mode));
	}

	@Test
	public void resetPatternAndQuestion() {
		SecurityVerify verify = open(R.id.view_reset_locus, SecurityVerify.class);
		((EditText) verify.findViewById(R.id.et_answer)).setText("answer");
		verify.findViewById(R.id.btn_save).performClick();
		LocusSet set = Robolectric.buildActivity(LocusSet.class, shadowOf(verify).getNextStartedActivity()).setup().get();
		Lock.draw(set.view_root, "3456");
		Lock.draw(set.view_root, "3456");
		assertTrue(LocusManager.get().isMatchLocus("3456"));
		assertEquals(home.getString(R.string.restart_success), ShadowToast.getTextOfLatestToast());

		verify = open(R.id.view_reset_security, SecurityVerify.class);
		((EditText) verify.findViewById(R.id.et_answer)).setText("answer");
		verify.findViewById(R.id.btn_save).performClick();
		SecuritySet security = Robolectric.buildActivity(SecuritySet.class, shadowOf(verify).getNextStartedActivity()).setup().get();
		((EditText) security.findViewById(R.id.et_answer)).setText("Ann");
		security.findViewById(R.id.btn_save).performClick();
		assertTrue(security.isFinishing());
		String question = home.getResources().getStringArray(R.array.lock_security_questions)[0];
		assertTrue(LocusManager.get().isMatchSecurity(question, "Ann") && LocusManager.get().isMatchLocus("3456"));
	}

	@Test
	public void otherEntries() {
		open(R.id.view_wallpaper, LocusWallPaper.class);
		open(R.id.view_wechat_times, WechatTimes.class);
		home.findViewById(R.id.view_help).performClick();
		Intent help = shadowOf(home).getNextStartedActivity();
		assertEquals(MyWebView.class.getName(), help.getComponent().getClassName());
		assertEquals(OnlineParamsManager.get().getLocusHelpUrl(), help.getStringExtra("url"));
		home.findViewById(R.id.view_guide).performClick();
		PopupWindow guide = shadowOf(home.getApplication()).getLatestPopupWindow();
		assertTrue(guide instanceof LocusGuideWindow && guide.isShowing());
		guide.getContentView().findViewById(R.id.btn_use).performClick();
		assertFalse(guide.isShowing());
	}
}

package net.tr.wxtheme.ui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.service.LockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** JOBS.md L7: the older screens SecuritySetOld, SecurityVerifyOld (on ui.lock.Security) and ShotOld. */
@RunWith(RobolectricTestRunner.class)
public class LockOldScreensTest {

	@Before
	public void signIn() {
		Lock.signIn();
	}

	void answer(Activity screen, int question, String answer) {
		((Spinner) screen.findViewById(R.id.spinner_question)).setSelection(question);
		Lock.idle(0);
		((EditText) screen.findViewById(R.id.et_security_answer)).setText(answer);
		screen.getActionBar().getCustomView().findViewById(R.id.ibtn_addactionbar).performClick();
	}

	@Test
	public void securitySetAndVerifyOld() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecuritySetOld.class).putExtra("password", "0125");
		SecuritySetOld set = Robolectric.buildActivity(SecuritySetOld.class, intent).setup().get();
		answer(set, 1, "Lin");
		assertEquals(LockService.class.getName(), shadowOf(set).getNextStartedService().getComponent().getClassName());
		((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
		Lock.idle(0);
		assertEquals(LockHome.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		String[] questions = set.getResources().getStringArray(R.array.lock_security_questions);
		LocusManager lm = LocusManager.get();
		assertTrue(lm.isMatchLocus("0125") && lm.isMatchSecurity(questions[1], "Lin") && lm.getLocusModeSec() == 0);

		intent = new Intent(set, SecurityVerifyOld.class).setAction("net.tr.wxtheme.action.wechatresetlocus");
		SecurityVerifyOld verify = Robolectric.buildActivity(SecurityVerifyOld.class, intent).setup().get();
		answer(verify, 0, "Lin");
		assertEquals(set.getString(R.string.security_verify_result_error), ShadowToast.getTextOfLatestToast());
		answer(verify, 1, "Lin");
		Intent reset = shadowOf(verify).getNextStartedActivity();
		assertEquals(LocusSet.class.getName(), reset.getComponent().getClassName());
		assertEquals("net.tr.wxtheme.action.wechatresetlocus", reset.getAction());
	}

	@Test
	public void shotOld() throws Exception {
		LocalServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShotOld.class)
				.putExtra("url", C.WXTHEME_HOST + "static/wp1.png");
		ShotOld shot = Robolectric.buildActivity(ShotOld.class, intent).setup().get();
		ImageView image = (ImageView) shot.findViewById(R.id.iv_shot);
		Lock.waitFor(() -> image.getDrawable() != null);
		shot.findViewById(R.id.ibtn_shot).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(shot).getResultCode());
		assertTrue(new File(shadowOf(shot).getResultIntent().getStringExtra("image")).length() > 0);
	}
}

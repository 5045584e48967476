package net.tr.wxtheme.ui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.service.LockService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** JOBS.md L1: the first set-up, LocusSet (drawn twice) -> SecuritySet -> LockHome. */
@RunWith(RobolectricTestRunner.class)
public class LockSetupTest {

	@Before
	public void signIn() {
		Lock.signIn();
	}

	@Test
	public void firstSetUp() {
		LocusSet set = Robolectric.buildActivity(LocusSet.class).setup().get();
		TextView error = (TextView) set.findViewById(R.id.tv_locus_error);
		Lock.draw(set.view_root, "012");
		assertEquals(set.getString(R.string.lock_set_too_short), error.getText().toString());
		Lock.draw(set.view_root, "0125");
		assertEquals(set.getString(R.string.lock_reset), ((TextView) set.findViewById(R.id.tv_locus_tag)).getText().toString());
		Lock.draw(set.view_root, "0124");
		assertEquals(set.getString(R.string.lockk_conflict), error.getText().toString());
		Lock.draw(set.view_root, "0125");
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(SecuritySet.class.getName(), next.getComponent().getClassName());
		assertTrue(set.isFinishing());
		assertTrue(!LocusManager.get().isLocusInit());

		SecuritySet security = Robolectric.buildActivity(SecuritySet.class, next).setup().get();
		security.findViewById(R.id.view_que).performClick();
		ViewGroup ques = (ViewGroup) security.findViewById(R.id.view_ques);
		ques.getChildAt(2).performClick();
		((EditText) security.findViewById(R.id.et_answer)).setText("Lin");
		security.findViewById(R.id.btn_save).performClick();

		assertEquals(LockService.class.getName(), shadowOf(security).getNextStartedService().getComponent().getClassName());
		LocusManager lm = LocusManager.get();
		assertTrue(lm.isLocusInit() && lm.isLocusWechatSwitchOpen() && lm.isMatchLocus("0125"));
		String[] questions = security.getResources().getStringArray(R.array.lock_security_questions);
		assertTrue(lm.isMatchSecurity(questions[2], "Lin"));
		// the mode dialog cancelled with no choice still leaves a mode that locks
		((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
		Lock.idle(0);
		assertEquals(60, lm.getLocusModeSec());
		Intent home = shadowOf(security).getNextStartedActivity();
		assertEquals(LockHome.class.getName(), home.getComponent().getClassName());
		assertEquals("net.tr.wxtheme.action.wechatlocusinit", home.getAction());
		Robolectric.buildActivity(LockHome.class, home).setup();
	}
}

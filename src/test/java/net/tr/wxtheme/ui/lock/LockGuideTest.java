package net.tr.wxtheme.ui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.ui.popupwindow.ToolBoxWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/** JOBS.md L6: the lock's guide, and MIUI's permission screens with the coach over them. */
@RunWith(RobolectricTestRunner.class)
public class LockGuideTest {

	@Before
	public void signIn() {
		Lock.signIn();
	}

	/** The toolbox's lock entry: the guide while it has not been shown, else the set-up. */
	Intent fromToolbox() {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		new ToolBoxWindow(home).getContentView().findViewById(R.id.iv_more_locus).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void guideUntilShown() {
		assertTrue(LocusManager.get().isLocusGuideShow());
		ActivityController<LocusGuide> c = Robolectric.buildActivity(LocusGuide.class, fromToolbox()).setup();
		c.get().findViewById(R.id.btn_use).performClick();
		assertEquals(LocusSet.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.destroy();
		assertFalse(LocusManager.get().isLocusGuideShow());
		assertEquals(LocusSet.class.getName(), fromToolbox().getComponent().getClassName());
	}

	@Test
	public void miuiCoachAfterTheFirstSetUp() {
		Intent init = new Intent(RuntimeEnvironment.getApplication(), LockHome.class)
				.setAction("net.tr.wxtheme.action.wechatlocusinit");
		LockHome home = Robolectric.buildActivity(LockHome.class, init).setup().get();
		assertNull(shadowOf(home).getNextStartedActivity());

		ShadowBuild.setManufacturer("Xiaomi");
		Intent editor = new Intent("miui.intent.action.APP_PERM_EDITOR")
				.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.settings";
		info.activityInfo.name = "com.miui.securitycenter.permission.AppPermissionsEditor";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(editor, info);
		home = Robolectric.buildActivity(LockHome.class, init).setup().get();
		// the coach is started last, over the permission editor
		Intent coach = shadowOf(home).getNextStartedActivity();
		assertEquals(LocusCoachMiui6.class.getName(), coach.getComponent().getClassName());
		assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(home).getNextStartedActivity().getAction());
		LocusCoachMiui6 shown = Robolectric.buildActivity(LocusCoachMiui6.class, coach).setup().get();
		shown.findViewById(R.id.btn_done).performClick();
		assertTrue(shown.isFinishing());
	}
}

/*
 * Exercises the dialog and action-bar helpers that screens inherit, with Test2 as the host
 * activity. One test shows a two-button dialog, checks the negative label and checks that a
 * positive click reaches its listener. It then adds action bar buttons through both overloads. The
 * other test hides the action bar before any content view is set.
 */
package net.tr.wxtheme.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import net.tr.wxtheme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** ui.Base: dialogs whose buttons do what their labels say, and the action bar every screen uses. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {

	@Test
	public void dialogButtonsAndActionBar() {
		Test2 screen = Robolectric.buildActivity(Test2.class).setup().get();
		// A one-element array lets the anonymous listener store a value that the test reads
		// afterwards.
		final String[] clicked = new String[1];
		screen.showDialog("t", "m", "cancel", null, "ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicked[0] = "ok";
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// AlertDialog hands button clicks to the listener through a main-thread message, so the
		// looper is idled before the check.
		ShadowLooper.idleMainLooper();
		assertEquals("ok", clicked[0]);

		screen.addActionBarButton(R.string.menu_user, null);
		// Both addActionBarButton overloads are called with the same string. The label is then
		// read from ab_button and the add button is looked up by ibtn_addactionbar.
		screen.addActionBarButton(R.string.menu_user, null, false);
		assertNotNull(screen.getActionBar().getCustomView().findViewById(R.id.ibtn_addactionbar));
		Button shot = (Button) screen.getActionBar().getCustomView().findViewById(R.id.ab_button);
		assertEquals("我的", shot.getText().toString());
	}

	@Test
	public void hideActionBarBeforeContent() {
		// Only create() runs, so hideActionBar comes before setContentView, which is the order
		// under test.
		Test2 screen = Robolectric.buildActivity(Test2.class).create().get();
		screen.hideActionBar();
		screen.setContentView(new View(screen));
		assertFalse(screen.getActionBar().isShowing());
	}
}

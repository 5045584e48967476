/*
 * Robolectric tests of LocusWallPaper. Without VIP, both entries lead to Vip. With VIP, set as
 * "vip" = "1" in the user info, the album or the server's catalog leads to WallPaperShot, which
 * saves a wallpaper that then shows on LocusWallPaper and LocusWechat. setUp starts the local
 * server, signs in a new user with a lock, and builds the screen again for every test. openFirst,
 * tapFirstPicture and shoot are the steps of the catalog path and run in that order.
 */
package net.tr.wxtheme.ui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import net.tr.wxtheme.LocalServer;
import net.tr.wxtheme.R;
import net.tr.wxtheme.db.DatabaseHelper;
import net.tr.wxtheme.manager.LocusManager;
import net.tr.wxtheme.ui.Vip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** JOBS.md L4: the lock wallpaper (VIP only), from the album or the server's catalog, cropped. */
@RunWith(RobolectricTestRunner.class)
public class LockWallPaperTest {
	/**
	 * Built in setUp after the sign-in, so it reads the new user's state.
	 */
	LocusWallPaper screen;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		Lock.signIn();
		Lock.setUp("0125", 0);
		screen = Robolectric.buildActivity(LocusWallPaper.class).setup().get();
	}

	/** The shot button of WallPaperShot once its picture shows; the new wallpaper behind the pattern. */
	void shoot(Intent shotIntent) throws Exception {
		final WallPaperShot shot = Robolectric.buildActivity(WallPaperShot.class, shotIntent).setup().get();
		// The test treats a non-zero orientation as the picture having loaded.
		Lock.waitFor(() -> shot.orientation != 0);
		shot.getActionBar().getCustomView().findViewById(R.id.ab_button).performClick();
		// Saving ends asynchronously, with the shot screen finishing.
		Lock.waitFor(() -> shot.isFinishing());
		assertTrue(LocusManager.get().isLocusWallPaperInit() && LocusManager.get().isLocusWallPaperSwitch());
		// The screen built in setUp shows the new background without being rebuilt.
		assertNotNull(((ImageView) screen.findViewById(R.id.iv_locus_background)).getDrawable());
		LocusWechat lock = Robolectric.buildActivity(LocusWechat.class).setup().get();
		assertNotNull(((ImageView) lock.findViewById(R.id.iv_locus_background)).getDrawable());
	}

	@Test
	public void withoutVipTheBuyVipDialog() {
		// Both entries show the same dialog, and its positive button must open Vip.
		for (int entry : new int[] { R.id.view_album, R.id.view_wallpaper }) {
			screen.findViewById(entry).performClick();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Lock.idle(0);
			Lock.next(screen, Vip.class);
		}
	}

	@Test
	public void fromTheAlbum() throws Exception {
		DatabaseHelper.get().putUserInfo("vip", "1");
		screen.findViewById(R.id.view_album).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The started intent is a chooser that wraps the album pick in EXTRA_INTENT.
		Intent album = (Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());
		// An image from the local server's stub data serves as the picked photo; the path is
		// relative to the working directory.
		Uri photo = Uri.fromFile(new File("stubs/stub/server/data/static/wp1.png").getAbsoluteFile());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		// The album result starts WallPaperShot with the photo.
		shoot(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void fromTheCatalog() throws Exception {
		DatabaseHelper.get().putUserInfo("vip", "1");
		screen.findViewById(R.id.view_wallpaper).performClick();
		WallPaperCatalog catalog = Lock.next(screen, WallPaperCatalog.class);
		WallPaper pictures = openFirst(catalog);
		tapFirstPicture(pictures);
		shoot(shadowOf(pictures).getNextStartedActivity());
		// Setting the wallpaper finishes both the picture list and the catalog.
		assertTrue(pictures.isFinishing() && catalog.isFinishing());
	}

	/** The catalog list loaded from the server; its first catalog's pictures. */
	WallPaper openFirst(WallPaperCatalog catalog) throws Exception {
		ListView list = (ListView) catalog.findViewById(R.id.listview);
		// The local server's catalog has two entries.
		Lock.waitFor(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).performClick();
		Intent open = shadowOf(catalog).getNextStartedActivityForResult().intent;
		// The catalog passes its source on; -1 here would mean the extra is missing.
		assertEquals(catalog.getSource(), open.getIntExtra("source", -1));
		return Robolectric.buildActivity(WallPaper.class, open).setup().get();
	}

	void tapFirstPicture(WallPaper pictures) throws Exception {
		Lock.waitFor(() -> pictures.mWallPaperAdapter.getCount() > 0);
		// The first picture sits two levels down in the row's view.
		ViewGroup row = (ViewGroup) pictures.mWallPaperAdapter.getView(0, null, null);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
	}

	@Test
	public void theCatalogReturnsAPictureToDiy() throws Exception {
		// With source 1, the catalog sends the picked picture's url back as its result and does
		// not start WallPaperShot.
		WallPaperCatalog catalog = Robolectric.buildActivity(WallPaperCatalog.class,
				new Intent().putExtra("source", 1)).setup().get();
		WallPaper pictures = openFirst(catalog);
		tapFirstPicture(pictures);
		assertTrue(pictures.isFinishing());
		// Hands the picture screen's result to the catalog, which then finishes with RESULT_OK and
		// the url.
		shadowOf(catalog).receiveResult(pictures.getIntent(), shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
		assertTrue(shadowOf(catalog).getResultIntent().getStringExtra("url").endsWith("static/wp1.png"));
	}
}

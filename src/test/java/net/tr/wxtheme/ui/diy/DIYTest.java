/*
 * Drives the DIY editor from a server template. choose() opens the picture popup and returns the
 * for-result start it made, and cut() plays the album by writing a picture and delivering the
 * result, after which the editor's pages hold the new paths. Saving opens DIYSave, whose use and
 * share buttons are checked against WeChat's theme folder and the last WeChat request. save()
 * calls DIYManager.saveDIY directly, so the last test can try picture combinations without the
 * editor.
 */
package net.tr.wxtheme.ui.diy;

import static net.tr.wxtheme.ui.ThemesHelper.call;
import static net.tr.wxtheme.ui.ThemesHelper.waitFor;
import static net.tr.wxtheme.ui.diy.DIYTesting.host;
import static net.tr.wxtheme.ui.diy.DIYTesting.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

import net.tr.wxtheme.R;
import net.tr.wxtheme.manager.DIYManager;
import net.tr.wxtheme.manager.OnlineParamsManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXThemeManager;
import net.tr.wxtheme.ui.diy.DIY.DIYEntity;
import net.tr.wxtheme.ui.lock.WallPaperCatalog;
import net.tr.wxtheme.ui.popupwindow.ChooseImageWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import stub.device.Root;

/** The DIY editor on a template, its pictures, and saving, applying and sharing the work. */
@RunWith(RobolectricTestRunner.class)
public class DIYTest {

	@After
	public void noRoot() {
		Root.granted = false;
	}

	static DIY openTemplate() throws Exception {
		// Takes the first template of list page 1 and passes its JSON text in the data extra.
		JSONObject template = new JSONArray(call(l -> WXAPIHelper.get().getTemplateList(1, l))).getJSONObject(0);
		return Robolectric.buildActivity(DIY.class, new Intent().putExtra("data", template.toString())).setup().get();
	}

	/** Picks the chooser's cell (0 album, 1 wallpaper) on the page; returns what it started. */
	static IntentForResult choose(DIY diy, DIYFragment page, int cell) {
		page.getView().findViewById(R.id.btn_diy_choose).performClick();
		ViewGroup cells = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_container);
		cells.getChildAt(cell).performClick();
		// Robolectric records a for-result start as a plain start too; popping it here keeps later
		// getNextStartedActivity checks, such as the wait for DIYSave, from seeing the chooser's
		// start.
		shadowOf(diy).getNextStartedActivity();
		return shadowOf(diy).getNextStartedActivityForResult();
	}

	/** The album's answer: a picture of the asked size written where the cut asked. */
	static void cut(DIY diy, IntentForResult cut) throws Exception {
		// The size comes from the cut request, so the picture is what the page asked for, e.g.
		// 1080 wide for the launcher; a missing extra gives 0, which createBitmap rejects.
		Bitmap picture = Bitmap.createBitmap(cut.intent.getIntExtra("outputX", 0), cut.intent.getIntExtra("outputY", 0),
				Bitmap.Config.ARGB_8888);
		Uri out = cut.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// Delivered only after the file is written, because the result makes the page take the
		// picture at that path.
		shadowOf(diy).receiveResult(cut.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void editorShowsTheTemplateAndTakesPictures() throws Exception {
		signUp(true);
		DIY diy = openTemplate();
		// Page 0 is the launcher and page 1 the chat list; before any choice both show the
		// template's pictures from the host.
		DIYFragment launcher = (DIYFragment) diy.mAdapter.getItem(0);
		DIYFragment chatlist = (DIYFragment) diy.mAdapter.getItem(1);
		assertEquals(host + "static/tpl_start.png", launcher.pic);
		assertEquals(host + "static/tpl_list.png", chatlist.pic);
		// The background and its overlay both load over the network, so the check waits for the
		// two drawables.
		waitFor(() -> launcher.bg.getDrawable() != null && launcher.front.getDrawable() != null);

		IntentForResult album = choose(diy, launcher, 0);
		assertEquals(1080, album.intent.getIntExtra("outputX", 0));
		cut(diy, album);
		assertTrue(launcher.pic.endsWith(".jpg"));
		// The album cut for the launcher is 1080 by 1920: the width is asked in the request and
		// the height is read back from the saved file.
		assertEquals(1920, BitmapFactory.decodeFile(launcher.pic).getHeight());

		IntentForResult catalog = choose(diy, chatlist, 1);
		assertEquals(WallPaperCatalog.class.getName(), catalog.intent.getComponent().getClassName());
		// Cell 1 opens the wallpaper catalog with source 1; the url it answers with becomes the
		// page's picture as it is, with no local copy.
		assertEquals(1, catalog.intent.getIntExtra("source", 0));
		shadowOf(diy).receiveResult(catalog.intent, Activity.RESULT_OK, new Intent().putExtra("url", host + "static/wp2.png"));
		assertEquals(host + "static/wp2.png", chatlist.pic);

		// a chooser built on an activity starts the catalog from it; its album only closes it
		View cell = new View(diy);
		cell.setTag(R.drawable.icon_wallpaper);
		// The chooser acts on the clicked view's tag, so a bare View tagged with the icon resource
		// stands in for a cell.
		new ChooseImageWindow(diy).onClick(cell);
		assertEquals(WallPaperCatalog.class.getName(),
				shadowOf(diy).getNextStartedActivityForResult().intent.getComponent().getClassName());
		ChooseImageWindow window = new ChooseImageWindow(diy);
		window.setPicWidth(720);
		window.setPicHeight(1280);
		cell.setTag(R.drawable.icon_album);
		window.onClick(cell);
		assertNull(shadowOf(diy).getNextStartedActivityForResult());
	}

	@Test
	public void saveThenApplyAndShare() throws Exception {
		signUp(true);
		DIY diy = openTemplate();
		// the chat list from the album (720 wide), so the thumbnail is made over the template's overlay
		cut(diy, choose(diy, (DIYFragment) diy.mAdapter.getItem(1), 0));
		diy.getActionBar().getCustomView().findViewById(R.id.ibtn_addactionbar).performClick();
		// The DIYSave start comes some time after the click, so the test peeks until it is
		// recorded and only then takes it.
		waitFor(() -> shadowOf(diy).peekNextStartedActivity() != null);
		Intent saved = shadowOf(diy).getNextStartedActivity();
		assertEquals(DIYSave.class.getName(), saved.getComponent().getClassName());
		JSONObject entity = new JSONObject(saved.getStringExtra("data"));
		int id = entity.getInt("id");
		String folder = DIYManager.get().getTempFolder(id);
		// Each of the four pictures, the thumbnail included, is stored as its name plus .jpg in
		// the work's temp folder and named so in the entity.
		for (String name : new String[] { "launcher", "chatlist", "chatting", "thumb" }) {
			assertEquals(folder + name + ".jpg", entity.getString(name));
			assertTrue(name, new File(folder + name + ".jpg").exists());
		}
		// The thumbnail comes out 750 wide although the chat list picture was 720 wide.
		assertEquals(750, BitmapFactory.decodeFile(folder + "thumb.jpg").getWidth());
		assertNotNull(DIYManager.get().getDIYTheme(id));

		// use: the pack of the pictures goes into WeChat over the server's DIY package
		Root.granted = true;
		DIYSave save = Robolectric.buildActivity(DIYSave.class, saved).setup().get();
		save.findViewById(R.id.step4_use_btn).performClick();
		File applied = new File(WXThemeManager.get().getWechatThemeFolder(), "r/drawable-xhdpi/home_bg_h.jpg");
		// Done means the picture is in WeChat's theme folder and the mask over the screen is gone.
		waitFor(() -> applied.exists() && save.findViewById(R.id.view_mask).getVisibility() == View.GONE);
		String zip = folder + "diypack_" + id + ".zip";
		assertNotNull(new ZipFile(zip).getEntry("r/drawable-xhdpi/welcome.jpg"));
		// The pack is named diypack_ plus the work id and is recorded on the saved work under
		// diyZipFile.
		assertEquals(zip, DIYManager.get().getDIYTheme(id).getString("diyZipFile"));

		save.findViewById(R.id.share_wx_pengyou).performClick();
		// ThemesHelper.start cleared the last request, so only this share can end the wait.
		waitFor(() -> WXAPIFactory.getLastReq() instanceof SendMessageToWX.Req);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(req.message.mediaObject instanceof WXImageObject);

		// an uploaded work's thumb is on the server (decoded as a file it is nothing, as on a phone)
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		JSONObject online = new JSONObject().put("id", 40).put("is_online", true).put("images",
				new JSONArray().put(new JSONObject().put("image_type", "thumb").put("image_url", host + "static/tpl_thumb.png")));
		DIYSave share = Robolectric.buildActivity(DIYSave.class, new Intent().putExtra("data", online.toString())).setup().get();
		share.findViewById(R.id.share_wx_ring).performClick();
		// Waits for any request other than the timeline one; the ring button sends to a chat
		// session.
		waitFor(() -> WXAPIFactory.getLastReq() != req);
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);

		// an ad image that can't be loaded ends the share with nothing sent
		OnlineParamsManager.get().setOpVal(OnlineParamsManager.KEY_SHARE_AD_IMAGE, host + "static/none.png");
		share.findViewById(R.id.share_wx_ring).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The same request as before proves nothing was sent by this share.
		assertSame(sent, WXAPIFactory.getLastReq());
	}

	/** Saves the entity and returns what the listener got. */
	static Object save(DIYEntity entity) throws Exception {
		// DIYTest.class marks "no answer yet", because the listener may be handed null and null
		// must end the wait too.
		final Object[] result = { DIYTest.class };
		DIYManager.get().saveDIY(entity.id, entity, obj -> result[0] = obj);
		waitFor(() -> result[0] != DIYTest.class);
		return result[0];
	}

	static String picture(int width, int height) throws Exception {
		// A blank JPEG of the given size in a temp file; its path is what a work's picture fields
		// take.
		File file = File.createTempFile("pic", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	@Test
	public void everyPictureCombinationEndsTheSave() throws Exception {
		signUp(true);
		// Ids 1 to 5 each get their own temp folder, and each save adds one local work, so the
		// counts 3 and 5 below show that failed merges are still kept.
		String folder = DIYManager.get().getTempFolder(1);
		// a local launcher under a remote overlay is merged; chat pictures from the server are copied here
		DIYEntity merged = new DIYEntity();
		merged.id = 1;
		merged.launcher = picture(1080, 1920);
		merged.launcher_front = host + "static/tpl_shade.png";
		merged.chatlist = host + "static/tpl_list.png";
		merged.chatting = host + "static/tpl_chat.png";
		// The returned launcher points at the merged file in the work folder, still 1920 high.
		assertEquals(folder + "launcher.jpg", ((DIYEntity) save(merged)).launcher);
		assertEquals(1920, BitmapFactory.decodeFile(folder + "launcher.jpg").getHeight());
		assertTrue(new File(folder + "chatting.jpg").exists());
		assertNull(merged.thumb);

		// a remote launcher alone is downloaded; missing chat pictures still end the save
		DIYEntity remote = new DIYEntity();
		remote.id = 2;
		remote.launcher = host + "static/tpl_start.png";
		assertEquals(DIYManager.get().getTempFolder(2) + "launcher.jpg", ((DIYEntity) save(remote)).launcher);

		// an overlay that can't be loaded, and a chat list too narrow for a thumbnail, leave the pictures as they were
		DIYEntity failed = new DIYEntity();
		failed.id = 3;
		failed.launcher = picture(1080, 1920);
		failed.launcher_front = host + "static/none.png";
		failed.chatlist = host + "static/tpl_list.png";
		failed.chatlist_front = host + "static/tpl_shade.png";
		String launcher = failed.launcher;
		// The failed overlay leaves the launcher path unchanged, still the original temp picture.
		assertEquals(launcher, ((DIYEntity) save(failed)).launcher);
		assertNull(failed.thumb);
		assertFalse(new File(DIYManager.get().getTempFolder(3) + "thumb.jpg").exists());
		assertEquals(3, DIYManager.get().getLocalData().length());

		// a launcher that isn't a picture (nothing, as on a phone) under an overlay, and a work
		// without a launcher, end the save too
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		DIYEntity broken = new DIYEntity();
		broken.id = 4;
		// An empty temp file: with invalid image data disallowed it decodes to nothing.
		broken.launcher = File.createTempFile("pic", ".jpg").getPath();
		broken.launcher_front = host + "static/tpl_shade.png";
		assertEquals(broken.launcher, ((DIYEntity) save(broken)).launcher);
		DIYEntity chatOnly = new DIYEntity();
		chatOnly.id = 5;
		chatOnly.chatting = picture(720, 1280);
		// A local chat picture alone is copied into the work folder.
		assertEquals(DIYManager.get().getTempFolder(5) + "chatting.jpg", ((DIYEntity) save(chatOnly)).chatting);
		assertEquals(5, DIYManager.get().getLocalData().length());
	}
}

/*
 * Checks the My DIY list on the Self screen, which shows server works next to works saved here.
 * openMyDIY saves one local work, opens Self, waits until the adapter holds the expected count and
 * returns the first row's left and right cells. The tests use, upload and delete through those
 * cells, with confirm() accepting each dialog; root and the image loader's paused state are reset
 * after each test.
 */
package net.tr.wxtheme.ui.diy;

import static net.tr.wxtheme.ui.ThemesHelper.call;
import static net.tr.wxtheme.ui.ThemesHelper.waitFor;
import static net.tr.wxtheme.ui.diy.DIYTest.picture;
import static net.tr.wxtheme.ui.diy.DIYTest.save;
import static net.tr.wxtheme.ui.diy.DIYTesting.downHost;
import static net.tr.wxtheme.ui.diy.DIYTesting.host;
import static net.tr.wxtheme.ui.diy.DIYTesting.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.tr.wxtheme.R;
import net.tr.wxtheme.adapter.MyDIYAdapter;
import net.tr.wxtheme.common.C;
import net.tr.wxtheme.manager.DIYManager;
import net.tr.wxtheme.manager.WXAPIHelper;
import net.tr.wxtheme.manager.WXThemeManager;
import net.tr.wxtheme.ui.Self;
import net.tr.wxtheme.ui.diy.DIY.DIYEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.device.Root;

/** My DIY lists the works saved here and on the server; use, upload and delete. */
@RunWith(RobolectricTestRunner.class)
public class MyDIYTest {

	@After
	public void noRootAndLoading() {
		Root.granted = false;
		// useUploadAndDelete pauses the loader; resuming here keeps a failed run from leaving it
		// paused for the next test.
		ImageLoader.getInstance().resume();
	}

	/** A work saved here (with a thumb), and the row of My DIY that shows it with the server's works. */
	static View[] openMyDIY(int id, int works) throws Exception {
		DIYEntity entity = new DIYEntity();
		entity.id = id;
		entity.launcher = picture(1080, 1920);
		// The chat list has an overlay, so the save makes a thumb, which the row shows as the
		// cover.
		entity.chatlist = picture(720, 1280);
		entity.chatlist_front = host + "static/tpl_shade.png";
		entity.chatting = picture(720, 1280);
		save(entity);
		Self self = Robolectric.buildActivity(Self.class).setup().get();
		ListView list = (ListView) self.findViewById(R.id.uiListView);
		// works counts the server's works plus this one, e.g. 2 after one server work is set up, 1
		// when there is none.
		waitFor(() -> ((MyDIYAdapter) list.getAdapter()).getData().size() == works);
		View row = list.getAdapter().getView(0, null, list);
		return new View[] { row.findViewById(R.id.lay_container_left), row.findViewById(R.id.lay_container_right) };
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void useUploadAndDelete() throws Exception {
		signUp(true);
		JSONArray images = new JSONArray();
		for (String type : new String[] { "startpage", "listpage", "chatpage", "thumb" }) {
			images.put(new JSONObject().put("image_type", type).put("image_url", host + "static/wp1.png?work=40"));
		}
		// Gives the server one work, id 40, whose four pictures all use one image url.
		call(l -> WXAPIHelper.get().updateDIYTheme("40", images, l));
		View[] cells = openMyDIY(41, 2);
		View online = cells[0], saved = cells[1];
		// tv_save, the upload control, shows only on the work kept here.
		assertEquals(View.INVISIBLE, online.findViewById(R.id.tv_save).getVisibility());
		assertEquals(View.VISIBLE, saved.findViewById(R.id.tv_save).getVisibility());
		ImageView cover = (ImageView) saved.findViewById(R.id.iv_cover);
		assertEquals(750, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth()); // the work's thumb

		// use: the pack of the server's pictures goes into WeChat, also when the pictures come in
		// only after the base package is there
		Root.granted = true;
		// Pausing the loader holds back the picture downloads, so the base package lands first.
		ImageLoader.getInstance().pause();
		online.findViewById(R.id.tv_use).performClick();
		confirm();
		File folder = WXThemeManager.get().getWechatThemeFolder();
		waitFor(() -> new File(folder, "drawable/chat_bg.png").exists());
		Thread.sleep(300); // the task is past the base package, the pictures still held back
		ImageLoader.getInstance().resume();
		File applied = new File(folder, "r/drawable-xhdpi/chatting_bg_purecolor_thumb_h.jpg");
		waitFor(() -> applied.exists());
		// The pack is built in work 40's temp folder and named after its id.
		assertTrue(new File(DIYManager.get().getTempFolder(40) + "diypack_40.zip").exists());

		// upload: the pictures go to the upload host, the server keeps the work, the copy here goes
		saved.findViewById(R.id.tv_save).performClick();
		waitFor(() -> ShadowToast.showedToast(saved.getContext().getString(R.string.upload_success)));
		// After the upload the local copy is gone, and the server lists the work second, with its
		// launcher under the host's files path.
		assertNull(DIYManager.get().getDIYTheme(41));
		JSONObject uploaded = new JSONArray(call(l -> WXAPIHelper.get().getMyDIYTheme(l))).getJSONObject(1);
		assertEquals(41, uploaded.getInt("id"));
		assertEquals(host + "files/diy_41_launcher.jpg", uploaded.getJSONArray("images").getJSONObject(0).getString("image_url"));

		// delete with a long press
		online.performLongClick();
		confirm();
		waitFor(() -> ShadowToast.showedToast(online.getContext().getString(R.string.remove_diy_success)));
		// Deleting the server work leaves one, the uploaded 41.
		assertEquals(1, new JSONArray(call(l -> WXAPIHelper.get().getMyDIYTheme(l))).length());
	}

	@Test
	public void failedUploadKeepsTheWork() throws Exception {
		signUp(true);
		View saved = openMyDIY(42, 1)[0];
		// Starts non-null so the wait below can tell a null answer from no answer.
		Object[] result = { saved };
		DIYManager.get().uploadDIYTheme(99, obj -> result[0] = obj); // not a work kept here
		waitFor(() -> result[0] == null);
		// Points the app at a port where nothing listens, so the upload fails; host is put back at
		// the end.
		C.WXTHEME_HOST = downHost();
		saved.findViewById(R.id.tv_save).performClick();
		waitFor(() -> ShadowToast.showedToast(saved.getContext().getString(R.string.upload_faild)));
		// After the failure the latest dialog is closed and work 42 is still saved here.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(DIYManager.get().getDIYTheme(42));
		C.WXTHEME_HOST = host;
	}
}

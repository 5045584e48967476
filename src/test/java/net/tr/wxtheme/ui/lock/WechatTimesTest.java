package net.tr.wxtheme.ui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tr.wxtheme.R;
import net.tr.wxtheme.db.DatabaseHelper;
import net.tr.wxtheme.model.MWechatTimes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** JOBS.md L5: how often WeChat was opened, today and in the last 30 days, and the shared shot. */
@RunWith(RobolectricTestRunner.class)
public class WechatTimesTest {

	@Test
	public void todayAndLastThirtyDays() throws Exception {
		Lock.signIn();
		Object db = ReflectionHelpers.getField(DatabaseHelper.get(), "db");
		for (int day = 1; day <= 40; day++) {
			ReflectionHelpers.callInstanceMethod(db, "run",
					ReflectionHelpers.ClassParameter.from(String.class, "insert into wechattimes (date,count) values (?,?)"),
					ReflectionHelpers.ClassParameter.from(Object[].class, new Object[] { "201501" + (10 + day), day }));
		}
		for (int i = 0; i < 3; i++) {
			DatabaseHelper.get().setWechatOpenTimes();
		}
		WechatTimes screen = Robolectric.buildActivity(WechatTimes.class).setup().get();
		assertEquals("3", ((TextView) screen.findViewById(R.id.tv_count)).getText().toString());
		ListView days = (ListView) screen.findViewById(R.id.listview);
		assertEquals(30, days.getAdapter().getCount() - days.getHeaderViewsCount());
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(today, ((MWechatTimes) days.getAdapter().getItem(1)).getDate());

		screen.findViewById(R.id.btn_share).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, 1, 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(req.message.thumbData.length > 0);
	}
}

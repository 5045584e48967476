/*
 * Calls ShareManager.share twice with a listener that records each callback, once with params and
 * once with null, and counts the answers after each call. The counts are checked right after each
 * call returns, so the answers must already have arrived by then.
 */
package net.tr.wxtheme.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JOBS.md O2: a share through ShareSDK reaches the listener that ShareManager hands on. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

	@Test
	public void shareAnswersTheListener() {
		// onError stores the platform itself, so the test can check that the error came for the
		// same platform object.
		final List<Object> answers = new ArrayList<Object>();
		PlatformActionListener listener = new PlatformActionListener() {
			public void onComplete(Platform p, int action, HashMap<String, Object> res) {
				answers.add("complete");
			}

			public void onError(Platform p, int action, Throwable t) {
				answers.add(p);
			}

			public void onCancel(Platform p, int action) {
				answers.add("cancel");
			}
		};
		Platform weibo = ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), "SinaWeibo");

		ShareManager.share(weibo, new Platform.ShareParams(), listener);
		// the stand-in shares nothing, and says so
		assertEquals(1, answers.size());
		// The one answer is an error carrying the same weibo instance that was passed in.
		assertSame(weibo, answers.get(0));

		// without params nothing is sent and no answer comes
		ShareManager.share(weibo, null, listener);
		// Still one answer: the null-params call reaches no listener method.
		assertEquals(1, answers.size());
	}
}

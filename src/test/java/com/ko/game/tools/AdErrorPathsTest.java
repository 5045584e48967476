/*
 * Drives three calls into failure and checks the reasons reported, in order, to one shared list:
 * creating a QD, its reloadAds, and QmOs.awardPoints. runBannerListRefreshAndAward waits for the
 * count to rise after each step, which fixes their order. noNetwork points the proxy at a port
 * nothing listens on, so every connection fails. stateNotSuccess keeps the empty AdServer, which
 * answers but has nothing to give.
 */
package com.ko.game.tools;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Error paths of the banner (list and refresh) and of the points award and fetch: no network, state not success. */
@RunWith(RobolectricTestRunner.class)
public class AdErrorPathsTest {
	@Rule
	public final AdStandIn ads = new AdStandIn();
	/**
	 * A thread-safe list, since failures may be added off the test thread while await reads the
	 * size.
	 */
	private final List<String> failures = new CopyOnWriteArrayList<String>();
	private final QD.DisplayAdListener listener = new QD.DisplayAdListener() {
		@Override
		public void getDisplayAdResponseFailed(String reason) {
			failures.add(reason);
		}
	};

	private void runBannerListRefreshAndAward() throws Exception {
		QD banner = new QD(RuntimeEnvironment.getApplication(), listener);
		AdStandIn.await(() -> failures.size() == 1);
		banner.reloadAds(listener);
		AdStandIn.await(() -> failures.size() == 2);
		// The failure from the award of -5 is recorded through PointsTest.recorder into the same
		// list, as the third entry.
		new QmOs(RuntimeEnvironment.getApplication(), PointsTest.recorder(failures)).awardPoints(-5);
		AdStandIn.await(() -> failures.size() == 3);
	}

	@Test
	public void noNetwork() throws Exception {
		// Binding port 0 and closing it leaves a port with no listener. Overriding the port set by
		// AdStandIn makes every request refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		runBannerListRefreshAndAward();
		new QmOs(RuntimeEnvironment.getApplication(), PointsTest.recorder(failures)).getPoints();
		AdStandIn.await(() -> failures.size() == 4);
		assertEquals(Arrays.asList("Network error.", "Network error.", "Failed to retrieve points from server",
				"Failed to retrieve points from server"), failures);
	}

	@Test
	public void stateNotSuccess() throws Exception {
		// no ads in the inventory, and no points to spend
		runBannerListRefreshAndAward();
		assertEquals(Arrays.asList("No ad to display.", "No ad to display.", "Failed to retrieve points from server"), failures);
		// Each call reached AdServer exactly once: the list through ad/gets and the reload through
		// ad/get.
		assertEquals(1, ads.server.count("ad/gets"));
		assertEquals(1, ads.server.count("ad/get"));
	}
}

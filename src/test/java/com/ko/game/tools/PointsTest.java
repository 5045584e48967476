/*
 * Checks the points round trip of QmOs: awarding 20 points and then fetching the balance each end
 * in a notifier callback, recorded as strings in order. await polls between the two calls, so the
 * fetch starts only after the award has answered.
 */
package com.ko.game.tools;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offer-wall points awarded and fetched, the notifier gets the balance. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	@Rule
	public final AdStandIn ads = new AdStandIn();

	/**
	 * Turns each notifier callback into a string, so the order and content of success and failure
	 * answers can be compared as one list.
	 */
	static MiApiNotifier recorder(final List<String> events) {
		return new MiApiNotifier() {
			@Override
			public void getUpdatePoints(int points) {
				events.add("points " + points);
			}

			@Override
			public void getUpdatePointsFailed(String reason) {
				events.add(reason);
			}
		};
	}

	@Test
	public void awardThenFetch() throws Exception {
		// A copy-on-write list, so the lambdas polled by await can read it while callbacks append
		// to it.
		final List<String> events = new CopyOnWriteArrayList<String>();
		QmOs points = new QmOs(RuntimeEnvironment.getApplication(), recorder(events));
		points.awardPoints(20);
		AdStandIn.await(() -> events.size() == 1);
		points.getPoints();
		AdStandIn.await(() -> events.size() == 2);
		// Both the award and the later fetch report the same balance of 20.
		assertEquals(Arrays.asList("points 20", "points 20"), events);
		// Only one request reached the award path, so the fetch did not award again.
		assertEquals(1, ads.server.count("wallboard/point/award"));
	}
}

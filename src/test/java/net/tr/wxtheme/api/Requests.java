/*
 * Cancels every request on WXBaseAPI's queue, using a filter that accepts each one.
 */
package net.tr.wxtheme.api;

/** Drops the server answers still on their way when a test ends, so that none lands in the next test. */
public class Requests {

	public static void dropPending() {
		WXBaseAPI.getQueue().cancelAll(request -> true);
	}
}

/*
 * Each lookup takes a table number and an index into it.
 */
package net.tr.wxtheme.common;

/**
 * The app's table of hidden strings. The table and its decoder are not part of this source, and
 * none is written here: get returns null for every entry (so PackagesManager.parse matches no tag
 * and finds nothing), and crb does nothing. Neither member reveals anything.
 */
public class CC {
	public static String get(int table, int index) {
		return null;
	}

	public static void crb() {
	}
}

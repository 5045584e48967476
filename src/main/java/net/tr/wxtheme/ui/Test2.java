/*
 * Activity that only runs Base's onCreate and sets no layout of its own.
 */
package net.tr.wxtheme.ui;

import android.os.Bundle;

public class Test2 extends Base{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}

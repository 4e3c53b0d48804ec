/*
 * Activity that supplies a new PaintballBunkerFragment through its overridden createFragment.
 */
package com.syvivel.paintballfield;

import android.support.v4.app.Fragment;

public class PaintballField extends SingleFragmentActivity {
	
	@Override
	public Fragment createFragment() {
		return new PaintballBunkerFragment();
	}
	
}

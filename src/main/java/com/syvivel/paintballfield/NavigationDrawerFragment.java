package com.syvivel.paintballfield;

import android.support.v4.app.Fragment;

/**
 * Navigation drawer; PaintballBunkerFragment takes its callbacks.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

}

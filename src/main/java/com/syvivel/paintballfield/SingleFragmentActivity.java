package com.syvivel.paintballfield;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * An activity that shows the one fragment its subclass creates, filling the screen.
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

	public abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// After a recreate the fragment manager has already restored the fragment.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction().add(android.R.id.content, createFragment()).commit();
		}
	}

}

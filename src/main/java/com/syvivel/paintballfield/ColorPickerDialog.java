/*
 * Shows a single-choice list of eight named line colours, with the entry matching the initial
 * colour checked. A pick passes that colour to the listener and then dismisses the dialog. NAMES
 * and COLOURS are parallel arrays, so the list position picked maps straight to its colour.
 */
package com.syvivel.paintballfield;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * Offers a list of line colours with the current one checked; a choice is handed to the listener
 * and closes the dialog.
 */
public class ColorPickerDialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * NAMES and COLOURS must keep the same length and order, because entry i of one labels entry i
	 * of the other.
	 */
	private static final String[] NAMES = {"Black", "White", "Red", "Green", "Blue", "Yellow", "Cyan", "Magenta"};
	private static final int[] COLOURS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

	private final Context mContext;
	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		mContext = context;
		mListener = listener;
		mInitialColor = initialColor;
	}

	public void show() {
		// Stays -1 when the initial colour is none of the eight, which leaves no item checked;
		// Color.RED, for example, ends the loop with checked at 2.
		int checked = -1;
		for (int i = 0; i < COLOURS.length; i++) {
			if (COLOURS[i] == mInitialColor)
				checked = i;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Line Colour");
		builder.setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mListener.colorChanged(COLOURS[which]);
				dialog.dismiss();
			}
		});
		builder.show();
	}

}

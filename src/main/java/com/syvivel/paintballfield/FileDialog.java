/*
 * Builds a dialog listing the regular files directly inside one directory whose names end with the
 * set suffix, sorted by name. It hands the picked File to each registered listener in the order
 * they were added. The suffix is read when the dialog is built, so setFileEndsWith and
 * addFileListener belong before showDialog.
 */
package com.syvivel.paintballfield;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the files of one directory whose names end with the chosen ending, and tells every
 * listener which one was picked.
 */
public class FileDialog {

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	private final Activity mActivity;
	private final File mDir;
	private String mFileEndsWith = "";
	private final ArrayList<FileSelectedListener> mListeners = new ArrayList<FileSelectedListener>();

	public FileDialog(Activity activity, File dir) {
		mActivity = activity;
		mDir = dir;
	}

	public void setFileEndsWith(String fileEndsWith) {
		mFileEndsWith = fileEndsWith;
	}

	public void addFileListener(FileSelectedListener listener) {
		mListeners.add(listener);
	}

	public void showDialog() {
		// list returns null when the directory does not exist yet.
		String[] found = mDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// The isFile check drops subdirectories even when their names end with the suffix.
				return filename.endsWith(mFileEndsWith) && new File(dir, filename).isFile();
			}
		});
		// A null result becomes an empty array, so a missing directory gives an empty list instead
		// of a failure in sort.
		final String[] names = found == null ? new String[0] : found;
		// Arrays.sort uses String's natural order, which is case-sensitive, so uppercase names
		// sort before lowercase ones.
		Arrays.sort(names);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mDir.getPath());
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the position in the sorted names array, so the dialog and this lookup
				// agree on order.
				File file = new File(mDir, names[which]);
				for (FileSelectedListener listener : mListeners) {
					listener.fileSelected(file);
				}
			}
		});
		builder.show();
	}

}

/*
 * Android main menu activity with three buttons (new, load, delete field) and an options menu
 * whose only handled item opens an about popup. New and load both start the field screen through
 * an implicit intent action string, passing which field to open under the FILE_NAME extra. Load
 * and delete each open a FileDialog on the paintball/fields folder of external storage, limited to
 * names ending in .json, and do their work in the dialog's file-selected callback. SaveName is
 * written only inside the load callback, just before it is sent.
 */
package com.syvivel.paintballfield;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;

public class PaintballMenu extends Activity {
	/**
	 * Extra key read by the field screen: its value is either the literal "new" for a blank field
	 * or a save name without its .json extension.
	 */
	public static final String FILE_NAME = "com.syvivel.paintballfield.PaintballField.field_save_name";
	protected boolean _active = true;
	protected int _splashTime = 3000;
    private static final String TAG = "PaintballMenu";
    /**
     * Save name taken from the last file picked in the load dialog; null until a file has been
     * chosen.
     */
    private String SaveName = null;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        getWindow().getAttributes().windowAnimations = R.style.Fade;
        setContentView(R.layout.menu);
        
        Button buttonNewField = (Button) findViewById(R.id.newField);
        Button buttonLoadField = (Button) findViewById(R.id.loadField);
        Button buttonDeleteField = (Button) findViewById(R.id.deleteField);
        
        buttonNewField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				String IntentName = "com.syvivel.paintballfield.PaintballField";
				// The intent is resolved by action string, so the target is whichever activity
				// declares that action; the "new" extra asks it to start with an empty field.
				Intent i = new Intent(IntentName);
                i.putExtra(FILE_NAME, "new");
				startActivity(i);
			}
		});
        
        buttonLoadField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				loadField();
			}
		});
        
        buttonDeleteField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				deleteField();
			}
		});
        
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuChoice(item);
    }
   
    /**
     * Only the about item is consumed and returns true; any other id returns false so the
     * framework can go on with its own handling of the selection.
     */
    private boolean MenuChoice(MenuItem item) {

    	final PopupWindow pw;
    	LayoutInflater inflater;
    	View layout;
    	 
        switch (item.getItemId()) {
        	
	        case R.id.about:
	            // Inflate the about layout
	        	inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	        	layout = inflater.inflate(R.layout.about, null);
	        	// Initialize a new instance of popup window
	            pw = new PopupWindow(layout, 
	                                         LayoutParams.WRAP_CONTENT, 
	                                         LayoutParams.WRAP_CONTENT);
	            
	            // Set an empty background for the popup window
	            pw.setBackgroundDrawable(new BitmapDrawable(null,""));

	            // Set the popup window to be dismissed if touch outside it
	            pw.setOutsideTouchable(true);
	            // Make the popup window focused
	            pw.setFocusable(true);
	            
	            // Set the popup window dismiss event listener
	            pw.setTouchInterceptor(new View.OnTouchListener() {
	                    @Override
	                    public boolean onTouch(View v, MotionEvent event) {
	                        // Taps outside the popup close it and are reported as handled;
	                        // returning false for every other event lets the popup's own views
	                        // handle them normally.
	                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	                            // Dismiss the popup window when touched outside
	                            pw.dismiss();
	                            return true;
	                        }
	                        return false;
	                    }
	                }
	            );
	            
	            // Display the popup window centered
	            pw.showAtLocation(layout, Gravity.CENTER, 0, 0);

	            return true;
	            
        	default:
                return false;
        }

    }

    private void loadField() {
		// Loading and deleting browse the same folder, so a save listed here is also the one the
		// delete dialog offers.
		File dir = new File(Environment.getExternalStorageDirectory() + "/paintball/fields/");
        FileDialog fileDialog = new FileDialog(this, dir);
        fileDialog.setFileEndsWith(".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            public void fileSelected(File file) {
                Log.d(TAG, "selected file " + file.toString());
            	Log.d(TAG, "selected file " + file.getName());
            	// The extension is cut at the last dot, so "north.json" becomes "north"; a name
            	// with an earlier dot such as "a.b.json" keeps "a.b".
            	SaveName = file.getName().substring(0, file.getName().lastIndexOf('.'));
                Log.d(TAG, "fieldSaveName loaded as " + SaveName);
                String IntentName = "com.syvivel.paintballfield.PaintballField";
				Intent i = new Intent(IntentName);
                // The field screen receives the bare save name rather than the full path, so it
                // must rebuild the location itself.
                i.putExtra(FILE_NAME, SaveName);
				startActivity(i);
            }
        });
        fileDialog.showDialog();	
	} 
   
    private void deleteField() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/paintball/fields/");
        FileDialog fileDialog = new FileDialog(this, dir);
        fileDialog.setFileEndsWith(".json");
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
			public void fileSelected(File file) {
            	// Deleting a field also removes the file of the same name under paintball/lines,
            	// so a save and its line data are dropped together.
            	File dir2 = new File(Environment.getExternalStorageDirectory() + "/paintball/lines/");
            	File fdst = new File(dir2, file.getName());
            	file.delete();
            	fdst.delete();
            	// The message uses the full file name, extension included, as chosen in the
            	// dialog.
            	Toast toast1 = Toast.makeText(getApplicationContext(), "Field " + file.getName() + " deleted.",Toast.LENGTH_LONG);
            	toast1.show();
            }
        });
        fileDialog.showDialog();	
	}
   
}

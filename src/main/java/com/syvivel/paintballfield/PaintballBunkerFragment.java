/*
 * Hosts the paintball field editor, wiring toolbar buttons to a BunkerView that draws bunkers,
 * players, opponents and lines. Each button toggles one editing mode through changeFunction,
 * updates the on/off icons of the other buttons, and forwards the new mode flag or chosen drawable
 * to the view. Field files are saved and loaded through the view by name, with "temp" standing for
 * unnamed work in progress that onPause writes every time the fragment pauses. Sharing renders the
 * view to a JPEG and hands it to a send intent. Colours picked in ColorPickerDialog come back
 * through colorChanged and become the line colour.
 */
package com.syvivel.paintballfield;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Receives colour picks from ColorPickerDialog through colorChanged and drawer selections through
 * onNavigationDrawerItemSelected; all editing state lives in the boolean fields below and in the
 * BunkerView found in onCreateView.
 */
public class PaintballBunkerFragment extends Fragment implements
		ColorPickerDialog.OnColorChangedListener,NavigationDrawerFragment.NavigationDrawerCallbacks {

	public static final String TAG = "PaintballBunkerFragment";

	/**
	 * Key of the intent extra read in onCreateView: the value "new" reloads the "temp" work in
	 * progress, and any other value is loaded as that field name.
	 */
	public static final String FILE_NAME = "com.syvivel.paintballfield.PaintballField.field_save_name";

	private Bitmap bunkergfx;

	PointF result = new PointF();

	private BunkerView fieldView;

	/**
	 * mAddPlayer through mNames form one editing mode: changeFunction clears all eight and sets at
	 * most one, and each toggle handler reads its own flag to decide whether this click turns the
	 * mode on or returns to Move.
	 */
	private boolean mAddPlayer = false;

	private boolean mAddOpponent = false;

	private boolean mAddBunker = false;

	private boolean mRemove = false;

	private boolean mMirror = false;

	private boolean mSaved = false;

	/**
	 * Move is the starting mode, matching the state every toggle's off branch returns to.
	 */
	private boolean mMove = true;

	private boolean mLine = false;

	private boolean mNames = false;
	
	/**
	 * mFiles, mEdits and mClear only track whether the files, edits and clear button rows are
	 * showing; changeFunction never touches them, so the rows stay open across mode changes.
	 */
	private boolean mFiles = false;

	private boolean mEdits = false;

	private boolean mClear = false;

	/**
	 * Set by selectColour: 0 picks the blue player and opponent drawables, any other value the red
	 * ones.
	 */
	private int selectedColour = 0;

	private boolean mButtons = true;

	/**
	 * These bunker buttons belong to the selection dialog and are looked up again each time a long
	 * press on the add button builds a new dialog.
	 */
	ImageButton can;
	ImageButton miniCan;
	ImageButton dorito;
	ImageButton miniDorito;
	ImageButton lieDown;
	ImageButton m;
	ImageButton maya;
	ImageButton snakebeam;
	ImageButton temple;
	ImageButton cake;
	ImageButton meduza;
	ImageButton cone;
	ImageButton mcross;
	ImageButton minim;
	ImageButton giantMeduza;
	ImageButton bunkerSelected;
	/**
	 * Image written by shareit; set to null when writing fails, which shareit then reports instead
	 * of sending.
	 */
	File picFile;

	/**
	 * Chooses between the blue and red drawable sets in the bunker dialog; toggled by the bunker
	 * colour button.
	 */
	private boolean mBlue = true;

	private LinearLayout buttonsFiles;
	private LinearLayout buttonsEdits;
	private LinearLayout buttonsClearOptions;

	private Bunker mCurrentBunker;

	/**
	 * Name the field is saved under; "temp" means the field has no chosen name yet. onCreateView
	 * sets it through loadField before any pause can save it, and loading, the save dialog and
	 * clearing the field change it later.
	 */
	private String fieldSaveName = null;
	
	private NavigationDrawerFragment mNavigationDrawerFragment;

	private Boolean pauseAlreadyClicked = false;

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		
	}
	
	/**
	 * Saves on every pause so leaving the screen never drops edits: unnamed work goes to "temp"
	 * with a reminder toast, and a named field is written back under its own name.
	 */
	@Override
	public void onPause() {
		Log.i(TAG,"fieldSaveName "+fieldSaveName);
			if (fieldSaveName.equals("temp")){
				Log.i(TAG,"exitSave");
				saveField("temp");
				Toast.makeText(getActivity(), "Don't forget to set a save name", Toast.LENGTH_LONG).show();
		} else {
			Log.i(TAG,"closing "+fieldSaveName);
			saveField(fieldSaveName);				
		}
		super.onPause();
	}
	
	/**
	 * Asks for a field name in a text dialog; OK saves under the typed text and adopts it as
	 * fieldSaveName, and Cancel leaves both the file and the name unchanged.
	 */
	private void exitSave(){
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Save Field Name");

		final EditText input = new EditText(getActivity());
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Saving comes before the name is adopted, so the following pause in onPause
				// writes to the same file the user just named.
				saveField(input.getText().toString());
				fieldSaveName=input.getText().toString();				
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		alert.show();
	}

	/**
	 * Inflates the layout, loads the starting field chosen by the FILE_NAME extra, hides the
	 * option rows and mode-dependent buttons, and attaches a click and a long-click listener to
	 * every toolbar button. Long-click listeners that return true consume the press, so a tooltip
	 * toast never also fires the normal click.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_add_and_move,
				container, false);
		Log.i(TAG,"before bunkerview");
		fieldView = (BunkerView) v.findViewById(R.id.field);
		// The launching activity passes either "new" or the name of a saved field, for example
		// "Home" for Home.json.
		String filenameis = getActivity().getIntent().getStringExtra(FILE_NAME);
		Log.i(TAG,"filenameis "+filenameis);
		// Both branches load something: a named field, or the "temp" work in progress left behind
		// by the last pause of an unnamed field.
		if (!filenameis.equals("new")){
			Log.i(TAG,"loadField "+filenameis);
			loadField(filenameis);
			getActivity().setTitle("Paintball Field Planner - "+ filenameis);
		}else{
			Log.i(TAG,"Clearing Field ");
			Toast.makeText(getActivity(),"Last work in progress loading", Toast.LENGTH_SHORT).show();
			fieldSaveName="temp";
			loadField("temp");
			// Runs after loadField, which has just set the title to "... - temp", so an unnamed
			// field shows the plain title.
			getActivity().setTitle("Paintball Field Planner");
			Log.i(TAG,"New Field!");
		}
		Log.i(TAG,"after bunkerview");
		buttonsFiles = (LinearLayout) v.findViewById(R.id.files);
		buttonsEdits = (LinearLayout) v.findViewById(R.id.edits);
		buttonsClearOptions = (LinearLayout) v.findViewById(R.id.clearOptions);
		final ImageButton buttonField = (ImageButton) v.findViewById(R.id.changeField);
		final ImageButton buttonPickColour = (ImageButton) v.findViewById(R.id.pickColour);
		final ImageButton buttonClear = (ImageButton) v.findViewById(R.id.clearField);
		final ImageButton buttonRemove = (ImageButton) v.findViewById(R.id.removeBunker);
		final ImageButton buttonAdd = (ImageButton) v.findViewById(R.id.addBunker);
		final ImageButton buttonShare = (ImageButton) v.findViewById(R.id.shareLayout);
		final ImageButton buttonAddPlayer = (ImageButton) v.findViewById(R.id.addPlayer);
		final ImageButton buttonAddOpponent = (ImageButton) v.findViewById(R.id.addOpponent);
		final ImageButton buttonMirror = (ImageButton) v.findViewById(R.id.mirrorButton);
		final ImageButton buttonDrawLine = (ImageButton) v.findViewById(R.id.drawLine);
		final ImageButton buttonClearLines = (ImageButton) v.findViewById(R.id.clearLines);
		final ImageButton buttonNames = (ImageButton) v.findViewById(R.id.names);
		final ImageButton buttonBunkerColour = (ImageButton) v.findViewById(R.id.bunkerColour);
		bunkerSelected = (ImageButton) v.findViewById(R.id.selectedBunker);
		final ImageButton buttonLoadField = (ImageButton) v.findViewById(R.id.loadField);
		final ImageButton buttonSaveField = (ImageButton) v.findViewById(R.id.saveField);

		// The colour picker only matters while drawing lines, so it starts hidden and unclickable;
		// the line handler shows it and enables it.
		buttonPickColour.setClickable(false);
		buttonPickColour.setImageResource(R.drawable.pickcolouroff);
		buttonPickColour.setVisibility(View.INVISIBLE);

		// Mirror is only offered while adding bunkers; the add handler makes it visible and hides
		// it again.
		buttonMirror.setVisibility(View.INVISIBLE);

		// GONE rather than INVISIBLE, so closed rows take no space in the layout.
		buttonsFiles.setVisibility(View.GONE);
		buttonsEdits.setVisibility(View.GONE);
		buttonsClearOptions.setVisibility(View.GONE);

		Button buttonFile = (Button) v.findViewById(R.id.file);
		Button buttonEdit = (Button) v.findViewById(R.id.edit);
		Button buttonClearOption = (Button) v.findViewById(R.id.clear);

		// Each of the three row buttons flips its row between VISIBLE and GONE and records the
		// state in its flag, independent of the editing mode.
		buttonFile.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (!mFiles) {
					buttonsFiles.setVisibility(View.VISIBLE);
					mFiles=true;
				} else {
					buttonsFiles.setVisibility(View.GONE);
					mFiles=false;
				}
			}
		});

		buttonEdit.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (!mEdits) {
					buttonsEdits.setVisibility(View.VISIBLE);
					mEdits=true;
				} else {
					buttonsEdits.setVisibility(View.GONE);
					mEdits=false;
				}
			}
		});

		buttonClearOption.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (!mClear) {
					buttonsClearOptions.setVisibility(View.VISIBLE);
					mClear=true;
				} else {
					buttonsClearOptions.setVisibility(View.GONE);
					mClear=false;
				}
			}
		});

		buttonLoadField.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				loadField();
			}
		});

		buttonLoadField.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), "Load existing field.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});		

		// Opens a name dialog prefilled with the current name, so pressing OK without editing
		// re-saves over the same file.
		buttonSaveField.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

				alert.setTitle("Save Field Name");
				Log.i(TAG,"Save Field "+ fieldSaveName);
				
				final EditText input = new EditText(getActivity());
				input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
				input.setText(fieldSaveName);
				alert.setView(input);

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Saves under the typed name, then adopts it and shows it in the title;
						// later pauses keep writing to this name.
						saveField(input.getText().toString());
						fieldSaveName=input.getText().toString();
						getActivity().setTitle("Paintball Field Planner - "+ fieldSaveName);
						Log.i(TAG,"Field name set to "+ fieldSaveName);
					}
				});

				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
				alert.show();
			}
		});

		buttonSaveField.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), "Saves the current field.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		buttonPickColour.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				pickColour();
			}
		});

		buttonPickColour.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), "Select a colour for a new line.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		// Only changes which drawables later picks use; bunkerSaved still holds the id of the last
		// pick, so the add button reuses that colour until a new bunker is chosen.
		buttonBunkerColour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mBlue) {
					mBlue = false;
					buttonBunkerColour.setImageResource(R.drawable.red);
				} else {
					mBlue = true;
					buttonBunkerColour.setImageResource(R.drawable.blue);
				}
			}
		});

		buttonBunkerColour.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), "Choose between blue and red bunkers",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		// Toggles name-editing mode, resetting every other mode icon to off. fieldView.setName is
		// called in both branches, after changeFunction has set the flags.
		buttonNames.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!mNames) {
					Log.i(TAG, "1");
					changeFunction("Names");
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.nameson);
				} else {
					Log.i(TAG, "2");
					changeFunction("Move");
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
					Toast.makeText(getActivity(),
							"Move existing bunkers/players enabled.",
							Toast.LENGTH_SHORT).show();
				}
				fieldView.setName();
			}
		});

		buttonNames.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), "Set name for players and bunkers.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		// After confirmation, returns to Move mode with all mode icons off and then removes only
		// the lines from the view.
		buttonClearLines.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Do you want to clear the lines?");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								changeFunction("Move");
								buttonRemove.setImageResource(R.drawable.removeoff);
								buttonAdd.setImageResource(R.drawable.bunkeroff);
								buttonAddPlayer.setImageResource(R.drawable.playeroff);
								buttonAddOpponent.setImageResource(R.drawable.opponentoff);
								buttonMirror.setImageResource(R.drawable.mirroroff);
								buttonDrawLine.setImageResource(R.drawable.linesoff);
								buttonNames.setImageResource(R.drawable.namesoff);
								Toast.makeText(getActivity(),
										"Move existing bunkers/players enabled.",
										Toast.LENGTH_SHORT).show();
								fieldView.clearLines();
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		buttonClearLines.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), "Wipes the current lines off field.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		buttonClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Do you want to clear the field?");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							// Clearing makes the field unnamed again: the name goes back to
							// "temp", so the next pause does not overwrite the file that was
							// loaded before.
							public void onClick(DialogInterface dialog, int whichButton) {
								changeFunction("Move");
								fieldSaveName="temp";
								buttonRemove.setImageResource(R.drawable.removeoff);
								buttonAdd.setImageResource(R.drawable.bunkeroff);
								buttonAddPlayer.setImageResource(R.drawable.playeroff);
								buttonAddOpponent.setImageResource(R.drawable.opponentoff);
								buttonMirror.setImageResource(R.drawable.mirroroff);
								buttonDrawLine.setImageResource(R.drawable.linesoff);
								buttonNames.setImageResource(R.drawable.namesoff);
								// Lines are cleared before the field, then the title drops the old
								// name.
								fieldView.clearLines();
								fieldView.clearField();
								getActivity().setTitle("Paintball Field Planner");
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		});

		buttonClear.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), "Wipes the current field.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		// Toggles remove mode and hides the mirror button, which only applies to adding.
		// fieldView.removeBunker runs in both branches, after the flags have changed.
		buttonRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!mRemove) {
					Log.i(TAG, "1");
					changeFunction("Remove");
					buttonRemove.setImageResource(R.drawable.removeon);
					buttonMirror.setVisibility(View.INVISIBLE);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
				} else {
					Log.i(TAG, "2");
					changeFunction("Move");
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
					Toast.makeText(getActivity(),
							"Move existing bunkers/players enabled.",
							Toast.LENGTH_SHORT).show();
				}
				fieldView.removeBunker();
			}
		});

		buttonRemove.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast
				.makeText(getActivity(), "Select bunkers to remove.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		// Mirror is a variant of adding bunkers: turning it on sets mAddBunker as well, and
		// turning it off returns to AddBunker mode rather than Move. The bunker icon stays on in
		// both branches.
		buttonMirror.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!mMirror) {
					Log.i(TAG, "Mirror On");
					changeFunction("Mirror");
					// changeFunction("Mirror") has just cleared mAddBunker, so it is set again
					// here, leaving both mMirror and mAddBunker true.
					mAddBunker = true;
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonAdd.setImageResource(R.drawable.bunkeron);
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonMirror.setImageResource(R.drawable.mirroron);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
				} else {
					Log.i(TAG, "Mirror Off");
					changeFunction("AddBunker");
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonAdd.setImageResource(R.drawable.bunkeron);
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
				}
				// mMirror already holds the new state here: true after turning mirroring on, false
				// after turning it off.
				fieldView.mirrorField(mMirror);

			}
		});

		buttonMirror.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(),
						"Turns on mirroring for adding bunkers to field.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		// Toggles add-bunker mode. Turning it on shows the mirror button and, if a bunker was
		// picked earlier, reselects it in the view and the preview; otherwise a toast explains how
		// to pick one. Turning it off goes back to Move.
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!mAddBunker) {
					changeFunction("AddBunker");
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonAdd.setImageResource(R.drawable.bunkeron);
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonMirror.setVisibility(View.VISIBLE);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
					// bunkerSaved is 0 until saveBunker records a drawable id from the dialog, so
					// 0 means nothing has been picked yet.
					if (bunkerSaved!=0){
						selectedBunker(bunkerSaved);
						fieldView.setBunker(bunkerSaved,1);
					} else {
						Toast.makeText(getActivity(),
								"Long press to select a bunker. Turn off to move existing bunkers.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					changeFunction("Move");
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonMirror.setVisibility(View.INVISIBLE);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
					// MoveHelp makes this hint appear only the first time add mode is turned off;
					// after that it stays at 1.
					if (MoveHelp==0){
						MoveHelp=1;
						Toast.makeText(getActivity(),
								"Move existing bunkers enabled.",
								Toast.LENGTH_SHORT).show();						
					}
					// The saved bunker is passed again with 2 as the second argument, where the
					// add branch above passes 1.
					if (bunkerSaved!=0){
						selectedBunker(bunkerSaved);
						fieldView.setBunker(bunkerSaved,2);
					}
				}
			}
		});

		// A long press forces add-bunker mode and opens a dialog of bunker shapes; each shape
		// button sends the blue or red drawable, according to mBlue, to the view, shows it in the
		// preview, records it in bunkerSaved and closes the dialog.
		buttonAdd.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				changeFunction("AddBunker");
				buttonAddPlayer.setImageResource(R.drawable.playeroff);
				buttonAddOpponent.setImageResource(R.drawable.opponentoff);
				buttonAdd.setImageResource(R.drawable.bunkeron);
				buttonRemove.setImageResource(R.drawable.removeoff);
				buttonMirror.setImageResource(R.drawable.mirroroff);
				buttonDrawLine.setImageResource(R.drawable.linesoff);
				buttonNames.setImageResource(R.drawable.namesoff);

				final Dialog bunkerDialog = new Dialog(getActivity());
				bunkerDialog.setTitle("Select Bunker");
				bunkerDialog.setContentView(R.layout.bunkerchoose);

				// Every shape button below follows the same pattern, differing only in its blue
				// and red drawable ids.
				can = (ImageButton) bunkerDialog.findViewById(R.id.can);
				can.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.i(TAG, "Selected item " + selectedColour);
						if (mBlue){
							fieldView.setBunker(R.drawable.can,1);
							selectedBunker(R.drawable.can);
							saveBunker(R.drawable.can);
						} else {
							fieldView.setBunker(R.drawable.redcan,1);
							selectedBunker(R.drawable.redcan);
							saveBunker(R.drawable.redcan);
						}
						bunkerDialog.dismiss();

					}
				});

				miniCan = (ImageButton) bunkerDialog.findViewById(R.id.minican);
				miniCan.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.minican,1);
							selectedBunker(R.drawable.minican);
							saveBunker(R.drawable.minican);
						} else {
							fieldView.setBunker(R.drawable.redminican,1);
							selectedBunker(R.drawable.redminican);
							saveBunker(R.drawable.redminican);
						}
						bunkerDialog.dismiss();
					}
				});

				giantMeduza = (ImageButton) bunkerDialog.findViewById(R.id.giantmeduza);
				giantMeduza.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.giantmeduza,1);
							selectedBunker(R.drawable.giantmeduza);
							saveBunker(R.drawable.giantmeduza);
						} else {
							fieldView.setBunker(R.drawable.redgiantmeduza,1);
							selectedBunker(R.drawable.redgiantmeduza);
							saveBunker(R.drawable.redgiantmeduza);
						}
						bunkerDialog.dismiss();
					}
				});

				meduza = (ImageButton) bunkerDialog.findViewById(R.id.meduza);
				meduza.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.meduza,1);
							selectedBunker(R.drawable.meduza);
							saveBunker(R.drawable.meduza);
						} else {
							fieldView.setBunker(R.drawable.redmeduza,1);
							selectedBunker(R.drawable.redmeduza);
							saveBunker(R.drawable.redmeduza);
						}
						bunkerDialog.dismiss();
					}
				});

				dorito = (ImageButton) bunkerDialog.findViewById(R.id.dorito);
				dorito.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.bluedorito,1);
							selectedBunker(R.drawable.bluedorito);
							saveBunker(R.drawable.bluedorito);
						} else {
							fieldView.setBunker(R.drawable.reddorito,1);
							selectedBunker(R.drawable.reddorito);
							saveBunker(R.drawable.reddorito);
						}
						bunkerDialog.dismiss();
					}
				});

				miniDorito = (ImageButton) bunkerDialog.findViewById(R.id.minidorito);
				miniDorito.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.minidorito,1);
							selectedBunker(R.drawable.minidorito);
							saveBunker(R.drawable.minidorito);
						} else {
							fieldView.setBunker(R.drawable.redminidorito,1);
							selectedBunker(R.drawable.redminidorito);
							saveBunker(R.drawable.redminidorito);
						}
						bunkerDialog.dismiss();
					}
				});

				lieDown = (ImageButton) bunkerDialog.findViewById(R.id.liedown);
				lieDown.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.liedown,1);
							selectedBunker(R.drawable.liedown);
							saveBunker(R.drawable.liedown);
						} else {
							fieldView.setBunker(R.drawable.redliedown,1);
							selectedBunker(R.drawable.redliedown);
							saveBunker(R.drawable.redliedown);
						}
						bunkerDialog.dismiss();
					}
				});

				snakebeam = (ImageButton) bunkerDialog.findViewById(R.id.snakebeam);
				snakebeam.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.snakebeam,1);
							selectedBunker(R.drawable.snakebeam);
							saveBunker(R.drawable.snakebeam);
						} else {
							fieldView.setBunker(R.drawable.redsnakebeam,1);
							selectedBunker(R.drawable.redsnakebeam);
							saveBunker(R.drawable.redsnakebeam);
						}
						bunkerDialog.dismiss();
					}
				});

				m = (ImageButton) bunkerDialog.findViewById(R.id.m);
				m.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.m,1);
							selectedBunker(R.drawable.m);
							saveBunker(R.drawable.m);
						} else {
							fieldView.setBunker(R.drawable.redm,1);
							selectedBunker(R.drawable.redm);
							saveBunker(R.drawable.redm);
						}
						bunkerDialog.dismiss();
					}
				});

				mcross = (ImageButton) bunkerDialog.findViewById(R.id.mcross);
				mcross.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.mcross,1);
							selectedBunker(R.drawable.mcross);
							saveBunker(R.drawable.mcross);
						} else {
							fieldView.setBunker(R.drawable.redmcross,1);
							selectedBunker(R.drawable.redmcross);
							saveBunker(R.drawable.redmcross);
						}
						bunkerDialog.dismiss();
					}
				});

				maya = (ImageButton) bunkerDialog.findViewById(R.id.maya);
				maya.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.maya,1);
							selectedBunker(R.drawable.maya);
							saveBunker(R.drawable.maya);
						} else {
							fieldView.setBunker(R.drawable.redmaya,1);
							selectedBunker(R.drawable.redmaya);
							saveBunker(R.drawable.redmaya);
						}
						bunkerDialog.dismiss();
					}
				});

				temple = (ImageButton) bunkerDialog.findViewById(R.id.temple);
				temple.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.temple,1);
							selectedBunker(R.drawable.temple);
							saveBunker(R.drawable.temple);
						} else {
							fieldView.setBunker(R.drawable.redtemple,1);
							selectedBunker(R.drawable.redtemple);
							saveBunker(R.drawable.redtemple);
						}
						bunkerDialog.dismiss();
					}
				});

				cone = (ImageButton) bunkerDialog.findViewById(R.id.cone);
				cone.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.cone,1);
							selectedBunker(R.drawable.cone);
							saveBunker(R.drawable.cone);
						} else {
							fieldView.setBunker(R.drawable.redcone,1);
							selectedBunker(R.drawable.redcone);	 
							saveBunker(R.drawable.redcone);
						}
						bunkerDialog.dismiss();
					}
				});

				minim = (ImageButton) bunkerDialog.findViewById(R.id.minim);
				minim.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.minim,1);
							selectedBunker(R.drawable.minim);	
							saveBunker(R.drawable.minim);
						} else {
							fieldView.setBunker(R.drawable.redminim,1);
							selectedBunker(R.drawable.redminim);
							saveBunker(R.drawable.redminim);
						}
						bunkerDialog.dismiss();
					}
				});

				cake = (ImageButton) bunkerDialog.findViewById(R.id.cake);
				cake.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mBlue){
							fieldView.setBunker(R.drawable.cake,1);
							selectedBunker(R.drawable.cake);
							saveBunker(R.drawable.cake);
						} else {
							fieldView.setBunker(R.drawable.redcake,1);
							selectedBunker(R.drawable.redcake);
							saveBunker(R.drawable.redcake);
						}
						bunkerDialog.dismiss();
					}
				});

				// Recolours the dialog icons to match mBlue before showing it, so the icons agree
				// with the drawables their clicks send to the view.
				if (mBlue) {
					changeBunker(can,R.drawable.can);
					changeBunker(miniCan,R.drawable.minican);
					changeBunker(giantMeduza,R.drawable.giantmeduza);
					changeBunker(meduza,R.drawable.meduza);
					changeBunker(dorito,R.drawable.bluedorito);
					changeBunker(miniDorito,R.drawable.minidorito);
					changeBunker(lieDown,R.drawable.liedown);
					changeBunker(snakebeam,R.drawable.snakebeam);
					changeBunker(m,R.drawable.m);
					changeBunker(mcross,R.drawable.mcross);
					changeBunker(maya,R.drawable.maya);
					changeBunker(temple,R.drawable.temple);
					changeBunker(cone,R.drawable.cone);
					changeBunker(minim,R.drawable.minim);
					changeBunker(cake,R.drawable.cake);
				} else {
					changeBunker(can, R.drawable.redcan);
					changeBunker(miniCan,R.drawable.redminican);
					changeBunker(giantMeduza,R.drawable.redgiantmeduza);
					changeBunker(meduza,R.drawable.redmeduza);
					changeBunker(dorito,R.drawable.reddorito);
					changeBunker(miniDorito,R.drawable.redminidorito);
					changeBunker(lieDown,R.drawable.redliedown);
					changeBunker(snakebeam,R.drawable.redsnakebeam);
					changeBunker(m,R.drawable.redm);
					changeBunker(mcross,R.drawable.redmcross);
					changeBunker(maya,R.drawable.redmaya);
					changeBunker(temple,R.drawable.redtemple);
					changeBunker(cone,R.drawable.redcone);
					changeBunker(minim,R.drawable.redminim);
					changeBunker(cake,R.drawable.redcake);
				}
				bunkerDialog.show();

				// changeFunction("AddBunker") has just set mAddBunker to true, so the long press
				// is consumed and the add toggle does not also run.
				return mAddBunker;
			}
		});

		// Toggles line mode. The colour picker is shown and made clickable only while line mode is
		// on, and it is hidden and disabled again on the way back to Move.
		buttonDrawLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!mLine) {
					changeFunction("Line");
					buttonPickColour.setVisibility(View.VISIBLE);
					buttonPickColour.setImageResource(R.drawable.pickcolouron);
					buttonPickColour.setClickable(true);
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.lineson);
					buttonNames.setImageResource(R.drawable.namesoff);
				} else {
					changeFunction("Move");
					buttonPickColour.setVisibility(View.INVISIBLE);
					buttonPickColour.setImageResource(R.drawable.pickcolouroff);
					buttonPickColour.setClickable(false);
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
					Toast.makeText(getActivity(),
							"Move existing bunkers/players enabled.",
							Toast.LENGTH_SHORT).show();
				}
				// mLine now holds the new state, telling the view whether touches draw lines.
				fieldView.drawLine(mLine);
			}
		});

		buttonDrawLine.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), "Draw lines on field.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		buttonShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				shareit();
			}
		});

		buttonShare.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), "Share field layouts.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		buttonField.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				changeField();
			}
		});

		buttonField.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), "Switch between green and clear fields.",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		// Toggles adding team-1 players. Turning it on always starts with the blue player drawable
		// and colour 0; selectColour can swap it for red while the mode is on.
		buttonAddPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!mAddPlayer) {
					Log.i(TAG, "1");
					changeFunction("AddPlayer");
					buttonAddPlayer.setImageResource(R.drawable.playeron);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
					fieldView.setPlayer(R.drawable.blueplayer,0);
					selectedBunker(R.drawable.blueplayer);
				} else {
					Log.i(TAG, "2");
					changeFunction("Move");
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
					Toast.makeText(getActivity(),
							"Move existing bunkers/players enabled.",
							Toast.LENGTH_SHORT).show();
				}
				// mAddPlayer is true only when the mode was just turned on.
				fieldView.addPlayer(mAddPlayer);
			}
		});

		buttonAddPlayer.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(), 
						"Add team 1 players (maximum of 5)",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		// Toggles adding team-2 players, starting with the red opponent drawable and colour 1
		// whatever selectedColour holds; selectColour can change it while the mode is on.
		buttonAddOpponent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!mAddOpponent) {
					Log.i(TAG, "1");
					changeFunction("AddOpponent");
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponenton);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
					fieldView.setOpponent(R.drawable.redopponentplayer,1);
					selectedBunker(R.drawable.redopponentplayer);
				} else {
					Log.i(TAG, "2");
					changeFunction("Move");
					buttonAddPlayer.setImageResource(R.drawable.playeroff);
					buttonAddOpponent.setImageResource(R.drawable.opponentoff);
					buttonAdd.setImageResource(R.drawable.bunkeroff);
					buttonRemove.setImageResource(R.drawable.removeoff);
					buttonMirror.setImageResource(R.drawable.mirroroff);
					buttonDrawLine.setImageResource(R.drawable.linesoff);
					buttonNames.setImageResource(R.drawable.namesoff);
					Toast.makeText(getActivity(),
							"Move existing bunkers/players enabled.",
							Toast.LENGTH_SHORT).show();
				}
				fieldView.addOpponent(mAddOpponent);
			}
		});

		buttonAddOpponent.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				Toast.makeText(getActivity(),"Add team 2 players (maximum of 5)",
						Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		
		return v;
	}
	/**
	 * Public entry point that asks the view to run its name handling, as the names button does.
	 */
	public void setNames(){
		fieldView.setName();
	}

	/**
	 * Applies a colour choice to whichever of the player or opponent modes is active: position 0
	 * gives the blue drawable with 0, anything else the red drawable with 1, and the preview
	 * follows. In any other mode only selectedColour changes.
	 */
	public void selectColour(int position) {
		selectedColour = position;
		if (selectedColour==0){
			if (mAddPlayer) {
				fieldView.setPlayer(R.drawable.blueplayer,0);
				selectedBunker(R.drawable.blueplayer);
			}
			if (mAddOpponent) {
				fieldView.setOpponent(R.drawable.blueopponentplayer,0);
				selectedBunker(R.drawable.blueopponentplayer);
			}
		} else {
			if (mAddPlayer) {
				fieldView.setPlayer(R.drawable.redplayer,1);
				selectedBunker(R.drawable.redplayer);
			}
			if (mAddOpponent) {
				fieldView.setOpponent(R.drawable.redopponentplayer,1);
				selectedBunker(R.drawable.redopponentplayer);
			}
		}
	}

	private Paint mBoxPaint;
	
	//part of line code
	private Paint mPaint = new Paint();

	/**
	 * Opens the colour picker seeded with mPaint's colour, which colorChanged keeps equal to the
	 * last chosen line colour. show returns at once, so the log reports the colour from before the
	 * choice; the new one arrives in colorChanged.
	 */
	public void pickColour(){
		new ColorPickerDialog(getActivity(), this, mPaint.getColor()).show();
	    Log.d(TAG,"ColorPickerDialog ended "+mPaint.getColor());
	}

	/**
	 * Lets the user browse the fields folder on external storage for .json files. A selection
	 * loads by bare file name, so the view resolves the folder itself, and the name without its
	 * extension becomes fieldSaveName and the title.
	 */
	private void loadField() {
		File mPath = new File(Environment.getExternalStorageDirectory() + "/paintball/fields/");
		FileDialog fileDialog = new FileDialog(getActivity(), mPath);
		fileDialog.setFileEndsWith(".json");
		fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
			public void fileSelected(File file) {
				Log.d(getClass().getName(), "selected file "+ file.toString());
				Log.d(getClass().getName(), "selected file "+ file.getName());
				fieldView.loadField(file.getName());
				// Cuts at the last dot, for example "Home.json" becomes "Home" and "My.Field.json"
				// becomes "My.Field".
				fieldSaveName=file.getName().substring(0, file.getName().lastIndexOf('.'));
				getActivity().setTitle("Paintball Field Planner - "+ fieldSaveName);
				Log.d(TAG,"fieldSaveName loaded as "+ fieldSaveName);
			}
		});
		fileDialog.showDialog();
	}
	/**
	 * Loads a field by name: "temp" loads "temp.jso", and any other name gets ".json", so "Home"
	 * loads "Home.json". The name is then adopted for later saves and shown in the title.
	 */
	private void loadField(String name) {
		if (name=="temp"){
			fieldView.loadField(name+".jso");	
		} else {
			fieldView.loadField(name+".json");
		}
		fieldSaveName=name;
		getActivity().setTitle("Paintball Field Planner - "+ fieldSaveName);
		Log.d(TAG,"field loaded as "+ fieldSaveName);
	}

	/**
	 * Hands the bare name to the view, which decides the file name and format.
	 */
	private void saveField(String field) {
		fieldView.saveField(field);

	}

	/**
	 * Drawable id of the last bunker picked in the dialog; stays 0 until saveBunker runs.
	 */
	int bunkerSaved = 0;
	
	/**
	 * Shows the chosen bunker, player or opponent drawable in the preview button.
	 */
	private void selectedBunker(int bunker){
		bunkerSelected.setImageResource(bunker);
	}
	
	private void saveBunker(int bunker){
		bunkerSaved=bunker;
	}

	private void changeBunker(ImageButton bunker, int type) {
		bunker.setImageResource(type);
	}

	/**
	 * Clears all eight mode flags and then sets the one named, so at most one mode is active; for
	 * example "Line" leaves only mLine true. A string not listed leaves every flag false,
	 * including mMove.
	 */
	private void changeFunction(String function) {
		mRemove = false;
		mAddBunker = false;
		mMove = false;
		mAddPlayer = false;
		mAddOpponent = false;
		mMirror = false;
		mLine = false;
		mNames = false;

		switch (function) {
		case "AddBunker":
			mAddBunker = true;
			break;
		case "Remove":
			mRemove = true;
			break;
		case "Mirror":
			mMirror = true;
			break;
		case "Move":
			mMove = true;
			break;
		case "Line":
			mLine = true;
			break;
		case "Names":
			mNames = true;
			break;
		case "AddPlayer":
			mAddPlayer = true;
			break;
		case "AddOpponent":
			mAddOpponent = true;
			break;
		}

	}

	public void changeField(){
		fieldView.changeField();
	}

	/**
	 * 0 until the first move hint has been shown by the add toggle, then 1.
	 */
	private int MoveHelp = 0;
	
	// Share Field Method
	
	public void shareit() {
		// Only writes when external storage is mounted: it makes the myPic folder if absent,
		// renders the view through its drawing cache and writes the result to myPic/field.jpg,
		// replacing the previous image.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String path = Environment.getExternalStorageDirectory() + "/myPic";
			File picDir = new File(path);
			if (!picDir.exists()) {
				picDir.mkdir();
			}
			// Enabling and building the cache renders the view into a bitmap that getDrawingCache
			// can return.
			fieldView.setDrawingCacheEnabled(true);
			fieldView.buildDrawingCache(true);
			Bitmap bitmap = fieldView.getDrawingCache();
			String fileName = "field.jpg";
			picFile = new File(picDir + "/" + fileName);
			try {
				picFile.createNewFile();
				FileOutputStream picOut = new FileOutputStream(picFile);
				// Copies the cached bitmap at full size so the image written does not depend on
				// the cache that destroyDrawingCache releases below.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				// JPEG at quality 100, the highest setting.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, picOut);
				picOut.close();
			} catch (Exception e) {
				// Any failure while creating or writing the file leaves picFile null, which the
				// check below reports to the user.
				e.printStackTrace();
				picFile = null;
			}
			// Releases the cached rendering whether or not the write succeeded.
			fieldView.destroyDrawingCache(); 
		}
		// No picture file, as storage was not mounted or writing failed, means nothing to share.
		if (picFile == null) {
			Toast.makeText(getActivity(), "Error sharing field.", Toast.LENGTH_LONG).show();
			return;
		}
		// Offers the JPEG through a system chooser as a file URI built from the absolute path,
		// with the image/jpeg type so that image-capable apps are listed.
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("image/jpeg");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ picFile.getAbsolutePath()));
		startActivity(Intent.createChooser(sharingIntent, "Share field via"));
	}

	//method for color picker	
	
	@Override
	public void colorChanged(int color) {
		// Callback from ColorPickerDialog: the view uses the colour for new lines, and mPaint
		// stores it so the next picker opens on the same colour.
		Log.i(TAG,"fieldView.setLineColour "+ color);
		fieldView.setLineColour(color);
		Log.i(TAG,"mPaint.setColor "+ color);
		mPaint.setColor(color);
	}

}

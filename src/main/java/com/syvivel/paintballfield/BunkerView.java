/*
 * Draws an editable paintball field and turns touches into edits of its contents. The contents are
 * a background bitmap, bunkers, players and opponents held in one list and told apart by type 0, 1
 * and 2, and straight lines with their own colours. The public methods pick the touch mode through
 * changeFunction, and onTouchEvent acts on whichever flag is set: ACTION_DOWN picks, creates or
 * removes an item or starts a line, ACTION_MOVE drags or rotates it, and ACTION_UP fixes its
 * position. onSizeChanged sets the scale factors xdiff and ydiff that setBunker, setPlayer and
 * setOpponent use, so those need the view to be laid out first. The lists come from BunkerLab and
 * LineLab, and saving and loading go through them.
 */
package com.syvivel.paintballfield;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class BunkerView extends View{

	public static final String TAG = "BunkerView";
	/**
	 * Index value meaning no item lies under the touch point.
	 */
	private final int INVALID_INDEX = -1;
	/**
	 * Holds bunkers, players and opponents together; getmType tells them apart, and list order is
	 * also drawing and hit-test order.
	 */
	private ArrayList<Bunker> mBunkers;
	private ArrayList<Line> lines;
	static final int NONE = 0;
	
	private int bunkergfx2;
	private int bunkerIndex = 0;
	private int bunkerID;
	private int field = 0;
	private int numberPlayers = 0;
	private int numberOpponents = 0;
	
	/**
	 * xdiff and ydiff turn background-image pixels into view pixels; bunkerNewW/H and playerNewW/H
	 * are the sizes given to newly placed items.
	 */
	double xdiff, ydiff, bunkerNewW, bunkerNewH, screenW, screenH, playerW, playerH, playerNewW, playerNewH;

	/**
	 * Mode flags that changeFunction resets so one is left on, though setBunker turns on both
	 * mAddBunker and mMove, and mirrorField sets mMirror alongside the current mode.
	 */
	private boolean mMirror = false;
	private boolean mRemove = false;
	private boolean mAddPlayer = false;
	private boolean mAddOpponent = false;
	private boolean mAddBunker = false;
	private boolean mDrawLine = false;
	private boolean mNames = false;
	private boolean mMove = true;

	private int colour;
	
	private Paint mBoxPaint;
	private Paint mBackgroundPaint;
	private Bunker mCurrentBunker;
	private Line mCurrentLine;
	private Bitmap bunkergfx;
	private Bitmap player1gfx;
	private Bitmap player2gfx;
	private Bitmap playergfx;
	private Bunker mMirrorBunker;
	private Bitmap bgr;

	private JSONSerializer mSerializer;

	/**
	 * Shared by line drawing, item names and new lines; onDraw changes its style and colour on
	 * every pass.
	 */
	Paint paint = new Paint();
	/**
	 * Only its colour is used: it is copied into each new Line, so changing it leaves existing
	 * lines as they are.
	 */
	Paint paintLine = new Paint();
	Paint currentPaint = new Paint();

	/**
	 * Snapshot of the grabbed item's position, rotation and name, taken on touch-down.
	 */
	private PointF lastCurr;
	private int lastRotation;
	private String lastName;
	
	public BunkerView(Context context) {
		this(context, null);
	}
	
	public BunkerView(Context context, AttributeSet aS) {
		super(context, aS);
		
		mBunkers = BunkerLab.get(getContext()).getBunker();
		Log.i(TAG, "Before Load " );
		
		lines = LineLab.get(getContext()).getLine();
		
		paint.setAntiAlias(true);
		paint.setStrokeWidth(6f);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		
		paintLine.setAntiAlias(true);
		paintLine.setStrokeWidth(6f);
		paintLine.setColor(Color.BLACK);
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setStrokeJoin(Paint.Join.ROUND);
		
		// Counts are kept so the five-per-side limit can be checked on touch.
		numberPlayers = countPlayers();
		numberOpponents = countOpponents();

		mBoxPaint = new Paint();
		mBoxPaint.setColor(0x22ff0000);
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(0xfff8efe0);
		// Decoded at resource size; onSizeChanged scales the background and bunker bitmaps to the
		// view.
		bgr = BitmapFactory.decodeResource(getResources(), R.drawable.fieldlayout3);
		bunkergfx = BitmapFactory.decodeResource(getResources(), R.drawable.bluedorito);
		player1gfx = BitmapFactory.decodeResource(getResources(), R.drawable.blueplayer);
		player2gfx = BitmapFactory.decodeResource(getResources(), R.drawable.redplayer);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){

		// Recounted on every event because touches, loads and clears change the list between
		// events.
		numberPlayers = countPlayers();
		numberOpponents = countOpponents();
		// With five players, the player test (5 <= 5) still passes so existing items can be moved,
		// while the add test below (5 < 5) fails, capping each side at five; with no mode flag set
		// the touch does nothing.
		if ((mAddPlayer && numberPlayers <= 5) || (mAddOpponent && numberOpponents <= 5)||mRemove ||mAddBunker || mDrawLine||mNames||mMove){
			// Items are hit-tested and placed at the touch point shifted by 30 pixels on each
			// axis.
			PointF curr = new PointF(event.getX() + 30 , event.getY()+ 30);
			switch (event.getAction() & MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					// A new gesture starts with no rotation until a second finger comes down.
					rotate = 0;
					lastEvent = null;
					currentPaint = paint;

					int index = lookForIntersection(curr); // go through array to see if it exists.
					Log.i(TAG, "Index " + index);
					if (mDrawLine){
						// A line starts at the raw touch position, as its end points do.
						mCurrentLine = new Line(event.getX(), event.getY());
						mCurrentLine.setPaint(currentPaint);
						mCurrentLine.setColour(paintLine.getColor());
						Log.i(TAG, "Draw Line " + mCurrentLine.getPaint());
						Log.i(TAG, "Draw Line " + mCurrentLine.getColour());
						Log.i(TAG, "Draw Line " + paintLine.getColor());
						Log.i(TAG, "Draw Line " + paint.getColor());
						// Added at once with zero length so ACTION_MOVE can stretch the last line
						// in the list.
						lines.add(mCurrentLine);
					}else{
						if (mNames && index != INVALID_INDEX){
							Log.i(TAG, "Bunker found to name");
							setBunkerName(index);
						}else{
							// A player or opponent is created only when the touch misses every
							// existing item.
							if (index == INVALID_INDEX && (mAddPlayer && numberPlayers < 5 || mAddOpponent && numberOpponents < 5)){
								Log.i(TAG, "Add New Player/Opponent");
								// Both kinds use player1gfx, which setPlayer, setOpponent and
								// setColour replace with the chosen picture.
								mCurrentBunker = new Bunker(player1gfx, curr);
								if (mAddPlayer) mCurrentBunker.setmType(1); // player
								if (mAddOpponent) mCurrentBunker.setmType(2); // opponent
								// New players and opponents take the player size that setPlayer
								// and setOpponent computed.
								mCurrentBunker.setmWidth(playerNewW);
								mCurrentBunker.setmHeight(playerNewH);
								mCurrentBunker.setmRotation(rotate);
								mBunkers.add(mCurrentBunker);
							}
							// Touching an existing item grabs it so later moves drag it instead of
							// adding one.
							if (index != INVALID_INDEX && (mAddPlayer || mAddOpponent || mMove)){
								Log.i(TAG, "Move Player/Opponent");
								bunkerIndex = index;
								mCurrentBunker = mBunkers.get(index);
								lastCurr = mCurrentBunker.getCurrent();
								lastRotation = mCurrentBunker.getmRotation();
							}
							
							if (index == INVALID_INDEX && (mAddBunker) && !mRemove){
								Log.i(TAG, "Add New Bunker");
								if (mAddBunker){
									mCurrentBunker = new Bunker(bunkergfx, curr);
									mCurrentBunker.setmType(0); // bunker
									mCurrentBunker.setmWidth(bunkerNewW);
									mCurrentBunker.setmHeight(bunkerNewH);
									mCurrentBunker.setmRotation(rotate);
								}
								if (mMirror){
									Log.i(TAG, "Mirror Bunker");
									// The mirror sits at screenW - bunkerNewW - raw x, at the raw
									// y: with screenW 1080, bunkerNewW 100 and touch x 200 it
									// lands at x 780.
									PointF mirrorCurr = new PointF((float) (screenW-bunkerNewW -event.getX()), event.getY());
									mMirrorBunker = new Bunker(bunkergfx, mirrorCurr);
									mMirrorBunker.setmWidth(bunkerNewW);
									mMirrorBunker.setmHeight(bunkerNewH);
									// The pair takes the next two IDs and each stores the other's
									// as its mirror ID: with four items the new bunker gets 5 and
									// the mirror 6.
									mCurrentBunker.setBunkerID(mBunkers.size()+ 1);
									mCurrentBunker.setmBunkerMirrorID(mBunkers.size()+2);
									mMirrorBunker.setBunkerID(mBunkers.size() + 2);
									mMirrorBunker.setmBunkerMirrorID(mBunkers.size()+1);
									mMirrorBunker.setmRotation(-rotate);
									mBunkers.add(mCurrentBunker);
									mBunkers.add(mMirrorBunker);
								}else{
									mBunkers.add(mCurrentBunker);
								}
							}
							
							// In bunker mode, touching an existing bunker grabs it for dragging.
							if (index != INVALID_INDEX && mAddBunker){
								mCurrentBunker = mBunkers.get(index);
								bunkerIndex = index;
								lastCurr = mCurrentBunker.getCurrent();
								lastRotation = mCurrentBunker.getmRotation();
								lastName = mCurrentBunker.getmName();
							}
							
							// Removes only the topmost hit item; the references are cleared so
							// MOVE and UP act on nothing.
							if (mRemove){
								if (index != INVALID_INDEX){
									Log.i(TAG, "Remove Bunker ");
									mBunkers.remove(index);
								}
								mCurrentBunker = null;
								mMirrorBunker = null;
							}else{
								Log.i(TAG, "No bunker / player");
							}
						}
					}
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:						// move items, mirror or not
					if (!mNames){
						// The last line in the list is the one ACTION_DOWN just added.
						if (mDrawLine && lines.size() > 0){
							Line current = lines.get(lines.size() - 1);
							current.stopX = event.getX();
							current.stopY = event.getY();
							current.paint = paint;
							invalidate();
						}else{
							if (!mRemove){
								// Both references are set only right after a mirrored bunker is
								// placed, so the pair is dragged together.
								if (mCurrentBunker != null && mMirrorBunker != null){
									// The item's top is kept from going above the view.
									if (curr.y < 0){
										curr.y = 0;
									}
									mCurrentBunker.setCurrent(curr);
									// The mirror's x is recomputed from the raw finger x with an
									// offset of 54, and it shares the dragged item's y.
									mMirrorBunker.setCurrent(new PointF((float)(screenW-bunkerNewW -event.getX(0) + 54), curr.y));
									if (lastEvent != null){
										newRot = rotation(event);
										// d is the angle taken at second-finger down less the
										// bunker's rotation then, so the bunker turns on from
										// where it was by how far the fingers' line has swept.
										float r = newRot - d;
										mCurrentBunker.setmRotation((int)(r));
										// The mirror gets the negated angle so the pair stays
										// reflected.
										mMirrorBunker.setmRotation(-(int)(r));
										invalidate();
									}
									invalidate();
								}
								else if(mMirror && mCurrentBunker != null && mMirrorBunker == null){
									if (curr.y < 0){
										curr.y = 0;
									}
									mCurrentBunker.setCurrent(curr);
									invalidate();
								}
								else
									if (mCurrentBunker != null && !mMirror ){
										// Rotation applies only while the second finger that
										// ACTION_POINTER_DOWN recorded is down.
										if (lastEvent != null){
											newRot = rotation(event);
											float r = newRot - d;
											mCurrentBunker.setmRotation((int)(r));
										}
										if (curr.y < 0){
											curr.y = 0;
										}
										mCurrentBunker.setCurrent(curr);
										
										invalidate();
									}else{
										invalidate();
									}
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mNames){
						Log.i(TAG, "Finished moving named bunker");
					}else{
						// Fixes the end point and drops the line reference; the line stays in the
						// list.
						if (mDrawLine && lines.size() > 0){
							mCurrentLine.stopX = event.getX();
							mCurrentLine.stopY = event.getY();
							mCurrentLine = null;
							currentPaint = null;
							invalidate();
						}else{
							// The final spot becomes both the current position and the origin.
							if ((mAddPlayer && mCurrentBunker != null && numberPlayers <= 5 )|| (mAddOpponent && mCurrentBunker != null && numberOpponents <= 5 )|| (mMove && mCurrentBunker != null)){
								if (curr.y < 0){
									curr.y = 0;
								}
								mCurrentBunker.setCurrent(curr);
								mCurrentBunker.setOrigin(curr);
							}
							Log.i(TAG, " mAddBunker " + mAddBunker + " mMove " + mMove);
							
							// In bunker mode the grabbed or new bunker and any mirror are fixed in
							// place the same way.
							if (mAddBunker && !mRemove){
								if (curr.y < 0){
									curr.y = 0;
								}
								mCurrentBunker.setCurrent(curr);
								mCurrentBunker.setOrigin(curr);
								if (mMirror && mMirrorBunker != null){
									mMirrorBunker.setOrigin(new PointF((float)(screenW-bunkerNewW -event.getX(0)+54), curr.y));
									mMirrorBunker.setCurrent(new PointF((float)(screenW-bunkerNewW -event.getX(0)+54), curr.y));
								}
							}
							// Releasing the references ends the gesture, so the next touch must
							// pick an item again.
							mCurrentBunker = null;
							mMirrorBunker = null;
							invalidate();
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture leaves items where the last move put them and only drops
					// the references.
					mCurrentBunker = null;
					mMirrorBunker = null;
					mCurrentLine = null;
					break;
				// second finger down starts rotating the current bunker
				case MotionEvent.ACTION_POINTER_DOWN:
					numberPlayers = countPlayers();
					numberOpponents = countOpponents();
					if (!mDrawLine){
						Log.i(TAG, "ACTION_POINTER_DOWN");
						// Only bunkers (type 0) rotate; a second finger on a player or opponent
						// has no effect.
						if (mCurrentBunker != null && mCurrentBunker.getmType() == 0){
							// Only whether lastEvent is null is checked, which tells ACTION_MOVE
							// that a second finger is down.
							lastEvent = new float[4];
							Log.i(TAG, "Rotation");
							// d is the offset between the fingers' angle and the bunker's angle:
							// fingers at 30 degrees and a bunker at 10 give d = 20, so when the
							// fingers reach 75 the bunker is set to 55.
							d = rotation(event) - mCurrentBunker.getmRotation();
							rotate = (int) d;
							invalidate();
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting a finger ends rotation; the bunker keeps its last angle.
					lastEvent = null;
					break;
			}
		}
		invalidate();
		// Returning true keeps the following MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		
		screenW = w;
		screenH = h;
		double bunkerW = bunkergfx.getWidth();
		double bunkerH = bunkergfx.getHeight();
		// For a 1080-pixel view over a 540-pixel background, xdiff is 2, so a 50-pixel bunker
		// becomes 100.
		xdiff = (double)w / (double)bgr.getWidth();
		ydiff = (double)h / (double)bgr.getHeight();
		bunkerNewW =  xdiff * bunkerW;
		bunkerNewH = ydiff * bunkerH;
		// bgr is replaced by its scaled copy, so a later size change measures against the previous
		// view size.
		bgr = Bitmap.createScaledBitmap(bgr, w, h , true);
		Log.i(TAG, "Bitmap resized ");
		bunkergfx = Bitmap.createScaledBitmap(bunkergfx, (int)bunkerNewW, (int)bunkerNewH, true);
	}
	
	/**
	 * Offset between the fingers' angle and the bunker's angle, set when the second finger goes
	 * down.
	 */
	float d = 0;
	float newRot = 0;
	float[] lastEvent = null;
	
	private int rotate;
	
	@Override
	protected void onDraw(Canvas canvas){
		canvas.drawBitmap(bgr, 0, 0, null);
		canvas.save();

		// Fill style and size 34 are for the name text drawn below.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setFakeBoldText(true);
		paint.setTextSize(34);
		for ( Bunker bunker: mBunkers){
			canvas.save();
			if (bunker.getmName() != null){
				// The name is drawn before the canvas rotates, so it stays level 30 pixels below
				// the item.
				canvas.drawText(bunker.getmName(), bunker.getCurrent().x, bunker.getCurrent().y + ((float)bunker.getmHeight()+ 30), paint);
			}
			// Each item turns about its centre, from its stored size; the matching restore keeps
			// turns from adding up.
			canvas.rotate(bunker.getmRotation(), bunker.getCurrent().x + (float)bunker.getmWidth()/2, bunker.getCurrent().y + (float)bunker.getmHeight()/2);
			canvas.drawBitmap(bunker.getBunker(), bunker.getCurrent().x, bunker.getCurrent().y, null);
			canvas.restore();
		}
		canvas.restore();
		canvas.save();
		
		// Lines are drawn after the items, so they lie on top.
		for (Line l: lines){
			canvas.save();
			// Each line is drawn in its own stored colour.
			paint.setColor(l.getColour());
			canvas.drawLine(l.startX, l.startY, l.stopX, l.stopY, paint);
			canvas.restore();

		}
		canvas.restore();
	}

	private float rotation(MotionEvent event) {
		// Angle of the line between the second finger and the first, in degrees from -180 to 180.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		// For finger 0 at (100,100) and finger 1 at (0,0), atan2(100,100) gives 45 degrees.
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

// public methods
	
	public void setBunker(int bunker, int type){
		// Sets the flags directly: type 2 leaves bunker adding off, any other type turns it on,
		// and move stays on either way.
		mAddPlayer = false;
		mAddOpponent = false;
		if (type == 2){
			mAddBunker = false;
		}else{
			mAddBunker = true;
		}
		mRemove = false;
		mMirror = false;
		mDrawLine = false;
		mNames = false;
		mMove = true;
		// Decoded from the resource each time, so scaling never builds on an already scaled
		// bitmap.
		bunkergfx = BitmapFactory.decodeResource(getResources(), bunker);
		bunkerID = bunker;
		double bunkerW = bunkergfx.getWidth();
		double bunkerH = bunkergfx.getHeight();
		// Bunkers are drawn at 1.3 times the field scale: xdiff 2 and a 50-pixel bitmap give 130.
		bunkerNewW = xdiff * 1.3 * bunkerW;
		bunkerNewH = ydiff * 1.3 * bunkerH;
		bunkergfx = Bitmap.createScaledBitmap(bunkergfx, (int)bunkerNewW, (int)bunkerNewH, true);
	}

	public void setPlayer(int player, int type){
		// Mode is set before the picture so player adding is on.
		changeFunction("AddPlayer");
		playergfx = BitmapFactory.decodeResource(getResources(), player);
		bunkerID = player;
		double playerW = playergfx.getWidth();
		double playerH = playergfx.getHeight();
		// playerNewW and playerNewH are also the size ACTION_DOWN gives new players and setColour
		// reuses.
		playerNewW = xdiff * 1.3 * playerW;
		playerNewH = ydiff * 1.3 * playerH;
		player1gfx = Bitmap.createScaledBitmap(playergfx, (int)playerNewW, (int)playerNewH, true);
	}

	public void setOpponent(int player, int type){
		// Same as setPlayer but turns on opponent mode; the picture still goes into player1gfx.
		changeFunction("AddOpponent");
		playergfx = BitmapFactory.decodeResource(getResources(), player);
		bunkerID = player;
		double playerW = playergfx.getWidth();
		double playerH = playergfx.getHeight();
		playerNewW = xdiff * 1.3 * playerW;
		playerNewH = ydiff * 1.3 * playerH;
		player1gfx = Bitmap.createScaledBitmap(playergfx, (int)playerNewW, (int)playerNewH, true);
	}
	
	public void drawLine(boolean drawLine){
		Log.i(TAG, "Draw Line");
		// Turning lines off returns to move mode.
		if (drawLine){
			changeFunction("Line");
			Log.i(TAG, "Draw Line on");
		}else{
			changeFunction("Move");
			Log.i(TAG, "Draw Line off");
		}
		invalidate();
	}
	
	public void addPlayer(boolean addPlayer){
		Log.i(TAG, "Add Player");
		if (addPlayer){
			changeFunction("AddPlayer");
			Log.i(TAG, "Add Player on");
		}else{
			changeFunction("Move");
			Log.i(TAG, "Add Player off");
		}
		invalidate();
	}
	
	public void addOpponent(boolean addOpponent){
		Log.i(TAG, "Add Opponent");
		if (addOpponent){
			changeFunction("AddOpponent");
			Log.i(TAG, "Add Opponent on");
		}else{
			changeFunction("Move");
			Log.i(TAG, "Add Opponent off");
		}
		invalidate();
	}
	
	public void removeBunker(){
		// Toggles between remove and move mode.
		if (!mRemove){
			changeFunction("Remove");
			Log.i(TAG, "Remove on");
		}else{
			changeFunction("Move");
			Log.i(TAG, "Remove off");
		}
	}
	
	public void mirrorField(boolean mirror){
		// Sets only the mirror flag, so it combines with the current mode until the next
		// changeFunction clears it.
		mMirror = mirror;
		if (mMirror){
			Log.i(TAG, "Mirror on");
		}else
			Log.i(TAG, "Mirror off");
	}

	private int lookForIntersection(PointF touchDown){
		// Wraps the search only to log whether a hit was found.
		int index = getIntersectionRectIndex(touchDown);
		if (index != INVALID_INDEX){
			Log.i(TAG, "Found bunker");
			Log.i(TAG, "Found bunker " + touchDown);
		}else{
			Log.i(TAG, "No bunker");
			Log.i(TAG, "No bunker " + touchDown);
		}
		
		return index;
	}
		
	private int getIntersectionRectIndex (PointF point){
		int index = INVALID_INDEX;
		// The latest-added item under the point wins, as it is drawn over the earlier ones.
		for (int i = mBunkers.size() - 1; i >= 0; i--){
			if (mBunkers.get(i).contains(point.x, point.y)){
				index = i;
				Log.i(TAG, "Found bunker");
				break;
			}
		}
		return index;
	}

	public boolean saveBunkers(){
		boolean success;
		try{
			Log.d(TAG, "Trying to save to file");
			// Bunkers are saved before lines; if the first throws, the lines are not saved and
			// false is returned.
			BunkerLab.get(getContext()).saveBunker();
			LineLab.get(getContext()).saveLine();
			success = true;
		} catch(Exception e){
			Log.e(TAG, "Eror saving lines/bunkers: ", e);
			success = false;
		}
		return success;
	}
	
	public boolean saveField(String field){
		boolean success;
		try{
			Log.d(TAG, "Trying to save to file");
			BunkerLab.get(getContext()).saveField(field);
			LineLab.get(getContext()).saveLines(field);
			// The name "temp" gets its own message.
			if (field.equals("temp"))
				Toast.makeText(getContext(), "Temp field saved.",  Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getContext(), "Field Name " + field + " saved.",  Toast.LENGTH_SHORT).show();
			success = true;
		} catch(Exception e){
			Log.e(TAG, "Error saving lines/bunkers: ", e);
			Toast.makeText(getContext(), "Error saving lines/bunkers.",  Toast.LENGTH_LONG  ).show();
			success = false;
		}
		return success;
	}
	
	public void setColour(int colour){
		this.colour = colour;
		// Colour 0 picks the blue pictures, any other value the red ones; outside player and
		// opponent modes only the value is stored.
		if (colour == 0){
			if (mAddPlayer)
				playergfx = BitmapFactory.decodeResource(getResources(), R.drawable.blueplayer);
			if (mAddOpponent)
				playergfx = BitmapFactory.decodeResource(getResources(), R.drawable.blueopponentplayer);
		}
		else{
			if (mAddPlayer)
				playergfx = BitmapFactory.decodeResource(getResources(), R.drawable.redplayer);
			if (mAddOpponent)
				playergfx = BitmapFactory.decodeResource(getResources(), R.drawable.redopponentplayer);
		}
		// New players and opponents are placed with player1gfx, at the size setPlayer computed.
		if (mAddPlayer || mAddOpponent)
			player1gfx = Bitmap.createScaledBitmap(playergfx, (int)playerNewW, (int)playerNewH, true);
	}
	
	/**
	 * Counts items of type 1.
	 */
	private int countPlayers(){
		int numberOfPlayers = 0;
		int numberOfItems = mBunkers.size();
		for (int i = 0; i < numberOfItems;i++){
			if (mBunkers.get(i).getmType() == 1){
				numberOfPlayers++;
			}
		}
		return numberOfPlayers;
	}
	
	/**
	 * Counts items of type 2.
	 */
	private int countOpponents(){
		int numberOfOpponents = 0;
		int numberOfItems = mBunkers.size();
		for (int i = 0; i < numberOfItems;i++){
			if (mBunkers.get(i).getmType() == 2){
				numberOfOpponents++;
			}
		}
		return numberOfOpponents;
	}
	
	public void changeField(){
		// Switches between two backgrounds each call.
		if (field == 0){
			field = 1;
			bgr = BitmapFactory.decodeResource(getResources(), R.drawable.blankfield2);
		}else{
			field = 0;
			bgr = BitmapFactory.decodeResource(getResources(), R.drawable.fieldlayout3);
		}	
		// Scaled to the size stored by onSizeChanged; xdiff and ydiff are not recomputed.
		bgr = Bitmap.createScaledBitmap(bgr, (int)screenW, (int)screenH , true);
		invalidate();
	}
	
	public void clearLines(){
		lines.clear();
		changeFunction("Move");
		invalidate();
	}
	
	public void loadField(String file){
		Log.i(TAG, "Load Field " + file);
		// The old lists are emptied before the references are replaced by the loaded ones.
		mBunkers.clear();
		mBunkers = BunkerLab.get(getContext(), file).getBunker();
		lines.clear();
		lines = LineLab.get(getContext(), file).getLine();
		Log.i(TAG, "refresh "  );
		invalidate();
	}
	
	public void clearField(){
		// Only items are cleared; lines stay.
		mBunkers.clear();
		changeFunction("Move");
		Log.i(TAG, "Field cleared");
		invalidate();
	}
	
	public void setLineColour(int colour){
		Log.i(TAG, "paintLine.setColor " + colour);
		paintLine.setColor(colour);
		Log.i(TAG, "paintLine.setColor " + paintLine.getColor());
		invalidate();
	}
	
	public void setName(){
		
		
		// Toggles between naming and move mode.
		if (!mNames){
			changeFunction("Names");		
			invalidate();
			Log.i(TAG, "Names on");
		}else{
			changeFunction("Move");
			invalidate();
			Log.i(TAG, "Names off");
		}
	}
	
	private void setBunkerName(int bunker){
		// The picked item is also stored in mCurrentBunker, which the OK handler reads when
		// clicked.
		mCurrentBunker = mBunkers.get(bunker);
		bunkerIndex = bunker;
		lastCurr = mCurrentBunker.getCurrent();
		lastRotation = mCurrentBunker.getmRotation();
		lastName = mCurrentBunker.getmName();
		Log.i(TAG, "Got bunker, now name" );
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		if (mCurrentBunker.getmType() == 0) 
			builder.setTitle("Set Bunker Name");
		else
			builder.setTitle("Set Player Name");
		final EditText input = new EditText(getContext());
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		builder.setView(input);
		// The field starts with the current name so it can be edited.
		input.setText(mCurrentBunker.getmName());

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	mCurrentBunker.setmName(input.getText().toString());
		    	invalidate();
		    }
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});
		builder.show();
	}
	
	private void changeFunction(String function){
		// All flags are cleared first: "Line" leaves only mDrawLine on, and an unknown name leaves
		// all off, so touches do nothing.
		mRemove = false;
		mAddBunker = false;
		mMove = false;
		mAddPlayer = false;
		mAddOpponent = false;
		mMirror = false;
		mDrawLine = false;
		mNames = false;
		switch(function){
			case "Remove":
				mRemove = true;
				break;
			case "AddBunker":
				mAddBunker = true;
				break;
			case "Move":
				mMove = true;
				break;
			case "AddPlayer":
				mAddPlayer = true;
				break;
			case "AddOpponent":
				mAddOpponent = true;
				break;
			case "Mirror":
				mMirror = true;
				break;
			case "Line":
				mDrawLine = true;
				break;
			case "Names":
				mNames = true;
				break;
			default:
				break;
		}
	}


	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
	   // Needs at least two pointers in the event, as it reads index 1.
	   float x = event.getX(0) - event.getX(1);
	   float y = event.getY(0) - event.getY(1);
	   return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
	   // Also needs two pointers; the result is written into the given point.
	   float x = event.getX(0) + event.getX(1);
	   float y = event.getY(0) + event.getY(1);
	   point.set(x / 2, y / 2);
	}	
	
}

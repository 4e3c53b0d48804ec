/*
 * A line segment drawn on the field, given by start and stop coordinates, an int colour and an
 * optional Paint. It converts to and from a JSON object with the keys startx, starty, stopx, stopy
 * and colour. The JSON form keeps only the coordinates and the colour, so a Line read back has a
 * null Paint.
 */
package com.syvivel.paintballfield;

import android.graphics.Paint;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Line {
	int colour;
	float startX;
	float startY;
	float stopX;
	float stopY;
	Paint paint;
	private static final String JSON_ID = "id";
	private static final String JSON_STARTX = "startx";
	private static final String JSON_STARTY = "starty";
	private static final String JSON_STOPX = "stopx";
	private static final String JSON_STOPY = "stopy";
	private static final String JSON_COLOUR = "colour";
	public static final String TAG = "Line";
	String mCurrentString;
	
	public Line(JSONObject line) throws JSONException{
	    	colour = line.getInt(JSON_COLOUR);
	    	mCurrentString = line.get(JSON_STARTX).toString();
	    	// Each coordinate is read as text and then parsed, so both a JSON number and a numeric
	    	// string are accepted. toJSON widens floats to double, so 0.1f is written as
	    	// 0.10000000149011612, and parseFloat turns that back into exactly 0.1f.
	    	startX  = Float.parseFloat(mCurrentString);
	    	mCurrentString = line.get(JSON_STARTY).toString();
	    	startY  = Float.parseFloat(mCurrentString);
	    	mCurrentString = line.get(JSON_STOPX).toString();
	    	stopX  = Float.parseFloat(mCurrentString);
	    	mCurrentString = line.get(JSON_STOPY).toString();
	    	stopY  = Float.parseFloat(mCurrentString);	
	    	Log.i(TAG, "colour "+colour+" startX "+startX+" startY "+startY+" stopX "+stopX+" stopY "+stopY);
	    }
	    
	    
	    /**
	     * The "id" key is neither written nor read, so only the coordinates and the colour survive
	     * a round trip.
	     */
	    public JSONObject toJSON() throws JSONException {
	        JSONObject line = new JSONObject();
	        line.put(JSON_STARTX, startX);
	        line.put(JSON_STARTY, startY);
	        line.put(JSON_STOPX, stopX);
	        line.put(JSON_STOPY, stopY);
	        line.put(JSON_COLOUR, colour);
	        return line;
	    }
	    
	    public JSONObject toLineJSON() throws JSONException {
	        JSONObject line = new JSONObject();
	        return line;
	    }


		public Paint getPaint() {
			return paint;
		}


		public void setPaint(Paint paint) {
			this.paint = paint;
		}


		public int getColour() {
			return colour;
		}


		public void setColour(int colour) {
			this.colour = colour;
		}

	    
		/**
		 * Here colour stays 0 and paint stays null until their setters are called.
		 */
		public Line(float startX, float startY, float stopX, float stopY) {
		    this.startX = startX;
		    this.startY = startY;
		    this.stopX = stopX;
		    this.stopY = stopY;
		}
		
		public Line(float startX, float startY, float stopX, float stopY, Paint p) {
		    this.startX = startX;
		    this.startY = startY;
		    this.stopX = stopX;
		    this.stopY = stopY;
		    this.paint = p;
		}
		
		/**
		 * Builds a zero-length line at the start point. The stop fields are package-private and
		 * can be moved afterwards.
		 */
		public Line(float startX, float startY, Paint p) {
		    this(startX, startY, startX, startY, p);
		}	
		
		public Line(float startX, float startY) {
		    this(startX, startY, startX, startY);
		}			

}

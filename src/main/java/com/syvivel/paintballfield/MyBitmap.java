/*
 * Describes a bitmap region whose every accessor returns zero and whose bitmap getter returns
 * null.
 */
package com.syvivel.paintballfield;

import android.graphics.Bitmap;

public class MyBitmap {

    public int originX(){
        return 0;
    }
    
    public int originY(){
        return 0;
    }
    
    public int width(){
        return 0;
    }
    
    public int height(){
        return 0;
    }

    public Bitmap getBitmap() {
        return null;
    }    
}

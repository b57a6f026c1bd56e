/*
 * Holds two rectangles, a score and two point arrays; toString prints only bound, never raw_bound.
 */
package com.garlerel.zjjk.face.util;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceRect {
    public Rect raw_bound = new Rect();
    public Rect bound = new Rect();
    public float score;
    public Point[] raw_point;
    public Point[] point;

    @Override
    public String toString()
    {
        return bound.toString();
    }
}

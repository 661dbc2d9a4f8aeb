package com.d.a.a;

/**
 * Stand-in for the face detector type that PhotoTakeActivity holds: a plain interface for this
 * host. a tells whether the ARGB frame of the given size shows a face.
 */
public interface a_2 {

    boolean a(int[] argb, int width, int height);
}

/*
 * Lays out a three-ring puzzle on a background thread. The constructor copies its arguments into
 * inherited fields, and Init starts a thread that runs InitPuzzle. InitPuzzle calls InitMain, sets
 * three move tables when mode is positive and each track holds ten balls, gives each ball a colour
 * code and a position through SetBallPosition, then calls InitFinish.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

class BallPuzzle3B0 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;

  BallPuzzle3B0(
      Context context,
      float RingRadius,
      int NoOfBallsInTrack,
      Point WSize,
      int Mode,
      GameState.Game game,
      boolean start) {
    this.context = context;
    ringRadius = new PointF(RingRadius, RingRadius);
    noOfBallsInTrack = NoOfBallsInTrack;
    wsize = WSize;
    mode = Mode;
    this.game = game;
    trackType = 3;
    // When start is false, nothing is laid out until Init is called.
    if (start) Init();
  }

  public void Init() {
    // The constructor's writes happen before start(), so the new thread sees them. Init returns
    // before the layout is finished.
    new Thread(initRunnable).start();
  }
  
  private void InitPuzzle() {
    int i;
    int noOfRings = 3, variant = 0;
    InitMain(noOfRings, variant);
    int[] m1 = new int[] { 0, 24, 1, 2, 3, 4, 5, 6, 26, 7 };
    int[] m2 = new int[] { 8, 25, 9, 10, 11, 12, 13, 14, 24, 15 };
    int[] m3 =
        new int[] { 16, 26, 17, 18, 19, 20, 21, 22, 25, 23 };

    // Set the moving orbits
    if (mode > 0) { 
      if (noOfBallsInTrack == 10) {
        SetMoveTables(m1, m2, m3);
      }
    }


    // Colours
    int k = 0, n = noOfBallsInTrack - 2;
    int ring, side;
    double angle = 0;
    // With ten balls per track n is 8. Balls 0-7, 8-15 and 16-23 fill rings 0-2 with colours 1-3,
    // starting from -60, -180 and -300. Values of k from 0 to 3 sit on side 1 at 0, 2, 3 and 4 da;
    // values from 4 to 7 sit on side 0 at 3, 4, 5 and 7 da.
    for (i=0; i<noOfBalls; i++) {
      k = i % n;
      side = 0; 
      if (i < n) {
        ring = 0;
        puzzle[i] = 1;
        angle = -60.00;
      }
      else if (i < 2 * n) {
        ring = 1;
        puzzle[i] = 2;
        angle = -180.00;
      }
      else if (i < 3 * n) {
        ring = 2;
        puzzle[i] = 3;
        angle = -300.00;
      }
      else {
        ring = 0;
        side = 1;
      }
      
      if (i < 3 * n) {
        if (k < 4) {
          side = 1;
          if (k > 0)
            k++;
          angle += k * da;
        }
        else {
          side = 0;
          if (k > 6)
            k++;
          angle += (k - 1) * da;
        }
      }
      else {
        // Balls 24-26 each appear in two move tables. They get k of 0, 1 and 2, and so rings 0-2,
        // colours 4, 6 and 5, and angles 0, 4 da and 8 da.
        ring = k % 3;
        if (ring == 0)
          puzzle[i] = 4;
        if (ring == 1)
          puzzle[i] = 6;
        if (k == 2)
          puzzle[i] = 5;        
        angle = ring * 4 * da;
        side = 1;
      }
      
      SetBallPosition(i, ring, side, angle);
    }

    InitFinish();
  }
}

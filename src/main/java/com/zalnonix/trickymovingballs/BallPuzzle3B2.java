package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Lays out a three-ring puzzle with five own balls per ring and six shared balls, on a thread
 * started by Init. InitPuzzle runs InitMain, the optional move tables, SetBallPosition for each
 * ball and InitFinish, in that order.
 */
class BallPuzzle3B2 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;

  BallPuzzle3B2(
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
    if (start) Init();
  }

  public void Init() {
    new Thread(initRunnable).start();
  }
  
  private void InitPuzzle() {
    int i, k = 0, ring, side, n;
    int noOfRings = 3, variant = 2;
    InitMain(noOfRings, variant);
    // Indices 15-20 recur across the tables, five in each, while indices 0-14 each belong to a
    // single table.
    int[] m1 = new int[] { 0, 1, 2, 3, 4, 20, 15, 18, 16, 19 };
    int[] m2 = new int[] { 5, 6, 7, 8, 9, 19, 17, 20, 15, 18 };
    int[] m3 = new int[] { 10, 11, 12, 13, 14, 18, 16, 19, 17, 20 };

    // Set the moving orbits
    if (mode > 0) { 
      if (noOfBallsInTrack == 10) {
        SetMoveTables(m1, m2, m3);
      }
    }


    // Colours
    double angle = 0;
    for (i=0; i<noOfBalls; i++) {
      k = i % (noOfBallsInTrack - 5);
      n = noOfBallsInTrack - 5;
      side = 0;
      // With ten balls per track n is 5. Ball k steps by da from 0.5 da on ring 0, from -1.5 da on
      // ring 1 and from 2.5 da on ring 2.
      if (i < n) {
        ring = 0;
        puzzle[i] = 1;
        angle = 0.5 * da + k * da;
      }
      else if (i < 2 * n) {
        ring = 1;
        puzzle[i] = 2;
        angle = -1.5 * da + k * da;
      }
      else if (i < 3 * n) {
        ring = 2;
        puzzle[i] = 3;
        angle = 2.5 * da + k * da;
      }
      else if (i >= 4 * n - 2) {
        side = 1;
        ring = 0;
        puzzle[i] = 0;
        k = i - 18;
        angle = 2 * k * da - 30;
      }
      else {
        ring = 0;
        side = 1;
        puzzle[i] = i - 11;
        k = i - 15;
        angle = 2 * k * da - 90;
      }

      SetBallPosition(i, ring, side, angle);
    }
    

    InitFinish();
  }
}

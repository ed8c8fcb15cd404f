package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Lays out a three-ring puzzle for twelve-ball tracks, on a thread started by Init, with noOfC set
 * to 1 before InitMain. InitPuzzle sets three move tables when mode is positive, places nine own
 * balls per ring and then the shared balls, and calls InitFinish.
 */
class BallPuzzle3T1C1 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;

  BallPuzzle3T1C1(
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
    if (start) Init();
  }

  public void Init() {
    new Thread(initRunnable).start();
  }
  
  private void InitPuzzle() {
    int i;
    noOfC = 1;
    int noOfRings = 3, variant = 1;
    InitMain(noOfRings, variant);
    // Index 30 appears in all three tables, and indices 27, 28 and 29 each appear in two.
    int[] m1 = new int[] { 0, 27, 1, 2, 3, 4, 5, 6, 7, 29, 8, 30 };
    int[] m2 = new int[] { 9, 28, 10, 11, 12, 13, 14, 15, 16, 27, 17, 30 };
    int[] m3 = new int[] { 18, 29, 19, 20, 21, 22, 23, 24, 25, 28, 26, 30 };

    // Set the moving orbits
    if (mode > 0) { 
      if (noOfBallsInTrack == 12) {
        SetMoveTables(m1, m2, m3);
      }
    }

        
    // Colours
    int k = 0, n = noOfBallsInTrack - 3;
    int ring, side;
    double angle = 0;
    for (i=0; i<noOfBalls; i++) {
      k = i % n;
      side = 0; 
      // The two bumps map k 0-8 to 0, 2-8 and 10. This leaves gaps at 1 da and 9 da past base
      // angles of 0, 240 and 120.
      if (k > 0)
        k++;
      if (k > 8)
        k++;
      if (i < n) {
        ring = 0;
        puzzle[i] = 1;
        angle = 0 + k * da;
      }
      else if (i < 2 * n) {
        ring = 1;
        puzzle[i] = 2;
        angle = 240.00 + k * da;
      }
      else if (i < 3 * n) {
        ring = 2;
        puzzle[i] = 3;
        angle = 120.00 + k * da;
      }
      else if (i < noOfBalls - 1) {
        // With 31 balls, as the tables index 0-30, j is 0-2 for balls 27-29. That gives rings 0-2,
        // colours 4, 6 and 5, and angles 30, 8 da + 30 and 16 da + 30. Ball 30 gets colour 0 at
        // -da.
        int j = i - noOfBalls + 4;
        if (i == noOfBalls - 4)
          puzzle[i] = 4;
        else if (i == noOfBalls - 3)
          puzzle[i] = 6;
        else 
          puzzle[i] = 5;
        ring = j;
        angle = j * 8 * da + 30;
      }
      else {
        ring = 0;
        puzzle[i] = 0;
        angle = -da;
      }
      
      SetBallPosition(i, ring, side, angle);
    }

    InitFinish();
  }
}

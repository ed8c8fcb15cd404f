package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Lays out a three-ring puzzle in which each ten-ball track shares four balls, on a thread started
 * by Init. InitPuzzle calls InitMain, sets three move tables when mode is positive, places every
 * ball through SetBallPosition and then calls InitFinish.
 */
class BallPuzzle3B1 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;

  BallPuzzle3B1(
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
    int i;
    int noOfSharedInTrack = 4;
    int noOfRings = 3, variant = 1;
    InitMain(noOfRings, variant);
    // Indices 18-23 each appear in exactly two tables, four of them in each table, which matches
    // noOfSharedInTrack.
    int[] m1 = new int[] { 0, 19, 1, 2, 3, 4, 23, 5, 22, 18 };
    int[] m2 = new int[] { 6, 21, 7, 8, 9, 10, 19, 11, 18, 20 };
    int[] m3 = new int[] { 12, 23, 13, 14, 15, 16, 21, 17, 20, 22 };

    // Set the moving orbits
    if (mode > 0) { 
      if (noOfBallsInTrack == 10) {
        SetMoveTables(m1, m2, m3);
      }
    }


    // Colours
    int k = 0, n = noOfBallsInTrack - noOfSharedInTrack;
    int ring, side;
    double angle = 0;
    // With ten balls per track n is 6. Balls 0-5, 6-11 and 12-17 take rings 0-2 and colours 1-3,
    // from base angles 0, -120 and -240.
    for (i=0; i<noOfBalls; i++) {
      k = i % n;
      side = 0; 
      if (i < n) {
        ring = 0;
        puzzle[i] = 1;
        angle = 0.00;
      }
      else if (i < 2 * n) {
        ring = 1;
        puzzle[i] = 2;
        angle = -120.00;
      }
      else if (i < 3 * n) {
        ring = 2;
        puzzle[i] = 3;
        angle = -240.00;
      }
      else {
        ring = 0;
        side = 1;
      }
      
      if (i < 3 * n) {
        // With noOfSharedInTrack = 4, k values 0 to 2 go on side 1 and k 3 to 5 on side 0; k 5 is
        // bumped to 6, leaving a gap at offset 4 * da.
        if (k < noOfSharedInTrack - 1) {
          side = 1;
          if (k > 0)
            k++;
          angle += k * da;
        }
        else {
          side = 0;
          if (k > noOfSharedInTrack)
            k++;
          angle += (k - 1) * da;
        }
      }
      else {
        // Position within each pair of extra balls
        int pos = k % 2;
        if (k < 2) {
          puzzle[i] = 4;
          angle = (2 * pos - 1) * da;
        }
        else if (k < 4) {
          puzzle[i] = 6;
          ring = 1;
          angle = (2 * pos + 3) * da;
        }
        else if (k < 6) {
          puzzle[i] = 5;
          ring = 2;
          angle = (2 * pos + 7) * da;
        }
        side = 1;
      }
      
      SetBallPosition(i, ring, side, angle);
    }

    InitFinish();
  }
}

package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Lays out a three-ring puzzle for six-ball tracks, on a thread started by Init, with noOfC set to
 * 1 before InitMain. InitPuzzle sets three move tables when mode is positive, places three own
 * balls per ring and the last four balls by index, then calls InitFinish.
 */
class BallPuzzle3T0C1 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;

  BallPuzzle3T0C1(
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
    int i, ring, k, side;
    noOfC = 1;
    int noOfRings = 3, variant = 0;
    InitMain(noOfRings, variant);
    // Index 12 appears in all three tables, and indices 9, 10 and 11 appear in two tables each.
    int[] m1 = new int[] { 0, 1, 2, 9, 12, 10 };
    int[] m2 = new int[] { 3, 4, 5, 10, 12, 11 };
    int[] m3 = new int[] { 6, 7, 8, 11, 12, 9 };

    // Set the moving orbits
    if (mode > 0) { 
      if (noOfBallsInTrack == 6) {
        SetMoveTables(m1, m2, m3);
      }
    }

        
    // Colours
    int noOfOwnBalls = noOfBallsInTrack - 3;
    // offset is 1.5 da, so the own balls sit at 1.5, 2.5 and 3.5 da past base angles of 0, 240 and
    // 120.
    double offset = 1.5 * da;
    double angle;
    for (i=0; i<noOfBalls; i++) {
      k = i % noOfOwnBalls;
      side = 0;
      if (i < noOfOwnBalls) {
        ring = 0;
        puzzle[i] = 1;
        angle =  k * da + offset;
      }
      else if (i < 2 * noOfOwnBalls) {
        ring = 1;
        puzzle[i] = 2;
        angle = 240 + offset + k * da;
      }
      else if (i < 3 * noOfOwnBalls) {
        ring = 2;
        puzzle[i] = 3;
        angle = 120 + offset + k * da;
      }
      else if (i == noOfBalls - 4) {
        ring = 0;
        puzzle[i] = 5;                                
        angle = k * da - offset;        
      }
      else
      if (i == noOfBalls - 3) {
        ring = 1;
        puzzle[i] = 4;
        angle = k * da + offset;  
      }
      else
      if (i == noOfBalls - 2) {
        ring = 2;
        puzzle[i] = 6;
        angle = offset - da;  
      }
      else {
      ring = 0;
      puzzle[i] = 0;
      angle = da - offset;
      } 
      
      SetBallPosition(i, ring, side, angle);
    }

    InitFinish();
  }
}

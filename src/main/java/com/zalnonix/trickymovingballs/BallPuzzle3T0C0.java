package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Lays out a three-ring puzzle for tracks of six or twelve balls, on a thread started by Init.
 * InitPuzzle sets noOfC to 0 before InitMain, picks the move-table set that matches the track size
 * when mode is positive, places each ball, then calls InitFinish.
 */
class BallPuzzle3T0C0 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;

  BallPuzzle3T0C0(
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
    noOfC = 0;
    int noOfRings = 3, variant = 0;
    InitMain(noOfRings, variant);   
    // The six-ball tables share indices 12-14 and the twelve-ball tables share indices 30-32. Each
    // shared index appears in two tables.
    int[] m1 = new int[] { 12, 0, 1, 2, 3, 14 };
    int[] m2 = new int[] { 13, 4, 5, 6, 7, 12 };
    int[] m3 = new int[] { 14, 8, 9, 10, 11, 13 };

    int[] m11 = new int[] { 30, 0, 1, 2, 3, 4, 5, 6, 7, 8, 32, 9 };
    int[] m22 = new int[] { 31, 10, 11, 12, 13, 14, 15, 16, 17, 18, 30, 19 };
    int[] m33 = new int[] { 32, 20, 21, 22, 23, 24, 25, 26, 27, 28, 31, 29 };

    // Set the moving tables
    if (mode > 0) {
      if (noOfBallsInTrack == 6) {
        SetMoveTables(m1, m2, m3);
      }
      if (noOfBallsInTrack == 12) {
        SetMoveTables(m11, m22, m33);
      }
    }

    
    // Setup the colours and positions
    double angle = da;
    double ntbc = noOfBallsInTrack - 2;
    for (i=0; i<noOfBalls; i++) {
      k = i % (noOfBallsInTrack - 2);
      side = 0;
      // Only a twelve-ball track reaches k 9, which becomes 10. Ring balls therefore sit at 1 to 9
      // da and at 11 da past base angles of 0, 240 and 120.
      if (k > 8) k++;
      if (i < ntbc) {
        ring = 0;
        puzzle[i] = 1;
        angle =  k * da +  da;
      }
      else if (i < 2 * ntbc) {
        ring = 1;
        puzzle[i] = 2;
        angle =  240 + da + k * da;
      }
      else if (i < 3 * ntbc) {
        ring = 2;
        puzzle[i] = 3;
        angle =  120 + da + k * da;
      }
      else {
        // The balls after the rings use k 0-2 as their ring. The factor nt - nt/3 is 8 for
        // twelve-ball tracks and 4 for six-ball tracks, giving angles of 0, 8 and 16 da, or 0, 4
        // and 8 da.
        ring = k;    
        if (i == noOfBalls - 3) 
          puzzle[i] = 4;
        else if (i == noOfBalls - 2) 
          puzzle[i] = 6;
        else puzzle[i] = 5; 
        angle = (noOfBallsInTrack - noOfBallsInTrack / 3) * k * da;
        k = 0;
      }
      
      SetBallPosition(i, ring, side, angle);
    }
    
    InitFinish();
  }
}

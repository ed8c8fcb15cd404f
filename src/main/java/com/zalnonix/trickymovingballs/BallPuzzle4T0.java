package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Lays out a four-ring puzzle for tracks of four or eight balls, on a thread started by Init.
 * InitPuzzle calls InitMain, picks the move-table set that matches the track size when mode is
 * positive, places the ring balls and then the shared balls, and calls InitFinish.
 */
class BallPuzzle4T0 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;

  BallPuzzle4T0(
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
    int noOfRings = 4, variant = 0;
    InitMain(noOfRings, variant);
    // In both sets, each index above the ring balls (8-11 and 16-23) appears in two neighbouring
    // tables, and the last table links back to the first.
    int[] m1 = new int[] { 8, 11, 0, 1 };
    int[] m2 = new int[] { 9, 8, 2, 3 };
    int[] m3 = new int[] { 10, 9, 4, 5 };
    int[] m4 = new int[] { 11, 10, 6, 7 };
    int[] m11 = new int[] { 16, 22, 17, 0, 1, 2, 3, 19 };
    int[] m12 = new int[] { 18, 16, 19, 4, 5, 6, 7, 21 };
    int[] m13 = new int[] { 20, 18, 21, 8, 9, 10, 11, 23 };
    int[] m14 = new int[] { 22, 20, 23, 12, 13, 14, 15, 17 };

    // Set the moving tables
    if (mode > 0) {      
      if (noOfBallsInTrack == 4) {
        SetMoveTables(m1, m2, m3, m4);
      }
      if (noOfBallsInTrack == 8) {
        SetMoveTables(m11, m12, m13, m14);
      }      
    }
 
    // Colours
    int k = 0, ring = 0, side = 0, n = noOfBallsInTrack / 2;  
    double start = 3.5 * da;
    if (noOfBallsInTrack == 4)
      start = 2 * da;
    double angle;

    // n is half the track. The rings alternate colours 1, 2, 1, 2, and each ring starts 90 degrees
    // further round, at start + k da.
    for (int i=0; i<noOfBalls; i++) {
      k = i % n;
      ring = i / n;
      if (i < 4 * n) {
        if (i < n) puzzle[i] = 1;
        else if (i < 2 * n) puzzle[i] = 2;
        else if (i < 3 * n) puzzle[i] = 1;
        else puzzle[i] = 2;
        angle = 90 * ring + start + k * da;
      }
      else {
        puzzle[i] = 4;
        // With 24 balls on eight-ball tracks, balls 16-19 get rings 0, 0, 1 and 1 and angles 0.5
        // da, 90 + 0.5 da, 450 + 0.5 da and 540 + 0.5 da. With 12 balls on four-ball tracks, balls
        // 8-11 take rings 0-3 at 90 degrees times the ring.
        ring = (i - noOfBalls + noOfBallsInTrack)/(n/2);
        if (noOfBallsInTrack == 4) angle = 90 * ring;
        else angle = 0;
        if (noOfBallsInTrack == 8) angle += 90 * k + 270 * ring + 0.5 * da;
      }
       
      SetBallPosition(i, ring, side, angle); 
    }

    InitFinish();
  }
}

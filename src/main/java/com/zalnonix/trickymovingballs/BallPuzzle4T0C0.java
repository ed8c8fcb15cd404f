package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Lays out a four-ring puzzle for eight-ball tracks, on a thread started by Init, with noOfC set
 * to 0 before InitMain. InitPuzzle sets four move tables when mode is positive, places six own
 * balls per ring and then the remaining balls, and calls InitFinish.
 */
class BallPuzzle4T0C0 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;

  BallPuzzle4T0C0(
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
    int i, ring;
    noOfC = 0;
    int noOfRings = 4, variant = 0;
    InitMain(noOfRings, variant);
    // Indices 24-27 each appear in two neighbouring tables, and 27 links m4 back to m1.
    int[] m1 = new int[] { 0, 27, 1, 2, 3, 4, 5, 24 };
    int[] m2 = new int[] { 6, 24, 7, 8, 9, 10, 11, 25 };
    int[] m3 = new int[] { 12, 25, 13, 14, 15, 16, 17, 26 };
    int[] m4 = new int[] { 18, 26, 19, 20, 21, 22, 23, 27 };

    // Set the moving tables
    if (mode > 0) {      
      if (noOfBallsInTrack == 8) {
        SetMoveTables(m1, m2, m3, m4);
      }
    }
 
    // Colours
    int k = 0, n = noOfBallsInTrack - 2;   
    double angle = da;

    for (i=0; i<noOfBalls; i++) {
      k = i % n;  
      ring = i / n;
      // The bump maps k 0-5 to 0 and 2-6. Each ring's balls therefore sit at da and at 3 to 7 da
      // past 90 degrees times the ring.
      if (k > 0)
        k++;
      if (i < 4 * n) {
        if (i < n)
          puzzle[i] = 1;
        else if (i < 2 * n)
          puzzle[i] = 2;
        else if (i < 3 * n)
          puzzle[i] = 1;
        else
          puzzle[i] = 2;
        angle = 90 * ring + da + 1 * k * da;
      }
      else  {        
        puzzle[i] = 4;   
        // With 28 balls, as the tables index 0-27, balls 24-27 take rings 0-3 at 0, 90, 180 and
        // 270, all with colour 4.
        ring = i - noOfBalls + 4;
        angle = 90 * ring;
      }
      
      SetBallPosition(i, ring, 0, angle);
    }

    InitFinish();
  } 
}

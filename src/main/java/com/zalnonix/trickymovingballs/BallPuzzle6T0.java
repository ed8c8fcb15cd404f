package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Lays out a six-ring puzzle for six-ball tracks in two or three colours, on a thread started by
 * Init. InitPuzzle reads the stored colour count when it assigns codes after InitMain and the
 * optional move tables, places each ball, then calls InitFinish.
 */
class BallPuzzle6T0 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;
  /**
   * Any value other than 2 selects the three-colour pattern.
   */
  private final int noOfColours;

  BallPuzzle6T0(
      Context context,
      float RingRadius,
      int NoOfBallsInTrack,
      int NoOfColours,
      Point WSize,
      int Mode,
      GameState.Game game,
      boolean start) {
    this.context = context;
    ringRadius = new PointF(RingRadius, RingRadius);
    noOfBallsInTrack = NoOfBallsInTrack;
    noOfColours = NoOfColours;
    wsize = WSize;
    mode = Mode;
    this.game = game;

    if (start) Init();
  }

  public void Init() {
    new Thread(initRunnable).start();
  }

  private void InitPuzzle() {
    int noOfRings = 6, variant = 0;
    InitMain(noOfRings, variant);
    // Indices 12-23 are shared: each appears in two neighbouring tables, and indices 22 and 23
    // link m6 back to m1.
    int[] m1 =
        new int[] {
          12,
          22,
          23,
          0,
          1,
          13,
        };
    int[] m2 = new int[] { 14, 12, 13, 2, 3, 15 };
    int[] m3 = new int[] { 16, 14, 15, 4, 5, 17 };
    int[] m4 = new int[] { 18, 16, 17, 6, 7, 19 };
    int[] m5 = new int[] { 20, 18, 19, 8, 9, 21 };
    int[] m6 = new int[] { 22, 20, 21, 10, 11, 23 };

    // Set the moving tables
    if (mode > 0) {
      if (noOfBallsInTrack == 6) {
        SetMoveTables(m1, m2, m3, m4, m5, m6);
      }
    }

    // Colours
    int j = 0, k = 0, ring = 0, side = 0, n = noOfBallsInTrack / 3, i;
    double start = 3.5 * da;
    double angle;

    for (i = 0; i < noOfBalls; i++) {
      // With six balls per track n is 2. Balls 2r and 2r + 1 sit on ring r at 3.5 da and 4.5 da
      // past 60r, coloured by ring as 1, 2 repeating or as 1, 2, 3 repeating.
      k = i % n;
      ring = i / n;
      if (i < 6 * n) {
        angle = k * da + start + 60 * ring;

        if (noOfColours == 2) {
          if (i < n) puzzle[i] = 1;
          else if (i < 2 * n) puzzle[i] = 2;
          else if (i < 3 * n) puzzle[i] = 1;
          else if (i < 4 * n) puzzle[i] = 2;
          else if (i < 5 * n) puzzle[i] = 1;
          else puzzle[i] = 2;
        } else {
          if (i < n) puzzle[i] = 1;
          else if (i < 2 * n) puzzle[i] = 2;
          else if (i < 3 * n) puzzle[i] = 3;
          else if (i < 4 * n) puzzle[i] = 1;
          else if (i < 5 * n) puzzle[i] = 2;
          else puzzle[i] = 3;
        }
      } else {
        // With 24 balls, as the tables index 0-23, balls 12-23 pair up on rings 0-5. Ball 12 lands
        // at 0.5 da and ball 13 at 0.5 da - 60. With three colours, rings 0, 1 and 2 repeat codes
        // 4, 6 and 5.
        ring = (i - noOfBalls + 2 * noOfBallsInTrack) / 2;
        angle = 60 * ring + 0.5 * da;
        if (noOfColours == 2) {
          puzzle[i] = 4;
        } else {
          j = ring % 3;
          if (j == 0) puzzle[i] = 4;
          if (j == 1) puzzle[i] = 6;
          if (j == 2) puzzle[i] = 5;
        }
        angle = angle - k * 60;
      }

      SetBallPosition(i, ring, side, angle);
    }

    InitFinish();
  } // End of init
}

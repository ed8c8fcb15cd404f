package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Two-track puzzle of trackType 3 with CLib's rotation points of mode 1: each track runs over
 * five pockets of its circle 1, an arc of circle 2, five pockets of circle 0 and an arc of circle
 * 3; both circles 1 are one, and the tracks share four of its pockets.
 */
class BallPuzzle2B1 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;

  BallPuzzle2B1(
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
    // InitPuzzle runs on a thread of its own, so the constructor returns before any ball is
    // placed.
    new Thread(initRunnable).start();
  }

  private void InitPuzzle() {
    int noOfRings = 2, variant = 1;
    InitMain(noOfRings, variant);
    // Balls 12 to 15 lie on both tracks.
    int[] m1 = new int[] { 0, 12, 13, 1, 2, 3, 4, 5, 14, 15 };
    // In m1 balls 12 and 13 follow ball 0, and 14 and 15 close the loop. In m2 balls 14 and 15
    // follow ball 6, and 12 and 13 close it.
    int[] m2 = new int[] { 6, 14, 15, 7, 8, 9, 10, 11, 12, 13 };

    // Set the moving orbits
    if (mode > 0) {
      // Move tables are set only with mode above 0 and ten balls per track; both tables hold ten
      // entries.
      if (noOfBallsInTrack == 10) {
        SetMoveTables(m1, m2);
      }
    }

    // Colours and pockets: each track's own six balls, then the four shared ones
    int[] colour = { 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 4, 4, 4, 4 };
    int[] ring = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0 };
    int[] side = { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 1, 1, 1 };
    double[] angle = { 0, 60, 120, 180, 240, 300, 180, 240, 300, 0, 60, 120, 60, 120, 240, 300 };
    // The four arrays hold 16 entries, so noOfBalls must not exceed 16.
    for (int i = 0; i < noOfBalls; i++) {
      puzzle[i] = colour[i];
      SetBallPosition(i, ring[i], side[i], angle[i]);
    }

    InitFinish();
  }
}

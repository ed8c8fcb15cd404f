package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * Two-track puzzle of trackType 3 with CLib's rotation points of mode 0: each track runs over
 * five pockets of its circle 1, an arc of circle 2, five pockets of circle 0 and an arc of circle
 * 3; the tracks share four pockets.
 */
class BallPuzzle2B0 extends CLib {

  private final Runnable initRunnable = this::InitPuzzle;

  BallPuzzle2B0(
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
    int noOfRings = 2, variant = 0;
    InitMain(noOfRings, variant);
    // Balls 12 to 15 lie on both tracks.
    int[] m1 = new int[] { 0, 1, 2, 3, 4, 5, 12, 13, 14, 15 };
    // m2 holds the shared balls 12 to 15 in the reverse order of m1, so the two tracks pass
    // through the shared pockets in opposite order.
    int[] m2 = new int[] { 6, 7, 8, 9, 10, 11, 15, 14, 13, 12 };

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
    int[] side = { 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 1, 1 };
    double[] angle = { 90, 150, 210, 150, 210, 270, 270, 330, 30, 330, 30, 90, 330, 30, 330, 30 };
    // The four arrays hold 16 entries, so noOfBalls must not exceed 16.
    for (int i = 0; i < noOfBalls; i++) {
      puzzle[i] = colour[i];
      SetBallPosition(i, ring[i], side[i], angle[i]);
    }

    InitFinish();
  }
}

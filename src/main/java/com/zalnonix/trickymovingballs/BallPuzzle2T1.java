/*
 * Builds the two-track variant in which each track has rows = noOfBallsInTrack-2 own balls and
 * slot 1 is left for a shared ball. The constructor stores its arguments and can start Init, which
 * runs InitPuzzle on its own thread. InitPuzzle calls InitMain(2, 1), then sets move tables for
 * sizes 6..10 when mode is above zero. It then assigns each ball a track, a slot angle and a
 * puzzle tag before InitFinish.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

class BallPuzzle2T1 extends CLib {

    private final Runnable initRunnable = this::InitPuzzle;

    BallPuzzle2T1(Context context, float RingRadius, int NoOfBallsInTrack, Point WSize, int Mode, GameState.Game game, boolean start) {

        this.context = context;

        ringRadius = new PointF(RingRadius, RingRadius);

        this.noOfBallsInTrack = NoOfBallsInTrack;
        this.wsize = WSize;
        this.mode = Mode;
        this.game = game;

        if (start) {
            // Without start, Init must be called by the owner to run setup.
            Init();
        }
    }

    public void Init() {
        new Thread(initRunnable).start();
    }


    private void InitPuzzle() {

        InitMain(2, 1);

        //Init Move Tables
        if (mode > 0) {
            // In the first table, index 2*rows sits at slot 1 and 2*rows+1 sits last; the second
            // table swaps them. For example, with 6 per track, 8 and 9 are shared.
            if (noOfBallsInTrack == 6) {
                SetMoveTables(
                    new int[]{0, 8, 1, 2, 3, 9},
                    new int[]{4, 9, 5, 6, 7, 8});
            }

            if (noOfBallsInTrack == 7) {
                SetMoveTables(
                    new int[]{0, 10, 1, 2, 3, 4, 11},
                    new int[]{5, 11, 6, 7, 8, 9, 10});
            }

            if (noOfBallsInTrack == 8) {
                SetMoveTables(
                    new int[]{0, 12, 1, 2, 3, 4, 5, 13},
                    new int[]{6, 13, 7, 8, 9, 10, 11, 12});
            }

            if (noOfBallsInTrack == 9) {
                SetMoveTables(
                    new int[]{0, 14, 1, 2, 3, 4, 5, 6, 15},
                    new int[]{7, 15, 8, 9, 10, 11, 12, 13, 14});
            }

            if (noOfBallsInTrack == 10) {
                SetMoveTables(
                    new int[]{0, 16, 1, 2, 3, 4, 5, 6, 7, 17},
                    new int[]{8, 17, 9, 10, 11, 12, 13, 14, 15, 16});
            }
        }

        //Init Positions

        double deg = 0;
        int t;
        int rows = noOfBallsInTrack - 2;
        for (int i = 0; i < noOfBalls; i++) {
            int pos = i % rows;
            // Skipping slot 1 reserves it. For example, 6 per track gives rows 4 and slots 0, 2,
            // 3, 4, so track 0 angles are 0, 2da, 3da and 4da.
            if (pos > 0) pos++;

            if (i < rows) {
                puzzle[i] = 1;
                t = 0;
                deg = 0 + pos * da;
            } else if (i < rows * 2) {
                puzzle[i] = 2;
                t = 1;
                deg = 180 + pos * da;
            } else {
                puzzle[i] = 4;
                t = 0;
                // The first shared index has pos 0 and lands at da. The next has pos 1, bumped to
                // 2, and lands at -da. Both are on track 0.
                deg = (1 - pos) * da;
            }

            SetBallPosition(i, t, 0, deg);
        }

        InitFinish();
    }

}

/*
 * Builds the two-track variant in which each track's own balls skip slot 2 and slot n-3, the slots
 * the shared balls take in the move tables. Construction stores the arguments and can start Init,
 * which runs InitPuzzle on its own thread. InitPuzzle calls InitMain(2, 4), sets tables for sizes
 * 15..18 when mode is above zero, and places balls half a da step past each slot. It then calls
 * InitFinish.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

class BallPuzzle2T4 extends CLib {

    private final Runnable initRunnable = this::InitPuzzle;

    BallPuzzle2T4(Context context, float RingRadius, int NoOfBallsInTrack, Point WSize, int Mode, GameState.Game game, boolean start) {

        this.context = context;

        ringRadius = new PointF(RingRadius, RingRadius);

        this.noOfBallsInTrack = NoOfBallsInTrack;
        this.wsize = WSize;
        this.mode = Mode;
        this.game = game;

        if (start) {
            // With start false, the owner is responsible for calling Init.
            Init();
        }

    }

    public void Init() {
        new Thread(initRunnable).start();
    }


    private void InitPuzzle() {

        InitMain(2, 4);

        //Init Move Tables
        if (mode > 0) {

            // In the first table, index 2*rows is at slot 2 and 2*rows+1 is at slot n-3; the
            // second table swaps them. For example, at 15 per track these are 26 and 27.
            if (noOfBallsInTrack == 15) {
                SetMoveTables(
                    new int[]{0, 1, 26, 2, 3, 4, 5, 6, 7, 8, 9, 10, 27, 11, 12},
                    new int[]{13, 14, 27, 15, 16, 17, 18, 19, 20, 21, 22, 23, 26, 24, 25});
            }

            if (noOfBallsInTrack == 16) {
                SetMoveTables(
                    new int[]{0, 1, 28, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 29, 12, 13},
                    new int[]{14, 15, 29, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 28, 26, 27});
            }

            if (noOfBallsInTrack == 17) {
                SetMoveTables(
                    new int[]{0, 1, 30, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 31, 13, 14},
                    new int[]{15, 16, 31, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 30, 28, 29});
            }

            if (noOfBallsInTrack == 18) {
                SetMoveTables(
                    new int[]{0, 1, 32, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 33, 14, 15},
                    new int[]{16, 17, 33, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31});
            }
        }

        //Init Positions

        double startDeg = da * 0.5;
        double deg;
        int t;

        int rows = noOfBallsInTrack - 2;
        for (int i = 0; i < noOfBalls; i++) {
            int pos = i % rows;
            if (pos > 1) pos++;

            // Example with 15 per track and rows 13: raw 0..12 become 0, 1, 3, ..., 13 after the
            // first bump. Values 12 and 13 exceed 11 and become 13 and 14, leaving slots 2 and 12
            // free.
            if (pos > (noOfBallsInTrack - 4)) pos++;

            if (i < rows) {
                puzzle[i] = 1;
                t = 0;
                deg = pos * da + startDeg;
            } else if (i < rows * 2) {
                puzzle[i] = 2;
                t = 1;
                deg = 180 + startDeg + pos * da;
            } else {
                puzzle[i] = 4;
                t = 0;
                // First shared index: pos 0 gives 2.5da. Second: pos 1 is unchanged and gives
                // -2.5da. Both are on track 0.
                deg = (2.5 - pos * 5) * da;
            }

            SetBallPosition(i, t, 0, deg);
        }

        InitFinish();

    }

}

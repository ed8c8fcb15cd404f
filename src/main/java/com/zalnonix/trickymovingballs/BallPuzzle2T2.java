/*
 * Builds the two-track variant with two reserved slots per track, slot 1 and the slot before the
 * last, both filled by balls the two move tables share. Construction stores the arguments and may
 * call Init, which runs InitPuzzle on a new thread. InitPuzzle calls InitMain(2, 2), sets tables
 * for sizes 8..12 when mode is above zero, and places balls half a da step off the grid via
 * startDeg. It then ends with InitFinish.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

class BallPuzzle2T2 extends CLib {

    private final Runnable initRunnable = this::InitPuzzle;

    BallPuzzle2T2(Context context, float RingRadius, int NoOfBallsInTrack, Point WSize, int Mode, GameState.Game game, boolean start) {

        this.context = context;

        ringRadius = new PointF(RingRadius, RingRadius);

        this.noOfBallsInTrack = NoOfBallsInTrack;
        this.wsize = WSize;
        this.mode = Mode;
        this.game = game;

        if (start) {
            // If start is false, Init has to be invoked later for any setup to happen.
            Init();
        }
    }

    public void Init() {
        new Thread(initRunnable).start();
    }


    private void InitPuzzle() {

        InitMain(2, 2);

        //Init Move Tables
        if (mode > 0) {
            // In the first table, shared index 2*rows is at slot 1 and 2*rows+1 is at slot n-2;
            // the second table swaps them. Sizes outside 8..12 set no tables.
            if (noOfBallsInTrack == 8) {
                SetMoveTables(
                    new int[]{0, 12, 1, 2, 3, 4, 13, 5},
                    new int[]{6, 13, 7, 8, 9, 10, 12, 11});
            }

            if (noOfBallsInTrack == 9) {
                SetMoveTables(
                    new int[]{0, 14, 1, 2, 3, 4, 5, 15, 6},
                    new int[]{7, 15, 8, 9, 10, 11, 12, 14, 13});
            }

            if (noOfBallsInTrack == 10) {
                SetMoveTables(
                    new int[]{0, 16, 1, 2, 3, 4, 5, 6, 17, 7},
                    new int[]{8, 17, 9, 10, 11, 12, 13, 14, 16, 15});
            }

            if (noOfBallsInTrack == 11) {
                SetMoveTables(
                    new int[]{0, 18, 1, 2, 3, 4, 5, 6, 7, 19, 8},
                    new int[]{9, 19, 10, 11, 12, 13, 14, 15, 16, 18, 17});
            }

            if (noOfBallsInTrack == 12) {
                SetMoveTables(
                    new int[]{0, 20, 1, 2, 3, 4, 5, 6, 7, 8, 21, 9},
                    new int[]{10, 21, 11, 12, 13, 14, 15, 16, 17, 18, 20, 19});
            }
        }

        //Init Position
        double startDeg = da * 0.5;
        double deg;
        int t;

        int rows = noOfBallsInTrack - 2;
        for (int i = 0; i < noOfBalls; i++) {
            int pos = i % rows;
            if (pos > 0) pos++;

            // Second bump: with 8 per track and rows 6, raw 0..5 become 0, 2, 3, 4, 5, 6 after the
            // first bump. Then 6 exceeds 5 and becomes 7, leaving slots 1 and 6 open, matching
            // where the tables place 12 and 13.
            if (pos > (noOfBallsInTrack - 3)) pos++;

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
                // First shared index: pos 0 gives 1.5da. Second: pos 1 becomes 2, giving -1.5da.
                // Both are on track 0.
                deg = (1.5 - pos * 1.5) * da;
            }

            SetBallPosition(i, t, 0, deg);
        }

        InitFinish();
    }

}

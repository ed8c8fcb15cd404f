/*
 * Builds the two-track puzzle in which each track keeps rows = noOfBallsInTrack-1 balls of its own
 * and the two tables share a single index. Construction copies the arguments and, if start is
 * true, calls Init, which runs InitPuzzle on a new thread. InitPuzzle clears noOfC, calls
 * InitMain(2, 0) and sets move tables when mode is above zero. It then places balls at multiples
 * of da and finishes with InitFinish.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

class BallPuzzle2T0C0 extends CLib {

    private final Runnable initRunnable = this::InitPuzzle;

    /**
     * Passing start as false defers all setup until Init is called explicitly.
     */
    BallPuzzle2T0C0(Context context, float RingRadius, int NoOfBallsInTrack, Point WSize, int Mode, GameState.Game game, boolean start) {

        this.context = context;

        ringRadius = new PointF(RingRadius, RingRadius);

        this.noOfBallsInTrack = NoOfBallsInTrack;
        this.wsize = WSize;
        this.mode = Mode;
        this.game = game;

        if (start) {
            Init();
        }
    }

    public void Init() {
        // A new thread per call means two calls can run InitPuzzle concurrently.
        new Thread(initRunnable).start();
    }


    private void InitPuzzle() {

        double deg;
        int t;
        // noOfC is zeroed before InitMain runs, so InitMain sees the cleared value.
        noOfC = 0;

        InitMain(2, 0);

        //Init Move Tables
        if (mode > 0) {

            // Both tables begin with index 2*rows, for example 4 when there are 3 balls per track,
            // and that is the only index listed in both. Sizes outside 3..10 set no tables.
            if (noOfBallsInTrack == 3) {
                SetMoveTables(new int[]{4, 0, 1}, new int[]{4, 2, 3});
            }

            if (noOfBallsInTrack == 4) {
                SetMoveTables(new int[]{6, 0, 1, 2}, new int[]{6, 3, 4, 5});
            }

            if (noOfBallsInTrack == 5) {
                SetMoveTables(new int[]{8, 0, 1, 2, 3}, new int[]{8, 4, 5, 6, 7});
            }

            if (noOfBallsInTrack == 6) {
                SetMoveTables(new int[]{10, 0, 1, 2, 3, 4}, new int[]{10, 5, 6, 7, 8, 9});
            }

            if (noOfBallsInTrack == 7) {
                SetMoveTables(new int[]{12, 0, 1, 2, 3, 4, 5}, new int[]{12, 6, 7, 8, 9, 10, 11});
            }

            if (noOfBallsInTrack == 8) {
                SetMoveTables(new int[]{14, 0, 1, 2, 3, 4, 5, 6}, new int[]{14, 7, 8, 9, 10, 11, 12, 13});
            }

            if (noOfBallsInTrack == 9) {
                SetMoveTables(new int[]{16, 0, 1, 2, 3, 4, 5, 6, 7}, new int[]{16, 8, 9, 10, 11, 12, 13, 14, 15});
            }

            if (noOfBallsInTrack == 10) {
                SetMoveTables(new int[]{18, 0, 1, 2, 3, 4, 5, 6, 7, 8}, new int[]{18, 9, 10, 11, 12, 13, 14, 15, 16, 17});
            }
        }

        //Init Positions

        double startDeg = da;
        t = 0;
        // Example with 4 per track: rows is 3, track 0 balls sit at da, 2da and 3da, and track 1
        // balls sit at 180+da, 180+2da and 180+3da.
        int rows = noOfBallsInTrack - 1;

        for (int i = 0; i < noOfBalls; i++) {

            int pos = i % rows;

            if (i < rows) {
                puzzle[i] = 1;
                deg = pos * da + startDeg;
            } else if (i < rows * 2) {
                puzzle[i] = 2;
                deg = 180 + startDeg + pos * da;
                t = 1;

            } else {
                puzzle[i] = 4;
                // For the last index, i - noOfBalls + 1 is 0, so that ball goes on track 0 at
                // angle 0, the slot just before track 0's first own ball at da.
                t = i - noOfBalls + 1;
                deg = 0;
            }

            SetBallPosition(i, t, 0, deg);
        }


        InitFinish();
    }

}

/*
 * Sets up a two-track ball puzzle on a background thread. The constructor copies its arguments
 * into inherited fields and, if start is true, calls Init, which runs InitPuzzle on a new thread.
 * InitPuzzle calls InitMain(2, 0). When mode is above zero it passes two index tables for the
 * current track size to SetMoveTables. It then places every ball with SetBallPosition and ends
 * with InitFinish. Fields are written before the thread starts, and Thread.start makes those
 * writes visible to InitPuzzle.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

class BallPuzzle2T0 extends CLib {

    private final Runnable initRunnable = this::InitPuzzle;

    /**
     * When start is false the caller must call Init later, or the puzzle is never initialized.
     */
    BallPuzzle2T0(Context context, float RingRadius, int NoOfBallsInTrack, Point WSize, int Mode, GameState.Game game, boolean start) {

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
        // Each call starts a fresh thread, so repeated calls can run InitPuzzle more than once and
        // overlap.
        new Thread(initRunnable).start();
    }


    private void InitPuzzle() {

        InitMain(2, 0);

        //Init Move Tables
        if (mode > 0) {
            // Each table lists one track's own balls, 0..rows-1 or rows..2*rows-1, bracketed by
            // indices 2*rows and 2*rows+1 in opposite orders, so those two indices appear in both
            // tables. Sizes outside 3..10 set no tables.
            if (noOfBallsInTrack == 3) {
                SetMoveTables(new int[]{2, 0, 3}, new int[]{3, 1, 2});
            }

            if (noOfBallsInTrack == 4) {
                SetMoveTables(new int[]{4, 0, 1, 5}, new int[]{5, 2, 3, 4});
            }

            if (noOfBallsInTrack == 5) {
                SetMoveTables(new int[]{6, 0, 1, 2, 7}, new int[]{7, 3, 4, 5, 6});
            }

            if (noOfBallsInTrack == 6) {
                SetMoveTables(new int[]{8, 0, 1, 2, 3, 9}, new int[]{9, 4, 5, 6, 7, 8});
            }

            if (noOfBallsInTrack == 7) {
                SetMoveTables(new int[]{10, 0, 1, 2, 3, 4, 11}, new int[]{11, 5, 6, 7, 8, 9, 10});
            }

            if (noOfBallsInTrack == 8) {
                SetMoveTables(new int[]{12, 0, 1, 2, 3, 4, 5, 13}, new int[]{13, 6, 7, 8, 9, 10, 11, 12});
            }

            if (noOfBallsInTrack == 9) {
                SetMoveTables(new int[]{14, 0, 1, 2, 3, 4, 5, 6, 15}, new int[]{15, 7, 8, 9, 10, 11, 12, 13, 14});
            }

            if (noOfBallsInTrack == 10) {
                SetMoveTables(new int[]{16, 0, 1, 2, 3, 4, 5, 6, 7, 17}, new int[]{17, 8, 9, 10, 11, 12, 13, 14, 15, 16});
            }
        }

        //Init Positions

        double startDeg = da * 1.5;
        double deg;
        int t = 0;
        // Balls 0..rows-1 go on track 0 and rows..2*rows-1 on track 1, each at pos*da past
        // startDeg. For example, 4 balls per track gives rows 2, track 0 angles 1.5da and 2.5da,
        // and track 1 angles 180 plus those.
        int rows = noOfBallsInTrack - 2;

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
                // The last two indices get t 0 and t 1, at 0.5da and 180+0.5da. In the first
                // branch t keeps its initial 0, and the second branch sets it to 1.
                t = i - noOfBalls + 2;
                deg = t * 180 + da * 0.5;
            }

            SetBallPosition(i, t, 0, deg);
        }

        InitFinish();

    }

}

/*
 * Builds a two-track puzzle with trackType 2 in which each track's own balls are split between
 * both t values and between selectors 0 and 1. The constructor sets trackType and stores the
 * arguments, then may call Init, which runs InitPuzzle on a background thread. InitPuzzle calls
 * InitMain(2, 2), sets a move table only for 16 balls per track, places balls case by case, and
 * calls InitFinish.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

class BallPuzzle2X2 extends CLib {

    private final Runnable initRunnable = this::InitPuzzle;

    BallPuzzle2X2(Context context, float RingRadius, int NoOfBallsInTrack, Point WSize, int Mode, GameState.Game game, boolean start) {

        this.context = context;

        ringRadius = new PointF(RingRadius, RingRadius);

        this.noOfBallsInTrack = NoOfBallsInTrack;
        this.wsize = WSize;
        this.mode = Mode;
        this.game = game;
        this.trackType = 2;

        if (start) {
            // Skipped when start is false; Init must then be called explicitly.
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
            // Only 16 per track is handled, giving rows 12 and shared indices 24..27.
            if (noOfBallsInTrack == 16) {
                SetMoveTables(
                    new int[]{0, 26, 1, 2, 3, 4, 5, 24, 6, 27, 7, 8, 9, 10, 11, 25},
                    new int[]{12, 25, 13, 14, 15, 16, 17, 26, 18, 24, 19, 20, 21, 22, 23, 27});
            }
        }

        //Init Position

        double deg;
        int t;
        int whichToChange;

        int rows = noOfBallsInTrack - 4;
        for (int i = 0; i < noOfBalls; i++) {
            int pos = i % rows;
            if (i < rows) {
                puzzle[i] = 1;
                // Puzzle-1 slot 0 is placed on t 1 at -da with selector 0, and slot 6 on t 1 at
                // 180-da with selector 1.
                if (pos == 0) {
                    deg = -da;
                    t = 1;
                    whichToChange = 0;
                } else if (pos == 6) {
                    deg = 180 - da;
                    t = 1;
                    whichToChange = 1;
                } else if (pos < 6) {
                    // Slots 1..5 shift by two to 3da..7da on t 0 with selector 0. Slots 7..11 stay
                    // at 7da..11da with selector 1.
                    pos = pos + 2;
                    deg = pos * da;
                    whichToChange = 0;
                    t = 0;
                } else {
                    deg = pos * da;
                    whichToChange = 1;
                    t = 0;
                }

            } else if (i < rows * 2) {
                puzzle[i] = 2;
                // Puzzle-2 slot 0 goes to t 0 at 180+da with selector 1, and slot 6 to t 0 at da
                // with selector 0. The other slots sit on t 1.
                if (pos == 0) {
                    deg = da + 180;
                    t = 0;
                    whichToChange = 1;
                } else if (pos == 6) {
                    deg = da;
                    t = 0;
                    whichToChange = 0;
                } else if (pos < 6) {
                    deg = pos * da;
                    t = 1;
                    whichToChange = 0;
                } else {
                    // Slots 7..11 drop by two to 5da..9da with selector 1. Slots 1..5 keep pos*da
                    // with selector 0.
                    pos = pos - 2;
                    deg = pos * da;
                    t = 1;
                    whichToChange = 1;
                }
            } else {
                puzzle[i] = 4;
                // Integer division pairs the shared balls: pos 0 gives 0 (t 0, selector 0), pos 1
                // gives 180 (t 0, selector 1), pos 2 gives -2da (t 1, selector 0), and pos 3 gives
                // 180-2da (t 1, selector 1).
                deg = -2 * da * (pos / 2) + (pos % 2) * 180;
                t = pos / 2;
                whichToChange = pos % 2;
            }
            SetBallPosition(i, t, whichToChange, deg);
        }

        InitFinish();
    }

}

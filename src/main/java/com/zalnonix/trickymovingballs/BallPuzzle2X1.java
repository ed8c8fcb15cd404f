/*
 * Builds a two-track puzzle with trackType 2 that passes SetBallPosition a third selector,
 * whichToChange, ranging over 0..3 by slot. The constructor sets trackType and stores the
 * arguments, then may call Init, which runs InitPuzzle on a new thread. InitPuzzle calls
 * InitMain(2, 1) and sets a move table only for 16 balls per track. It then places each ball by
 * slot and ends with InitFinish.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

class BallPuzzle2X1 extends CLib {

    private final Runnable initRunnable = this::InitPuzzle;

    BallPuzzle2X1(Context context, float RingRadius, int NoOfBallsInTrack, Point WSize, int Mode, GameState.Game game, boolean start) {

        this.context = context;

        ringRadius = new PointF(RingRadius, RingRadius);

        this.noOfBallsInTrack = NoOfBallsInTrack;
        this.wsize = WSize;
        this.mode = Mode;
        this.game = game;
        // trackType is set here, before Init starts the thread that reads it.
        this.trackType = 2;

        if (start) {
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
            // The only supported size is 16, so any other size with mode above zero sets no
            // tables.
            if (noOfBallsInTrack == 16) {
                SetMoveTables(
                    new int[]{0, 26, 1, 2, 3, 4, 5, 6, 7, 8, 9, 24, 10, 25, 11, 27},
                    new int[]{12, 24, 13, 14, 15, 16, 17, 18, 19, 20, 21, 26, 22, 27, 23, 25});
            }
        }

        //Init Positions

        double deg = 0;
        int whichToChange;
        int t = 0;

        // At 16 per track, rows is 12 own balls per track and indices 24..27 are shared.
        int rows = noOfBallsInTrack - 4;

        for (int i = 0; i < noOfBalls; i++) {
            int pos = i % rows;
            if (i < rows) {
                puzzle[i] = 1;
                deg = 0;
                t = 0;
            } else if (i < rows * 2) {
                puzzle[i] = 2;
                deg = 180;
                t = 1;
            } else {
                t = 0;
            }

            if (i < rows * 2) {
                // Slots 0..4 map to 0, 2da, 3da, 4da and 5da past the track base of 0 or 180, with
                // selector 1.
                if (pos < 5) {
                    if (pos > 0) pos = pos + 1;
                    deg = deg + pos * da;
                    whichToChange = 1;
                } else if (pos == 5) {
                    // Slot 5 keeps the bare base angle with selector 2.
                    whichToChange = 2;
                } else if (pos >= 11) {
                    deg = deg + 180;
                    whichToChange = 3;
                } else {
                    // Slots 6..10 map to 3da..6da and then 8da, since 10 is bumped to 11 before
                    // subtracting 3, with selector 0.
                    if (pos > 9) pos = pos + 1;
                    deg = deg + (pos - 3) * da;
                    whichToChange = 0;
                }
            } else {
                puzzle[i] = 4;
                // Even pos gives -da and odd pos gives da. At 16 per track, indices 24 and 25 stay
                // on track 0, while 26 and 27 move to track 1 at 180-da and 180+da.
                deg = (pos % 2 * 2 - 1) * da;
                whichToChange = 0;

                if (pos > 1) {
                    t = 1;
                    deg = deg + 180;
                }
            }

            SetBallPosition(i, t, whichToChange, deg);
        }

        InitFinish();
    }


}

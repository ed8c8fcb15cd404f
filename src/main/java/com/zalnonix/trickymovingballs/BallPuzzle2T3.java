/*
 * Builds the two-track variant whose own balls leave slot 2 and the slot before the last free for
 * two balls shared by both move tables. The constructor stores its arguments and may call Init,
 * which runs InitPuzzle on a new thread. InitPuzzle calls InitMain(2, 3), then sets tables for
 * sizes 12..16 when mode is above zero. It then positions balls on whole multiples of da and calls
 * InitFinish.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

class BallPuzzle2T3 extends CLib {

    private final Runnable initRunnable = this::InitPuzzle;

    BallPuzzle2T3(Context context, float RingRadius, int NoOfBallsInTrack, Point WSize, int Mode, GameState.Game game, boolean start) {

        this.context = context;

        ringRadius = new PointF(RingRadius, RingRadius);

        this.noOfBallsInTrack = NoOfBallsInTrack;
        this.wsize = WSize;
        this.mode = Mode;
        this.game = game;

        if (start) {
            // Setup only runs here when start is true; otherwise Init must be called separately.
            Init();
        }

    }

    public void Init() {
        new Thread(initRunnable).start();
    }


    private void InitPuzzle() {

        InitMain(2, 3);

        //Init Move Tables
        if (mode > 0) {
            // In the first table, index 2*rows sits at slot 2 and 2*rows+1 at slot n-2; the second
            // table swaps them. For example, at 12 per track these are 20 and 21.
            if (noOfBallsInTrack == 12) {
                SetMoveTables(
                    new int[]{0, 1, 20, 2, 3, 4, 5, 6, 7, 8, 21, 9},
                    new int[]{10, 11, 21, 12, 13, 14, 15, 16, 17, 18, 20, 19});
            }

            if (noOfBallsInTrack == 13) {
                SetMoveTables(
                    new int[]{0, 1, 22, 2, 3, 4, 5, 6, 7, 8, 9, 23, 10},
                    new int[]{11, 12, 23, 13, 14, 15, 16, 17, 18, 19, 20, 22, 21});
            }
            if (noOfBallsInTrack == 14) {
                SetMoveTables(
                    new int[]{0, 1, 24, 2, 3, 4, 5, 6, 7, 8, 9, 10, 25, 11},
                    new int[]{12, 13, 25, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 23});
            }

            if (noOfBallsInTrack == 15) {
                SetMoveTables(
                    new int[]{0, 1, 26, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 27, 12},
                    new int[]{13, 14, 27, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 26, 25});
            }

            if (noOfBallsInTrack == 16) {
                SetMoveTables(
                    new int[]{0, 1, 28, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 29, 13},
                    new int[]{14, 15, 29, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 28, 27});
            }
        }

        //Init Positions

        double deg = 0;
        int t;
        int rows = noOfBallsInTrack - 2;
        for (int i = 0; i < noOfBalls; i++) {
            int pos = i % rows;
            if (pos > 1) pos++;

            // Example with 12 per track and rows 10: raw 0..9 become 0, 1, 3, ..., 10 after the
            // first bump. Then 10 exceeds 9 and becomes 11, so slots 2 and 10 stay free.
            if (pos > (noOfBallsInTrack - 3)) pos++;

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
                // First shared index: pos 0 gives 2da. Second: pos 1 is not bumped and gives -2da.
                // Both are on track 0.
                deg = (2 - pos * 4) * da;
            }

            SetBallPosition(i, t, 0, deg);
        }

        InitFinish();

    }

}

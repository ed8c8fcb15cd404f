/*
 * Sets up one fixed puzzle layout of the CLib family by filling `puzzle` with colour codes and
 * placing every ball on a background thread. The constructor stores the geometry and mode, fixes
 * `trackType` to 4, and can start `Init` itself. `InitPuzzle` calls `InitMain(6, 0)` first, may
 * install move tables, then assigns each ball a colour and an angle through `SetBallPosition`, and
 * ends with `InitFinish`. The first `6 * (noOfBallsInTrack - 2)` balls form six equal groups; any
 * further balls get their own angle and colour rule.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

class BallPuzzle6T0C0 extends CLib {
    private final Runnable initRunnable = this::InitPuzzle;

    private final int noOfColours;

    BallPuzzle6T0C0(Context context, float radius, int noOfBallsInTrack, int noOfColours, Point wsize,
                                int mode, GameState.Game game, boolean doInit) {
        this.context = context;
        ringRadius = new PointF(radius, radius);
        this.noOfBallsInTrack = noOfBallsInTrack;
        this.noOfColours = noOfColours;
        this.wsize = wsize;
        this.mode = mode;
        this.game = game;
        trackType = 4;
        // Passing false leaves the layout empty until the caller runs `Init` itself.
        if (doInit)
            Init();
    }

    public void Init() {
        // Each call starts a new thread, so `InitPuzzle` never runs on the caller's thread and the
        // caller gets no signal when it finishes.
        new Thread(initRunnable).start();
    }

    private void InitPuzzle() {
        InitMain(6, 0);

        // The six move tables are set only when `mode` is positive and each track holds exactly
        // six balls.
        if ((mode > 0) && (noOfBallsInTrack == 6))
            SetMoveTables(new int[]{24, 0, 29, 1, 2, 3}, new int[]{25, 4, 24, 5, 6, 7},
                    new int[]{26, 8, 25, 9, 10, 11}, new int[]{27, 12, 26, 13, 14, 15},
                    new int[]{28, 16, 27, 17, 18, 19}, new int[]{29, 20, 28, 21, 22, 23});

        double a, g = da, b;

        // Gives the size of each of the six groups of ball slots.
        int i0 = noOfBallsInTrack - 2;

        for (int i = 0, c; i < noOfBalls; i++) {
            b = i % (noOfBallsInTrack - 2);
            c = i / (noOfBallsInTrack - 2);

            if (i < 6 * i0) {
                // Skipping in-group position 1 leaves a gap. For example, with six balls per
                // track, `i0` is 4 and i = 5 gives b = 1 → 2 and c = 1, so a = da + 2·da + 60.
                if (b > 0)
                    b++;
                a = g + b * da + c * 60;

                // With two colours the groups alternate 1,2,1,2,1,2; otherwise they cycle
                // 1,2,3,1,2,3.
                if (noOfColours == 2) {
                    if (i < i0)
                        puzzle[i] = 1;
                    else if (i < 2 * i0)
                        puzzle[i] = 2;
                    else if (i < 3 * i0)
                        puzzle[i] = 1;
                    else if (i < 4 * i0)
                        puzzle[i] = 2;
                    else if (i < 5 * i0)
                        puzzle[i] = 1;
                    else
                        puzzle[i] = 2;
                } else {
                    if (i < i0)
                        puzzle[i] = 1;
                    else if (i < 2 * i0)
                        puzzle[i] = 2;
                    else if (i < 3 * i0)
                        puzzle[i] = 3;
                    else if (i < 4 * i0)
                        puzzle[i] = 1;
                    else if (i < 5 * i0)
                        puzzle[i] = 2;
                    else
                        puzzle[i] = 3;
                }
            } else {
                // The extra balls are indexed counting back from the end of the ball list, and
                // each step of that index adds 60 to the angle.
                c = i - noOfBalls + noOfBallsInTrack;
                a = c * 60;
                if (noOfColours == 2)
                    puzzle[i] = 4;
                else {
                    // With more than two colours, the index modulo 3 gives 0 → 4, 1 → 6 and 2 → 5.
                    if (c % 3 == 0)
                        puzzle[i] = 4;
                    if (c % 3 == 1)
                        puzzle[i] = 6;
                    if (c % 3 == 2)
                        puzzle[i] = 5;
                }
            }
            // For grouped balls `c` is the group number; for the extra balls it is the index
            // computed above.
            SetBallPosition(i, c, 0, a);
        }
        InitFinish();
    }
}

/*
 * Builds a three-by-three selection screen of puzzle previews for one difficulty level, then opens
 * the tapped puzzle at full-screen size. Init clears any earlier puzzle, creates a new
 * RelativeLayout and fills it through InitEasy, InitMedium or InitHard, each of which renders nine
 * thumbnails with GeneratePuzzleBitmap and installs a touch listener. That listener maps a touch
 * to a cell with GetSelected, plays a sound on press and, on release, calls the matching Show
 * method. The Show method stores the new puzzle in one of the typed fields, exposes its layout
 * through GetPuzzleLayout and sets isSelected. GoBack reads the goBack flag of whichever field is
 * set, and Clear and Dispose release the puzzles and the sound player.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

//Klase kas nodrošina iespēju izvēlēties skati
class Selector {

    /**
     * Only the full-screen puzzle opened by a Show method is stored in these fields; the thumbnail
     * instances made in the Init methods stay local. Clear disposes and nulls each field, and
     * GoBack polls them in a fixed order, so a new puzzle type needs an entry in the constructor,
     * Clear, GoBack and a Show method.
     */
    private BallPuzzle2T0 ballPuzzle2T0;
    private BallPuzzle2T0C0 ballPuzzle2T0C0;
    private BallPuzzle2T1 ballPuzzle2T1;
    private BallPuzzle2T2 ballPuzzle2T2;
    private BallPuzzle2T3 ballPuzzle2T3;
    private BallPuzzle2T4 ballPuzzle2T4;
    private BallPuzzle3T0C0 ballPuzzle3T0C0;
    private BallPuzzle3T0C1 ballPuzzle3T0C1;
    private BallPuzzle3T1C1 ballPuzzle3T1C1;
    private BallPuzzle4T0 ballPuzzle4T0;
    private BallPuzzle4T0C0 ballPuzzle4T0C0;
    private BallPuzzle6T0 ballPuzzle6T0;
    private BallPuzzle6T0C0 ballPuzzle6T0C0;
    private BallPuzzle2B0 ballPuzzle2B0;
    private BallPuzzle2B1 ballPuzzle2B1;
    private BallPuzzle2X1 ballPuzzle2X1;
    private BallPuzzle2X2 ballPuzzle2X2;
    private BallPuzzle3B0 ballPuzzle3B0;
    private BallPuzzle3B1 ballPuzzle3B1;
    private BallPuzzle3B2 ballPuzzle3B2;


    /**
     * Holds the nine-cell selection grid; every Init replaces it with a new instance, and Clear
     * does not touch it.
     */
    private RelativeLayout layout;
    /**
     * Layout of the opened full-screen puzzle; it stays null until a cell is released on and is
     * emptied and nulled again by Clear.
     */
    private RelativeLayout layoutPuzzle;
    private final Context context;


    /**
     * Each Show method sets this to true once a puzzle layout is ready; it is package-visible, and
     * within this class only the constructor sets it to false.
     */
    boolean isSelected;

    /**
     * Used as the area for full-screen puzzles, while thumbnails get a Point of one cell's width
     * and height instead.
     */
    private final Point fullScreenSize;
    /**
     * Supplies the easyGames, mediumGames and hardGames entries, indexed the same way as the grid
     * cells.
     */
    private final GameState gameState;
    /**
     * Passed to the sound player and assigned to each full-screen puzzle after it is built.
     */
    private final Settings.Data settingsData;

    private PlaySound playSound;

    /**
     * Side of one square grid cell in pixels; thumbnail placement and GetSelected both divide
     * space by these values, so the two stay in step.
     */
    private int w, h;
    /**
     * Smaller screen dimension; the Show methods multiply the size tables by it, so a full-screen
     * puzzle scales with the screen's short side the way a thumbnail scales with w. For example, a
     * 1080 by 1920 screen gives 1080, and easySize[0] of 0.18 becomes about 194.
     */
    private final float sizeref;

    //Katra bumbiņa izmērs tajā katra līmeņa kopējā laukumā
    private final float[] easySize = new float[]{0.18F, 0.2F, 0.19F, 0.23F, 0.2F, 0.22F, 0.18F, 0.15F, 0.21F};
    /**
     * Each table holds one factor per grid cell, indexed like the cell and like that level's
     * gameState game array. A factor times w gives the thumbnail size and times sizeref gives the
     * full-screen size, so the Show methods need all nine entries.
     */
    private final float[] mediumSize = new float[]{0.25F, 0.26F, 0.27F, 0.28F, 0.14F, 0.2F, 0.2F, 0.14F, 0.16F};
    private final float[] hardSize = new float[]    {0.2F, 0.22F, 0.23F, 0.14F, 0.17F, 0.2F, 0.14F, 0.165F, 0.16F};


    /**
     * ScreenSize and ViewSize are read only here, to derive sizeref and the cell size; no layout
     * is built until Init is called, so GetLayout returns null before that.
     */
    Selector(Context context, Point FullScreenSize, Point ScreenSize, Point ViewSize, GameState gameState, Settings.Data settingsData) {
        // Every puzzle reference starts null, which Clear, GoBack and GetPuzzleLayout all read as
        // no puzzle open.
        isSelected = false;
        layout = null;
        layoutPuzzle = null;
        ballPuzzle2T0 = null;
        ballPuzzle2T0C0 = null;
        ballPuzzle2T1 = null;
        ballPuzzle2T2 = null;
        ballPuzzle2T3 = null;
        ballPuzzle2T4 = null;
        ballPuzzle2B0 = null;
        ballPuzzle2B1 = null;
        ballPuzzle2X1 = null;
        ballPuzzle2X2 = null;
        ballPuzzle3T0C0 = null;
        ballPuzzle3T0C1 = null;
        ballPuzzle3T1C1 = null;
        ballPuzzle3B0 = null;
        ballPuzzle3B1 = null;
        ballPuzzle3B2 = null;
        ballPuzzle4T0 = null;
        ballPuzzle4T0C0 = null;
        ballPuzzle6T0 = null;
        ballPuzzle6T0C0 = null;
        this.context = context;
        fullScreenSize = FullScreenSize;
        this.gameState = gameState;
        this.settingsData = settingsData;
        // Integer arithmetic gives each grid cell 5/16 of the view width, so the three columns
        // fill 15/16 of it. For example, ViewSize.x = 1080 gives 5400 / 16 = 337 pixels. The
        // multiplication happens before the division, so the remainder is dropped only once. Cells
        // are square because h is set equal to w.
        w = ViewSize.x * 5/16;
        h = w;
        sizeref = Math.min(ScreenSize.y, ScreenSize.x);
        // The sound player is built once and reused across Init calls; only Dispose releases it.
        playSound = new PlaySound(context, settingsData);
    }

    /**
     * Releases everything Clear does plus the sound player; the null check makes a second call do
     * nothing for the player.
     */
    public void Dispose(){
        Clear();
        if (playSound != null){
            playSound.Dispose();
            playSound = null;
        }
    }



    /**
     * Detaches and disposes whatever full-screen puzzle is open, leaving the selection grid in
     * layout as it is. Init calls it first, so switching difficulty never keeps the previous
     * puzzle. Every field is null-checked, so calling it with nothing open, or twice, does
     * nothing.
     */
    void Clear(){
        if (layoutPuzzle != null){
            // Children are removed before the reference is dropped, so the puzzle's views are
            // detached from this layout when it is discarded.
            layoutPuzzle.removeAllViews();
            layoutPuzzle = null;
        }
        if (ballPuzzle2T0 != null){
            ballPuzzle2T0.Dispose();
            ballPuzzle2T0 = null;
        }
        if (ballPuzzle2T0C0 != null) {
            ballPuzzle2T0C0.Dispose();
            ballPuzzle2T0C0 = null;
        }
        if (ballPuzzle2T1 != null){
            ballPuzzle2T1.Dispose();
            ballPuzzle2T1 = null;
        }
        if (ballPuzzle2T2 != null) {
            ballPuzzle2T2.Dispose();
            ballPuzzle2T2 = null;
        }
        if (ballPuzzle2T3 != null) {
            ballPuzzle2T3.Dispose();
            ballPuzzle2T3 = null;
        }
        if (ballPuzzle2T4 != null) {
            ballPuzzle2T4.Dispose();
            ballPuzzle2T4 = null;
        }
        if (ballPuzzle3T0C0 != null) {
            ballPuzzle3T0C0.Dispose();
            ballPuzzle3T0C0 = null;
        }
        if (ballPuzzle3T0C1 != null) {
            ballPuzzle3T0C1.Dispose();
            ballPuzzle3T0C1 = null;
        }
        if (ballPuzzle3T1C1 != null) {
            ballPuzzle3T1C1.Dispose();
            ballPuzzle3T1C1 = null;
        }
        if (ballPuzzle4T0 != null) {
            ballPuzzle4T0.Dispose();
            ballPuzzle4T0 = null;
        }
        if (ballPuzzle4T0C0 != null) {
            ballPuzzle4T0C0.Dispose();
            ballPuzzle4T0C0 = null;
        }
        if (ballPuzzle6T0 != null) {
            ballPuzzle6T0.Dispose();
            ballPuzzle6T0 = null;
        }
        if (ballPuzzle6T0C0 != null) {
            ballPuzzle6T0C0.Dispose();
            ballPuzzle6T0C0 = null;
        }
        if (ballPuzzle2B0 != null) {
            ballPuzzle2B0.Dispose();
            ballPuzzle2B0 = null;
        }

        if (ballPuzzle2B1 != null) {
            ballPuzzle2B1.Dispose();
            ballPuzzle2B1 = null;
        }


        if (ballPuzzle3B0 != null) {
            ballPuzzle3B0.Dispose();
            ballPuzzle3B0 = null;
        }

        if (ballPuzzle3B1 != null) {
            ballPuzzle3B1.Dispose();
            ballPuzzle3B1 = null;
        }
        if (ballPuzzle3B2 != null) {
            ballPuzzle3B2.Dispose();
            ballPuzzle3B2 = null;
        }
        if (ballPuzzle2X1 != null) {
            ballPuzzle2X1.Dispose();
            ballPuzzle2X1 = null;
        }
        if (ballPuzzle2X2 != null) {
            ballPuzzle2X2.Dispose();
            ballPuzzle2X2 = null;
        }



    }

    /**
     * Returns the goBack flag of the first non-null puzzle field, in the order listed, or false
     * when no puzzle is open, such as before any cell is released on or after Clear. Each Show
     * call sets one field, so the order matters only if more than one field is set at once.
     */
    boolean GoBack(){
        if (ballPuzzle2T0 != null) {
            return ballPuzzle2T0.goBack;
        } else
        if (ballPuzzle2T0C0 != null) {
            return ballPuzzle2T0C0.goBack;
        }  else
        if (ballPuzzle2T1 != null) {
            return ballPuzzle2T1.goBack;
        }  else
        if (ballPuzzle2T2 != null) {
            return ballPuzzle2T2.goBack;
        }
        else
        if (ballPuzzle2T3 != null) {
            return ballPuzzle2T3.goBack;
        }
        else
        if (ballPuzzle2T4 != null) {
            return ballPuzzle2T4.goBack;
        }
        else
        if (ballPuzzle3T0C0 != null) {
            return ballPuzzle3T0C0.goBack;
        }
        else
        if (ballPuzzle3T0C1 != null) {
            return ballPuzzle3T0C1.goBack;
        }
        else
        if (ballPuzzle3T1C1 != null) {
            return ballPuzzle3T1C1.goBack;
        }
        else
        if (ballPuzzle4T0 != null) {
            return ballPuzzle4T0.goBack;
        }
        else
        if (ballPuzzle4T0C0 != null) {
            return ballPuzzle4T0C0.goBack;
        }
        else
        if (ballPuzzle6T0 != null) {
            return ballPuzzle6T0.goBack;
        }
        else
        if (ballPuzzle6T0C0 != null) {
            return ballPuzzle6T0C0.goBack;
        }
        else
        if (ballPuzzle2B0 != null) {
            return ballPuzzle2B0.goBack;
        }
        else
        if (ballPuzzle2B1 != null) {
            return ballPuzzle2B1.goBack;
        }
        else
        if (ballPuzzle3B0 != null) {
            return ballPuzzle3B0.goBack;
        }
        else
        if (ballPuzzle3B1 != null) {
            return ballPuzzle3B1.goBack;
        }
        else
        if (ballPuzzle3B2 != null) {
            return ballPuzzle3B2.goBack;
        }
        else
        if (ballPuzzle2X1 != null) {
            return ballPuzzle2X1.goBack;
        }
        else
        if (ballPuzzle2X2 != null) {
            return ballPuzzle2X2.goBack;
        }
        return false;
    }




    /**
     * Difficulty 0, 1 and 2 select easy, medium and hard; any other value leaves a fresh empty
     * layout with no thumbnails and no touch listener.
     */
    public void Init(int difficulty){
        Clear();
        // The layout must exist before the Init methods run, because CreateImageView adds to it
        // and each Init method sets its touch listener on it.
        layout = new RelativeLayout(context);
        switch(difficulty){
            case 0:
                InitEasy();
                break;
            case 1:
                InitMedium();
                break;
            case 2:
                InitHard();
                break;
        }
    }


    //Atgriež indeksu skatam, kas atrodas dotajā vietā
    private int GetSelected(float pX, float pY){
        // The cell column and row come from truncating the touch position divided by the cell
        // size. For example, with w = h = 337, a touch at (400, 100) gives column 1 and row 0,
        // with an inner offset of 63 pixels from the cell's left edge.
        Point index = new Point();
        index.x = (int)(pX / w);
        index.y = (int)(pY / h);
        float innerX = pX - index.x * w;
        float innerY = pY - index.y * h;
        // A margin of a small fixed fraction of the cell is treated as a gap between previews.
        // With w = 337 it is about 8 pixels, so inner x must lie between about 8 and 328; a touch
        // at x = 340 has inner x 3 and is rejected.
        float offsetX = w * 0.02375297F;
        float offsetY = h * 0.02375297F;
        // Cells are numbered row by row as column + 3 * row, so the top row is 0 to 2 and the
        // bottom-right cell is 2 + 3 * 2 = 8.
        int selected = index.x + index.y * 3;
        // The empty branch keeps the computed index; a touch inside the margin of its cell falls
        // to -1, which the touch listeners treat as not handled.
        if ((innerX >= offsetX && innerX <= (w - offsetX - 1)) && (innerY >= offsetY && innerY <= (h - offsetY- 1))){

        } else{
            selected = -1;
        }
        return selected;

    }

    //Izveido skatu un pievieno to savā layoutā
    private ImageView CreateImageView(int left, int top){
        // Position comes from padding, not layout rules: the view stays at the layout's top-left,
        // and its content is pushed right by left and down by top. Callers pass w * (index % 3)
        // and h * (index / 3), so index 4 lands at (w, h) and index 7 at (w, 2h), matching
        // GetSelected's numbering.
        ImageView imageView = new ImageView(context);
        imageView.setPadding(left, top, 0, 0);
        layout.addView(imageView);
        return imageView;
    }

    //Inicializę viegla līmeņa skatus
    private void InitEasy(){
        String bitmapName;
        // Each thumbnail puzzle is built with one cell as its area and 0 in the argument where the
        // Show methods pass 1. It renders into its ImageView and is then dropped, so only the
        // rendered view stays on screen.
        Point puzzleSize = new Point(w,h);
        int index = 0;
        float puzzleSizeLocal;
        // Cells 0 to 2 use BallPuzzle2T0C0 with 4, 5 and 6 as the i + 4 argument; ShowEasyPuzzle
        // passes skat + 4 for the same cells, so the preview and the full puzzle agree.
        for (int i = 0; i < 3; i++){
            // For example, with w = 337, easySize[0] = 0.18 gives a thumbnail size of about 60.7.
            puzzleSizeLocal = w * easySize[index];
            BallPuzzle2T0C0 ballPuzzle2T0C0local = new BallPuzzle2T0C0(context, puzzleSizeLocal, i + 4, puzzleSize, 0, gameState.easyGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            // Each cell gets its own name, easy0.png through easy8.png, and receives the state of
            // the easyGames entry at the same index.
            bitmapName = "easy" + index + ".png";
            ballPuzzle2T0C0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.easyGames[index].state);
            index++;
        }
        // index carries over from the first loop, so it is 3 on entry. The second argument is
        // still i + 4, giving 4, 5 and 6, which ShowEasyPuzzle reproduces as skat + 1.
        for (int i = 0; i < 3; i++){
            puzzleSizeLocal = w * easySize[index];
            BallPuzzle2T0 ballPuzzle2T0local = new BallPuzzle2T0(context, puzzleSizeLocal, i + 4, puzzleSize, 0, gameState.easyGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "easy" + index + ".png";
            ballPuzzle2T0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.easyGames[index].state);
            index++;
        }
        // Cells 6 to 8 are written out one by one because their types and arguments differ: 4T0
        // with 4, 6T0 with 6 and 2, then 4T0 again with 8.
        puzzleSizeLocal = w * easySize[index];
        BallPuzzle4T0 ballPuzzle4T0local = new BallPuzzle4T0(context, puzzleSizeLocal, 4, puzzleSize, 0, gameState.easyGames[index], true);
        ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
        bitmapName = "easy" + index + ".png";
        ballPuzzle4T0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.easyGames[index].state);
        index++;
        puzzleSizeLocal = w * easySize[index];
        BallPuzzle6T0 ballPuzzle6T0local = new BallPuzzle6T0(context, puzzleSizeLocal, 6, 2, puzzleSize, 0, gameState.easyGames[index], true);
        imageView = CreateImageView(w * (index % 3), h * (index / 3));
        bitmapName = "easy" + index + ".png";
        ballPuzzle6T0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.easyGames[index].state);
        index++;
        puzzleSizeLocal = w * easySize[index];
        // The local variables are reused for cell 8; the earlier GeneratePuzzleBitmap calls have
        // already run with their own ImageView, so overwriting the references leaves them
        // unaffected.
        ballPuzzle4T0local = new BallPuzzle4T0(context, puzzleSizeLocal, 8, puzzleSize, 0, gameState.easyGames[index], true);
        imageView = CreateImageView(w * (index % 3), h * (index / 3));
        bitmapName = "easy" + index + ".png";
        ballPuzzle4T0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.easyGames[index].state);


        // One listener covers the whole grid, so the cell is found from coordinates rather than
        // from per-view listeners. Returning false for a touch in a gap leaves the event
        // unconsumed; under Android touch dispatch, a press that starts in a gap then gets no
        // later events from that gesture.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float pX = event.getX();
                float pY = event.getY();
                int index = GetSelected(pX, pY);
                if (index < 0){
                    return false;
                }
                // The sound plays on press, but the puzzle opens on release using the release
                // position. A press on one cell and a release on another opens the second cell,
                // and a release in a gap opens nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playSound.Play(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The chosen puzzle is only built here; this class never adds layoutPuzzle
                        // to a view, and exposes it only through GetPuzzleLayout.
                        ShowEasyPuzzle(index);
                        break;
                }
                return true;
            }
        });
    }

    //Parāda vieglajā līmenī atlasīto skatu
    private void ShowEasyPuzzle(int skat){
        // The full-screen size uses the same table entry as the thumbnail but scales by sizeref
        // instead of w.
        float puzzleSizeLocal = sizeref * easySize[skat];
        // The chain of less-than tests picks a type by cell range: cell 0 passes 0 + 4 = 4, and
        // cell 3 passes 3 + 1 = 4 in the next branch. An index of 9 or more matches no branch, so
        // nothing is created and isSelected keeps its value.
        if (skat < 3){
            ballPuzzle2T0C0 = new BallPuzzle2T0C0(context, puzzleSizeLocal, skat + 4, fullScreenSize, 1, gameState.easyGames[skat], true);
            // settingsData reaches the full-screen puzzle by field assignment after construction;
            // the thumbnails are not given it here.
            ballPuzzle2T0C0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle2T0C0.GetLayout();
            isSelected = true;
        } else if (skat < 6){
            ballPuzzle2T0 = new BallPuzzle2T0(context, puzzleSizeLocal, skat + 1, fullScreenSize, 1, gameState.easyGames[skat], true);
            ballPuzzle2T0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle2T0.GetLayout();
            isSelected = true;
        }
        else if (skat < 7){
            ballPuzzle4T0 = new BallPuzzle4T0(context, puzzleSizeLocal, 4, fullScreenSize, 1, gameState.easyGames[skat], true);
            ballPuzzle4T0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle4T0.GetLayout();
            isSelected = true;
        }
        else if (skat < 8){
            ballPuzzle6T0 = new BallPuzzle6T0(context, puzzleSizeLocal, 6, 2, fullScreenSize, 1, gameState.easyGames[skat], true);
            ballPuzzle6T0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle6T0.GetLayout();
            isSelected = true;
        }
        else if (skat < 9){
            ballPuzzle4T0 = new BallPuzzle4T0(context, puzzleSizeLocal, 8, fullScreenSize, 1, gameState.easyGames[skat], true);
            ballPuzzle4T0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle4T0.GetLayout();
            isSelected = true;
        }





    }

    //Inicializę vidējā līmeņa skatus
    private void InitMedium(){
        String bitmapName;
        // Uses the same grid scheme as InitEasy, but each cell has its own single-pass loop and
        // type. The second arguments are 6, 9, 12 and 15 for cells 0 to 3; ShowMediumPuzzle
        // rebuilds them as skat + 6, + 8, + 10 and + 12, which give the same four numbers.
        Point puzzleSize = new Point(w,h);
        int index = 0;
        float puzzleSizeLocal;
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * mediumSize[index];
            BallPuzzle2T1 ballPuzzle2T1local = new BallPuzzle2T1(context, puzzleSizeLocal, i + 6, puzzleSize, 0, gameState.mediumGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "medium" + index + ".png";
            ballPuzzle2T1local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.mediumGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * mediumSize[index];
            BallPuzzle2T2 ballPuzzle2T2local = new BallPuzzle2T2(context, puzzleSizeLocal, i + 9, puzzleSize, 0, gameState.mediumGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "medium" + index + ".png";
            ballPuzzle2T2local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.mediumGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * mediumSize[index];
            BallPuzzle2T3 ballPuzzle2T3local = new BallPuzzle2T3(context, puzzleSizeLocal, i + 12, puzzleSize, 0, gameState.mediumGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "medium" + index + ".png";
            ballPuzzle2T3local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.mediumGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * mediumSize[index];
            BallPuzzle2T4 ballPuzzle2T4local = new BallPuzzle2T4(context, puzzleSizeLocal, i + 15, puzzleSize, 0, gameState.mediumGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "medium" + index + ".png";
            ballPuzzle2T4local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.mediumGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * mediumSize[index];
            // Cells 4 and 8 both hold six-ball puzzles but differ in type and in the extra
            // argument, 2 here and 3 for cell 8, and ShowMediumPuzzle repeats both values.
            BallPuzzle6T0C0 ballPuzzle6T0C0local = new BallPuzzle6T0C0(context, puzzleSizeLocal, 6, 2, puzzleSize, 0, gameState.mediumGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "medium" + index + ".png";
            ballPuzzle6T0C0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.mediumGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * mediumSize[index];
            BallPuzzle4T0C0 ballPuzzle4T0C0local = new BallPuzzle4T0C0(context, puzzleSizeLocal, 8, puzzleSize, 0, gameState.mediumGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "medium" + index + ".png";
            ballPuzzle4T0C0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.mediumGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * mediumSize[index];
            BallPuzzle2B0 ballPuzzle2B0local = new BallPuzzle2B0(context, puzzleSizeLocal, 10, puzzleSize, 0, gameState.mediumGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "medium" + index + ".png";
            ballPuzzle2B0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.mediumGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * mediumSize[index];
            BallPuzzle2B1 ballPuzzle2B1local = new BallPuzzle2B1(context, puzzleSizeLocal, 10, puzzleSize, 0, gameState.mediumGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "medium" + index + ".png";
            ballPuzzle2B1local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.mediumGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * mediumSize[index];
            BallPuzzle6T0 ballPuzzle6T0local = new BallPuzzle6T0(context, puzzleSizeLocal, 6, 3, puzzleSize, 0, gameState.mediumGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "medium" + index + ".png";
            ballPuzzle6T0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.mediumGames[index].state);
            index++;
        }

        // Behaves like the easy listener, routing releases to ShowMediumPuzzle.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float pX = event.getX();
                float pY = event.getY();
                int index = GetSelected(pX, pY);
                if (index < 0){
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playSound.Play(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        ShowMediumPuzzle(index);
                        break;
                }
                return true;
            }
        });
    }

    //Parāda vidējā līmenī atlasīto skatu
    private void ShowMediumPuzzle(int skat){
        // For example, with a 1080-pixel short side, cell 4 uses mediumSize[4] = 0.14 and gets a
        // size of about 151.
        float puzzleSizeLocal = sizeref * mediumSize[skat];
        if (skat < 1){
            ballPuzzle2T1 = new BallPuzzle2T1(context, puzzleSizeLocal, skat + 6, fullScreenSize, 1, gameState.mediumGames[skat], true);
            ballPuzzle2T1.settingsData = settingsData;
            layoutPuzzle = ballPuzzle2T1.GetLayout();
            isSelected = true;
        } else if (skat < 2){
            ballPuzzle2T2 = new BallPuzzle2T2(context, puzzleSizeLocal, skat + 8, fullScreenSize, 1, gameState.mediumGames[skat], true);
            ballPuzzle2T2.settingsData = settingsData;
            layoutPuzzle = ballPuzzle2T2.GetLayout();
            isSelected = true;
        }
        else if (skat < 3){
            ballPuzzle2T3 = new BallPuzzle2T3(context, puzzleSizeLocal, skat + 10, fullScreenSize, 1, gameState.mediumGames[skat], true);
            ballPuzzle2T3.settingsData = settingsData;
            layoutPuzzle = ballPuzzle2T3.GetLayout();
            isSelected = true;
        }
        else if (skat < 4){
            ballPuzzle2T4 = new BallPuzzle2T4(context, puzzleSizeLocal, skat + 12, fullScreenSize, 1, gameState.mediumGames[skat], true);
            ballPuzzle2T4.settingsData = settingsData;
            layoutPuzzle = ballPuzzle2T4.GetLayout();
            isSelected = true;
        }
        else if (skat < 5){
            // The arguments 6 and 2 match the cell 4 thumbnail; cell 8 below uses BallPuzzle6T0
            // with 3.
            ballPuzzle6T0C0 = new BallPuzzle6T0C0(context, puzzleSizeLocal, 6, 2, fullScreenSize, 1, gameState.mediumGames[skat], true);
            ballPuzzle6T0C0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle6T0C0.GetLayout();
            isSelected = true;
        }
        else if (skat < 6){
            ballPuzzle4T0C0 = new BallPuzzle4T0C0(context, puzzleSizeLocal, 8, fullScreenSize, 1, gameState.mediumGames[skat], true);
            ballPuzzle4T0C0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle4T0C0.GetLayout();
            isSelected = true;
        }
        else if (skat < 7){
            ballPuzzle2B0 = new BallPuzzle2B0(context, puzzleSizeLocal, 10, fullScreenSize, 1, gameState.mediumGames[skat], true);
            ballPuzzle2B0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle2B0.GetLayout();
            isSelected = true;
        }
        else if (skat < 8){
            ballPuzzle2B1 = new BallPuzzle2B1(context, puzzleSizeLocal, 10, fullScreenSize, 1, gameState.mediumGames[skat], true);
            ballPuzzle2B1.settingsData = settingsData;
            layoutPuzzle = ballPuzzle2B1.GetLayout();
            isSelected = true;
        }
        else if (skat < 9){
            ballPuzzle6T0 = new BallPuzzle6T0(context, puzzleSizeLocal, 6, 3, fullScreenSize, 1, gameState.mediumGames[skat], true);
            ballPuzzle6T0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle6T0.GetLayout();
            isSelected = true;
        }
    }

    //Inicializę grūtā līmeņa skatus
    private void InitHard(){
        String bitmapName;
        // Unlike the easy and medium screens, every second argument here is a constant per cell,
        // so ShowHardPuzzle repeats the same constants instead of deriving them from skat.
        Point puzzleSize = new Point(w,h);
        int index = 0;
        float puzzleSizeLocal;
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * hardSize[index];
            BallPuzzle3T0C0 ballPuzzle3T0C0local = new BallPuzzle3T0C0(context, puzzleSizeLocal, 6, puzzleSize, 0, gameState.hardGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "hard" + index + ".png";
            ballPuzzle3T0C0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.hardGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * hardSize[index];
            BallPuzzle3T0C1 ballPuzzle3T0C1local = new BallPuzzle3T0C1(context, puzzleSizeLocal, 6, puzzleSize, 0, gameState.hardGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "hard" + index + ".png";
            ballPuzzle3T0C1local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.hardGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * hardSize[index];
            BallPuzzle3T1C1 ballPuzzle3T1C1local = new BallPuzzle3T1C1(context, puzzleSizeLocal, 12, puzzleSize, 0, gameState.hardGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "hard" + index + ".png";
            ballPuzzle3T1C1local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.hardGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * hardSize[index];
            // BallPuzzle6T0C0 gets 3 as its extra argument here, while the medium screen passes 2
            // for the same type.
            BallPuzzle6T0C0 ballPuzzle6T0C0local = new BallPuzzle6T0C0(context, puzzleSizeLocal, 6, 3, puzzleSize, 0, gameState.hardGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "hard" + index + ".png";
            ballPuzzle6T0C0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.hardGames[index].state);
            index++;
        }

        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * hardSize[index];
            BallPuzzle2X1 ballPuzzle2X1local = new BallPuzzle2X1(context, puzzleSizeLocal, 16, puzzleSize, 0, gameState.hardGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "hard" + index + ".png";
            ballPuzzle2X1local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.hardGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * hardSize[index];
            BallPuzzle2X2  ballPuzzle2X2local = new BallPuzzle2X2(context, puzzleSizeLocal, 16, puzzleSize, 0, gameState.hardGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "hard" + index + ".png";
            ballPuzzle2X2local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.hardGames[index].state);
            index++;
        }

        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * hardSize[index];
            BallPuzzle3B0  ballPuzzle3B0local = new BallPuzzle3B0(context, puzzleSizeLocal, 10, puzzleSize, 0, gameState.hardGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "hard" + index + ".png";
            ballPuzzle3B0local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.hardGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * hardSize[index];
            BallPuzzle3B1  ballPuzzle3B1local = new BallPuzzle3B1(context, puzzleSizeLocal, 10, puzzleSize, 0, gameState.hardGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "hard" + index + ".png";
            ballPuzzle3B1local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.hardGames[index].state);
            index++;
        }
        for (int i = 0; i < 1; i++){
            puzzleSizeLocal = w * hardSize[index];
            BallPuzzle3B2  ballPuzzle3B2local = new BallPuzzle3B2(context, puzzleSizeLocal, 10, puzzleSize, 0, gameState.hardGames[index], true);
            ImageView imageView = CreateImageView(w * (index % 3), h * (index / 3));
            bitmapName = "hard" + index + ".png";
            ballPuzzle3B2local.GeneratePuzzleBitmap(w,h, bitmapName, imageView, gameState.hardGames[index].state);
            index++;
        }
        // Behaves like the easy listener, routing releases to ShowHardPuzzle.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float pX = event.getX();
                float pY = event.getY();
                int index = GetSelected(pX, pY);
                if (index < 0){
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playSound.Play(1);
                        break;
                    case MotionEvent.ACTION_UP:
                        ShowHardPuzzle(index);
                        break;
                }
                return true;
            }
        });
    }

    //Parāda grūtā līmenī atlasīto skatu
    private void ShowHardPuzzle(int skat){
        // For example, cell 3 uses hardSize[3] = 0.14, so its thumbnail with w = 337 is about 47
        // and its full puzzle on a 1080-pixel short side is about 151.
        float puzzleSizeLocal = sizeref * hardSize[skat];
        if (skat < 1){
            ballPuzzle3T0C0 = new BallPuzzle3T0C0(context, puzzleSizeLocal, 6, fullScreenSize, 1, gameState.hardGames[skat], true);
            ballPuzzle3T0C0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle3T0C0.GetLayout();
            isSelected = true;
        } else if (skat < 2){
            ballPuzzle3T0C1 = new BallPuzzle3T0C1(context, puzzleSizeLocal, 6, fullScreenSize, 1, gameState.hardGames[skat], true);
            ballPuzzle3T0C1.settingsData = settingsData;
            layoutPuzzle = ballPuzzle3T0C1.GetLayout();
            isSelected = true;
        }
        else if (skat < 3){
            ballPuzzle3T1C1 = new BallPuzzle3T1C1(context, puzzleSizeLocal, 12, fullScreenSize, 1, gameState.hardGames[skat], true);
            ballPuzzle3T1C1.settingsData = settingsData;
            layoutPuzzle = ballPuzzle3T1C1.GetLayout();
            isSelected = true;
        }
        else if (skat < 4){
            ballPuzzle6T0C0 = new BallPuzzle6T0C0(context, puzzleSizeLocal, 6, 3, fullScreenSize, 1, gameState.hardGames[skat], true);
            ballPuzzle6T0C0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle6T0C0.GetLayout();
            isSelected = true;
        }
        else if (skat < 5){
            ballPuzzle2X1 = new BallPuzzle2X1(context, puzzleSizeLocal, 16, fullScreenSize, 1, gameState.hardGames[skat], true);
            ballPuzzle2X1.settingsData = settingsData;
            layoutPuzzle = ballPuzzle2X1.GetLayout();
            isSelected = true;
        }
        else if (skat < 6){
            ballPuzzle2X2 = new BallPuzzle2X2(context, puzzleSizeLocal, 16, fullScreenSize, 1, gameState.hardGames[skat], true);
            ballPuzzle2X2.settingsData = settingsData;
            layoutPuzzle = ballPuzzle2X2.GetLayout();
            isSelected = true;
        }
        else if (skat < 7){
            ballPuzzle3B0 = new BallPuzzle3B0(context, puzzleSizeLocal, 10, fullScreenSize, 1, gameState.hardGames[skat], true);
            ballPuzzle3B0.settingsData = settingsData;
            layoutPuzzle = ballPuzzle3B0.GetLayout();
            isSelected = true;
        }
        else if (skat < 8){
            ballPuzzle3B1 = new BallPuzzle3B1(context, puzzleSizeLocal, 10, fullScreenSize, 1, gameState.hardGames[skat], true);
            ballPuzzle3B1.settingsData = settingsData;
            layoutPuzzle = ballPuzzle3B1.GetLayout();
            isSelected = true;
        }
        else if (skat < 9){
            ballPuzzle3B2 = new BallPuzzle3B2(context, puzzleSizeLocal, 10, fullScreenSize, 1, gameState.hardGames[skat], true);
            ballPuzzle3B2.settingsData = settingsData;
            layoutPuzzle = ballPuzzle3B2.GetLayout();
            isSelected = true;
        }

    }

    /**
     * Returns the grid built by the last Init call, or null before the first one.
     */
    RelativeLayout GetLayout(){
        return layout;
    }

    /**
     * Null until a cell is released on and again after Clear; a later release replaces it with the
     * newer puzzle's layout.
     */
    RelativeLayout GetPuzzleLayout(){
        return  layoutPuzzle;
    }


}

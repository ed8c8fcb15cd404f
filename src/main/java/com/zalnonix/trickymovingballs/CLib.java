/*
 * Builds and runs an Android puzzle in which coloured balls sit in pockets on circular or
 * elliptical rings, and turning a ring shifts every ball on it by one pocket. InitMain works out
 * the ball count, ball size and ring centres from the layout settings, and it adds the buttons and
 * the board touch listener. The caller then fills ballPosition, puzzle and the move tables, and
 * calls InitFinish, which draws the rings, creates the ball views, restores or scrambles the
 * position and sets initDone. A drag picks a ball, one of its ring neighbours and a move table,
 * then queues AnimateData steps that a main-looper runnable plays one by one. When a finalising
 * step ends, the runnable permutes puzzle with the move and tests whether the puzzle is solved. A
 * second path waits for initDone on a worker thread, renders a scaled thumbnail, saves it as a PNG
 * and hands it to an ImageView through a polling handler.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.floor;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * Holds all the board state as instance fields shared by the UI thread, the animation handler and
 * the thumbnail thread. Only GetLayout and the bitmap generator wait on initDone before reading
 * it.
 */
class CLib {
  /**
   * Never assigned in this class, so it must be set before InitMain. It supplies views, resources,
   * assets, the sound player and the storage directory.
   */
  protected Context context;
  
  // *** API -------------------------------------------------------------------------------------------------------------------------------------------
  
  volatile Settings.Data settingsData;
  /**
   * InitMain adds the buttons and touch handling only when this is exactly 1. InitFinish builds
   * the board when it is above 0, and InitRings draws thicker strokes when it is 0.
   */
  protected int  mode = 0;       // 0: initialize only, >0: initialize and show interactive board
  /**
   * InitMain branches on 0, 2, 3 and 4. Any other value falls through to the last two-ring branch,
   * and 1 also gets its own xOffset.
   */
  int trackType = 0;             // track layout type
  private int  noOfTracks;       // no. of tracks
  
  /**
   * Pocket count per ring. It feeds the ball-count formulas and the pocket angle da = 360 /
   * noOfBallsInTrack * subTracks.
   */
  protected int  noOfBallsInTrack;      // no. of pockets in a track
  /**
   * The x and y radii of each ring. When they differ, rings are ellipses and several layout rules
   * change, including centring the first ring on the board.
   */
  protected PointF ringRadius;          // track ring radius
  
  // backgrounds
  private RelativeLayout layout;
  private TextView textView;
  private RelativeLayout layoutTextView;
  /**
   * Each table lists ball indices in ring order. A forward move shifts each pocket's colour to the
   * next listed pocket, and the reverse move shifts it back. Tables are cloned in SetMoveTables.
   */
  private int[] m01, m23, m45, m67, m89, mAB;   // move tables
  /**
   * Randomize and SearchLoop try move numbers 0 to noOfMoves-1. Tables therefore reach these
   * callers only when they are filled from m01 upward without gaps.
   */
  private int noOfMoves;                        // number of available moves (2 per move table)
  
  protected int  noOfBalls;       // total number of balls
  /**
   * InitMain compares this against negative values, 0 and 1 when it corrects the ball count,
   * chooses xOffset and shifts the three-ring centre.
   */
  int noOfC = -1;
  /**
   * Set only at the end of InitFinish. GetLayout and the thumbnail generator spin in 10 ms sleeps
   * until it turns true.
   */
  private boolean initDone = false;
  /**
   * Bit 1 of state marks a saved unsolved position and bit 2 marks a solved puzzle. position holds
   * the saved colours.
   */
  protected GameState.Game game;
  
  final String TAG = "DEBUG";
  
  // *** PRIVATE ----------------------------------------------------------------------------------------------------------------------------
  
  private int width, height;  // puzzle bitmap dimensions
  private String fileName;    // file to save bitmap to
  private ImageView imageView;
  
  private Matrix matrix;
  protected Point wsize;
  private ImageView ivBack;
  private ImageView ivUndo;
  private ImageView ivReset;
  private ImageView ivScramble;
  private Point sizeBack;
  private Point sizeUndo;
  private Point sizeReset;
  private Point sizeScramble;
  private int btnSize;                                          // button size
  private PlaySound playSound;
  private boolean solved=false;
  boolean goBack = false;                               // set when leaving the puzzle
  
  private ArrayList<AnimateData> animateDataList;
  private boolean solutionFound;
  
  private ImageView[] ivPlate, ivBall;                        // plate and ball image views
  private Bitmap[] bmPlate, bmBall;                           // plate and ball bitmaps
  private Bitmap[][] bmRing1, bmRing2;                        // outline and colour ring images
  
  /**
   * Ring centres indexed [track][subtrack]. Balls turn around these points in SetBallPosition,
   * InitRings, the touch handlers and the animation.
   */
  private PointF[][] rotationPoint;
  /**
   * platePosition is each pocket's fixed home point. ballPosition is where the ball is drawn now,
   * which changes during an animation and is reset from platePosition once a move is applied.
   */
  private Point[] ballPosition, platePosition;
  /**
   * Set in InitMain from the pocket count. The trackType 2 variant 1 layout overwrites it with 45
   * and trackType 3 overwrites it with 60 before ballAngleRad is derived.
   */
  double da;                                                  // angle between balls in degrees
  /**
   * maxBallRadius is 1.8 times ballRadius. A touch selects a ball only within that distance of its
   * centre.
   */
  private double ballAngleRad, ballRadius, maxBallRadius;     // angle between balls in radians, ball radius
  /**
   * 1, 2 or 4. Above 1, each ring is split into arcs around several rotation points, and a ball
   * switches points as it passes hand-off pockets.
   */
  private int   subTracks=1;        // number of rotation points per track
  
  private final int[] colorTable = {    // 0:grey 1:red 2:green 3:blue 4:yellow 5:magenta 6:cyan
      0xFFD0D0D0, 0xFFFF0000, 0xFF008000, 0xFF0000FF, 0xFFC0C000, 0xFFFF00FF, 0xFF00C0C0,
  };
  
  /**
   * Colour index per pocket, used as an index into colorTable, bmBall and bmPlate. The caller
   * fills it before InitFinish.
   */
  int[] puzzle;
  /**
   * Copied from puzzle in InitFinish before a saved position is loaded, so the arrangement the
   * caller sets up counts as the solved one.
   */
  private int[] puzzleSolved;
  private int searchDepth;
  /**
   * Replaced on each touch down that hits a ball. Undo also uses it through AnimateMove(int), and
   * the animation reads its angle and undoable flag.
   */
  private SelectedMove selectedMove;
  /**
   * Undo pops the last entry and plays the opposite move. The list is set to null, and the Undo
   * button hidden, whenever the puzzle is solved or reset.
   */
  private List<Integer> undoList=null;
  
  // *** API -------------------------------------------------------------
  
  // generate the puzzle bitmap in the background and show it in imageView when ready
  void GeneratePuzzleBitmap(int w, int h, String fileName, ImageView imageView, int state) {
    // Stores the target size, file name and view in fields that the worker runnable reads. State
    // bit 2 adds the solved icon to the thumbnail.
    this.width = w;
    this.height = h;
    this.fileName = fileName;
    this.imageView = imageView;
    stateSolved = (state & 2) == 2;
    // Cleared before the thread starts, so the poller cannot show a bitmap left over from an
    // earlier call.
    genDone = false;
    new Thread(initRunnable).start();
    // The poller runs on the main looper, so setImageBitmap happens on the UI thread once the
    // worker has finished.
    bgInitHandler.postDelayed(bgInitRunnable, 100);
  }
  
  private Bitmap puzzleBitmap;
  // load bitmap from file if it exists
  private Bitmap LoadBitmap(String fileName) {
    File file = new File(GetStoragePath(), fileName);
    Bitmap bitmap = null;
    if (file.exists()) {
      BitmapFactory.Options o = new BitmapFactory.Options();
      o.inSampleSize = 1;
      o.inMutable = true;
      try {
        FileInputStream fis = new FileInputStream(file);
        bitmap = BitmapFactory.decodeStream(fis, null, o);
        fis.close();
      } catch (FileNotFoundException e) {
        Log.d(TAG, "File not found: " + e.getMessage());
      } catch (IOException e) {
        Log.d(TAG, "Error accessing file: " + e.getMessage());
      }
    }
    return bitmap;
  }
  /**
   * Writes the bitmap into the app's private files directory and overwrites any file with the same
   * name. Failures are only logged.
   */
  private void SaveBitmap(Bitmap finalBitmap, String fileName) {
    File file = new File(GetStoragePath(), fileName);
    try {
      FileOutputStream fos = new FileOutputStream(file);
      // PNG is lossless, so the quality argument has no effect here.
      finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
      fos.close();
    } catch (FileNotFoundException e) {
      Log.d(TAG, "File not found: " + e.getMessage());
    } catch (IOException e) {
      Log.d(TAG, "Error accessing file: " + e.getMessage());
    }
  }
  /**
   * getFileStreamPath with an empty name resolves to the app's private files directory itself.
   */
  private File GetStoragePath() { return context.getApplicationContext().getFileStreamPath(""); }
  
  private boolean genDone=false, stateSolved=false;
  
  private final Handler bgInitHandler = new Handler(Looper.getMainLooper());         // background image init runnable
  /**
   * Checks every 100 ms and stops re-posting itself once genDone is true.
   */
  private final Runnable bgInitRunnable = new Runnable() {
    @Override public void run() {
      if (genDone) imageView.setImageBitmap(puzzleBitmap); else bgInitHandler.postDelayed(this, 100);
    }
  };
  
  /**
   * Runs on the thread started by GeneratePuzzleBitmap. It blocks there until initDone and only
   * then sets genDone for the poller.
   */
  private final Runnable initRunnable = new Runnable() {
    @Override public void run() {
      puzzleBitmap = GeneratePuzzleBitmap(width, height, fileName);
      genDone=true;
    }
  };
  
  /**
   * Blocks the calling thread until InitFinish has run, so it must not be called on the thread
   * that is to run InitFinish, or it waits forever.
   */
  RelativeLayout GetLayout() { // set main layout when init is complete
    while (!initDone) Sleep(10);
    return layout;
  }
  
  // animation handler
  private final Handler animateHandler = new Handler(Looper.getMainLooper());
  /**
   * Each run advances the head of animateDataList by one step and re-posts itself until the
   * entry's nstep steps are done. It then either applies the move or drops the preview entry, and
   * moves on to the next queued entry.
   */
  private final Runnable animateRunnable = new Runnable() {
    @Override public void run() {
      AnimateData data;
      if (animateDataList.size() == 0) return; else data = animateDataList.get(0);
      double startAngle=0, endAngle;
      // For a single rotation point, the first ball's current angle plus stepAngle fixes the whole
      // ring, and ball i is placed i * ballAngleRad further on. The table must therefore list
      // balls in ring order. For example, with 45 degree pockets, if ball 0 lands at 0.05 rad,
      // ball 1 lands at 0.835 rad.
      for (int i = 0; i < data.moveTable.length; i++) {                        // rotate all balls in move table
        int balli = data.moveTable[i];                                      // ball index
        int ri=1; // rotation index
        if (subTracks == 1) {
          if (i == 0) {                                             // get angle for first ball, others are relative to this
            double dx = ballPosition[balli].x - data.rotationPoints[0].x;
            double dy = ballPosition[balli].y - data.rotationPoints[0].y;
            startAngle = atan2(dy, dx) + data.stepAngle;
          }
          endAngle = startAngle + i * data.ballAngleRad;
          ri = 0;
        } else {                                                                // (subTracks > 1)
          // The sign is read from selectedMove at each step rather than from data, so the drag
          // direction at the time of the step decides the hand-off pockets.
          double angle = selectedMove.angle;
          // pick the rotation point the ball is turning around
          if (subTracks == 2) {
            // The index in the move table and the drag sign pick which of the four rotation points
            // a ball is passing. A ball at a hand-off pocket uses one point going forward and
            // another going back, as with i == 1, which uses point 2 only when the angle is
            // negative.
            ri = 0;
            if (i == 0) ri = 2;
            else
            if (i == 8) ri = 3;
            else
            if (i == 1 && angle<0) ri = 2;
            else
            if ((i == 7 && angle >= 0) || (i == 9 && angle < 0)) ri = 3;
            else
            if (i == 15 && angle >= 0) ri = 2;
            else
            if (i > 8 && i!=26 && i!=24) ri = 1;
          } else
          if (noOfTracks == 2) {
            if (noOfBalls == 16) {
              // Hand-off rules for two rings of 16 balls split into four arcs each. Each condition
              // pairs a table index with the direction in which it crosses to the next arc.
              if (i < 2 || i > 8 || (i == 2 && angle < 0)) ri = 1;
              else
              if ((i == 2 && angle >= 0) || (i == 3 && angle < 0)) ri = 2;
              else
              if (i == 7 && angle >= 0) ri = 3;
              else
              if (i == 8 && angle >= 0) ri = 1;
              else
              if (i == 8 && angle < 0) ri = 3;
              else ri = 0;
            } else {
              // The same scheme for the other two-ring, four-point layouts, with hand-offs at
              // table indices 5 to 7 and 13 to 15.
              if (i < 5 || (i == 5 && angle < 0)) ri = 1;
              else
              if ((i == 5 && angle >= 0) || i == 6 || (i == 7 && angle < 0)) ri = 2;
              else
              if ((i == 13 && angle >= 0) || i == 14 || (i == 15 && angle < 0)) ri = 3;
              else
              if (i == 15 && angle >= 0) ri = 1;
              else ri = 0;
            }
          } else
          if (noOfBalls == 24) {
            // Three rings of 24 balls, with hand-offs at indices 3, 4, 8 and 9.
            if (i < 3 || (i == 3 && angle < 0)) ri = 1;
            else
            if ((i == 3 && angle >= 0) || (i == 4 && angle < 0)) ri = 2;
            else
            if ((i == 8 && angle >= 0) || (i == 9 && angle < 0)) ri = 3;
            else
            if (i == 9 && angle >= 0) ri = 1;
            else ri = 0;
          } else
          if (noOfBalls == 27) {
            // Three rings of 27 balls. Indices 0, 4, 5 and 9 switch points depending on direction,
            // and the rest of the first five use point 1.
            if (i == 0 && angle < 0) ri = 3;
            else
            if (i == 4 && angle >= 0) ri = 2;
            else
            if (i < 5) ri = 1;
            else
            if (i == 5 && angle < 0) ri = 2;
            else
            if (i == 9 && angle >= 0) ri = 3;
            else ri = 0;
          } else {
            // The remaining four-point layout, where indices 5 to 9 turn around point 1 except at
            // the direction-dependent ends.
            if (i == 0 && angle < 0) ri = 2;
            else
            if ((i == 4 && angle >= 0) || (i == 5 && angle < 0)) ri = 3;
            else
            if (i == 9 && angle >= 0) ri = 2;
            else
            if (i >= 5 && i <= 9) ri = 1;
            else ri = 0;
          }
          // Each ball keeps its own current angle about its chosen point, so balls on different
          // arcs advance independently.
          double rx = ballPosition[balli].x - data.rotationPoints[ri].x;
          double ry = ballPosition[balli].y - data.rotationPoints[ri].y;
          // Points 2 and 3 turn the opposite way to points 0 and 1, matching the negated angles in
          // OnTouchMoveHandler.
          endAngle = atan2(ry, rx) + data.stepAngle * (ri<2 ? 1 : -1);   // rotation direction depends on rotation point
        }
        // compute and set position
        int x = (int) floor(ringRadius.x * cos(endAngle) + 0.5d + data.rotationPoints[ri].x);
        int y = (int) floor(ringRadius.y * sin(endAngle) + 0.5d + data.rotationPoints[ri].y);
        ballPosition[balli].x = x;
        ballPosition[balli].y = y;
      }
      // Drag previews and drag completions step every 1 ms, while release completions and undo
      // step every 5 ms.
      long dt = data.fast ? 1 : 5;
      if (++data.step < data.nstep) animateHandler.postDelayed(this, dt); else {     // animate another step or remove data
        if (data.doMove) {
          // Applies the permutation to puzzle. It records an undo entry only when selectedMove
          // says the move came from a drag, so undo moves are not recorded again.
          Move(data.move, selectedMove.undoable);                                    // finalise move
          // New Point copies keep later animation from moving the home pockets. The balls snap
          // back home, and UpdatePuzzle repaints them with their new colours.
          for (int i=0; i< noOfBalls; i++) ballPosition[i] = new Point(platePosition[i]); // reset pockets
          animateDataList.remove(0);                                              // remove current move data
          // Starts the next queued move 1 ms later. The solved check below still runs for the move
          // just applied.
          if (animateDataList.size() > 0) animateHandler.postDelayed(this, 1);           // animate another move
          // In normal mode, solving ends play: touches are ignored from then on, undo is dropped
          // and game state gets bit 2 before the overlay is shown.
          if (settingsData.testMode==0 && IsSolved(puzzle, puzzleSolved)) {
            solved = true;
            undoList = null;                // no more Undo
            ivUndo.setVisibility(View.GONE);
            game.state |= 2;
            playSound.Play(4);
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/miama.otf");
            textView.setTypeface(typeface);
            // Text is width/13 in landscape and width/9 in portrait. A 1080 px wide portrait
            // screen gives 120 px text.
            float textSize = wsize.x > wsize.y ? wsize.x / 13f : wsize.x / 9f;   // text size
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setText("Congratulations!");
            layoutTextView.bringToFront();
            // Roughly centres the message. With a 1080 x 1920 screen and 120 px text, the left
            // padding is 540 - 528 = 12 and the top padding is 960 - 162 = 798.
            layoutTextView.setPadding((int) (wsize.x / 2 - 4.4f * textSize), (int) (wsize.y / 2 - 1.35f * textSize), 0, 0);
            layoutTextView.setBackgroundColor(0x40000000);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutTextView.setLayoutParams(params);
          } else {
            // In test mode, a solved position gets only a short toast, with no overlay, no state
            // change and no touch lock.
            playSound.Play(3);
            if (IsSolved(puzzle, puzzleSolved)) {
              Toast.makeText(context, "Solved.", Toast.LENGTH_SHORT).show();
            }
          }
        } else {
          // Preview entries never change puzzle. They only move the drawn balls, which the next
          // preview or completion entry continues from.
          animateDataList.remove(0);
          if (animateDataList.size() > 0) animateHandler.postDelayed(this, 1);
        }
      }
      // Runs after every step, so all plate and ball views are repositioned and recoloured each
      // frame.
      UpdatePuzzle(true);
    }
  };
  
  /**
   * Requires that InitMain has run and that every ballPosition entry and puzzle value is set. With
   * mode 0 it only sets initDone, and the thumbnail path builds its own rings and balls.
   */
  protected void InitFinish() { // finish the init process
    if (mode > 0) {
      // InitRings decides which balls lie on each ring from ballPosition, so positions must be set
      // first.
      InitRings(1f); InitBalls();
      for (int i = 0; i < noOfBalls; i++) {
        ivPlate[i].setImageBitmap(bmPlate[puzzle[i]]);
        ivBall[i].setImageBitmap(bmBall[puzzle[i]]);
        platePosition[i] = new Point(ballPosition[i]);
        // Records the starting arrangement as the solved target before any saved position replaces
        // puzzle.
        puzzleSolved[i] = puzzle[i];
      }
      if (settingsData.testMode==0) {
        LoadPuzzle();
        // A restored or fresh position that is already solved is scrambled, so normal play never
        // opens on a solved board.
        if (IsSolved(puzzle, puzzleSolved)) Scramble();
      }
      UpdatePuzzle(true);
    }
    // Set even when mode is 0, which releases GetLayout and the thumbnail worker.
    initDone = true;
  }
  
  /**
   * Releases the sound player once. Later calls see null and do nothing.
   */
  public void Dispose() { // clean up
    if (playSound != null) {
      playSound.Dispose();
      playSound = null;
    }
  }
  
  // *** PRIVATE ---------------------------------------------------------------------------------------------------------------------------
  
  private long GetTime() {return SystemClock.elapsedRealtime();}
  /**
   * Interruptions are printed and otherwise ignored, so the polling loops keep waiting.
   */
  private void Sleep(long t) { try {Thread.sleep(t);} catch (Exception e) {e.printStackTrace();} }
  /**
   * Stores the current array in game together with state bit 1 when unsolved. When solved, it
   * clears the position and keeps only bit 2.
   */
  private void SavePuzzle() { // called when leaving the game
    if (game != null) {
      if (!IsSolved(puzzle, puzzleSolved)) {
        game.position = puzzle;
        game.state |= 1;
      } else {
        game.position = null;
        // The AND keeps only the solved bit. For example, a state of 3 becomes 2 and a state of 1
        // becomes 0.
        game.state &= 2;
      }
    }
  }
  private void LoadPuzzle() { // restore saved position
    if (game != null && game.position != null) {
      // A saved position is used only if its length matches this layout's ball count, so a saved
      // array that does not match is ignored.
      if (game.position.length == puzzle.length) puzzle = game.position;
    }
  }
  /**
   * Views are placed by padding inside a full-size wrapper layout rather than by layout margins.
   */
  private void AddView(ImageView iv, RelativeLayout layout, int px, int py) {
    RelativeLayout rl = new RelativeLayout(context);
    rl.setPadding(px, py, 0, 0);
    rl.addView(iv);
    layout.addView(rl);
  }
  private void Undo() { // undo last move - when button pushed
    if (undoList != null && undoList.size() != 0) {
      // Moves come in pairs, even forward and odd reverse, so XOR 1 gives the opposite move. For
      // example, 4 becomes 5 and 5 becomes 4.
      int newmove = undoList.get(undoList.size() - 1) ^ 1;
      undoList.remove(undoList.size() - 1);
      AnimateMove(newmove);
      // The button is hidden only once the list is empty, so several undos can be made in a row.
      if (undoList.size() == 0) ivUndo.setVisibility(View.GONE);           // no more Undo
    }
  }
  
  /**
   * Needs context, wsize, ringRadius, noOfBallsInTrack, trackType and noOfC set beforehand. It
   * sizes the ball arrays but does not fill them.
   */
  protected void InitMain(int nT, int variant) {
    noOfTracks = nT;
    while (mode==1 && settingsData==null) Sleep(10);       // the board's caller sets settingsData after starting this thread
    layout = new RelativeLayout(context);
    playSound = new PlaySound(context, settingsData);
    if (settingsData!=null) layout.setBackgroundColor(settingsData.bgColor);
    
    Bitmap bitmap = Bitmap.createBitmap(wsize.x, wsize.y, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setColor(Color.GRAY);
    float px, py;
    px = py = 0;
    canvas.drawRect(px, py, px + wsize.x, py + wsize.y, paint);
    new ImageView(context).setImageBitmap(bitmap);
    
    // The text layer is added before the rings and balls, so the solved handler must bring it to
    // the front later.
    textView = new TextView(context);
    textView.setTextColor(Color.WHITE);
    layoutTextView = new RelativeLayout(context);
    layoutTextView.addView(textView);
    layoutTextView.setPadding(wsize.x / 6, wsize.y / 50, 0, 0);
    layout.addView(layoutTextView);
    
    // An identity matrix shared by every ring, plate and ball view. With scale type MATRIX, each
    // bitmap draws at natural size from the view's padding offset.
    matrix = new Matrix();
    matrix.setScale(1f, 1f);
    
    if (this.mode==1) {                                     // interactive board: add buttons and touch handling
      // Buttons are a seventh of the longer screen side. A 1080 x 1920 screen gives 274 px.
      final int sizeUI = btnSize = max(wsize.x, wsize.y) / 7;
      sizeBack = new Point();
      // Each button shows its pressed image on down and its normal image on up. It acts only if
      // the up event lies inside the bitmap size stored in its size point.
      ivBack = CreateImageView(null, R.drawable.btn_back_off, sizeUI, sizeUI, 0, 0, sizeBack);
      AddView(ivBack, layout, 0, 0);
      ivBack.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View view, MotionEvent event) {
          float fx = event.getX(), fy = event.getY(); // float coordinates
          switch (event.getAction()) {                // Touch down or up?
            case MotionEvent.ACTION_DOWN:
              playSound.Play(1);
              ivBack = CreateImageView(ivBack, R.drawable.btn_back_on, sizeUI, sizeUI, 0, 0, sizeBack);
              break;
            case MotionEvent.ACTION_UP:
              ivBack = CreateImageView(ivBack, R.drawable.btn_back_off, sizeUI, sizeUI, 0, 0, sizeBack);
              // Returning false on an up outside the button cancels the action.
              if (fx < 0 || fx >= sizeBack.x || fy < 0 || fy >= sizeBack.y) return false; // off button
              textView.setText("");
              // Practice mode leaves the saved game untouched. goBack is a flag for the owner to
              // poll, and no callback is made here.
              if (settingsData.testMode==0) SavePuzzle(); // save current puzzle, if not in Practice Mode
              goBack = true;                              // signal going back
              UpdatePuzzle(false);                        // update without repositioning
              break;
          }
          return true; // consume touch event, so no click
        }
      });
      sizeUndo = new Point();
      ivUndo = CreateImageView(null, R.drawable.btn_undo_off, sizeUI, sizeUI, 0, 0, sizeUndo);
      AddView(ivUndo, layout, wsize.x - sizeUndo.x, 0);
      // Hidden until Move records the first undoable move.
      ivUndo.setVisibility(View.GONE);
      ivUndo.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View view, MotionEvent event) {
          float fx = event.getX(), fy = event.getY(); // float coordinates
          switch (event.getAction()) {                // Touch down or up?
            case MotionEvent.ACTION_DOWN:
              playSound.Play(1);
              ivUndo = CreateImageView(ivUndo, R.drawable.btn_undo_on, sizeUI, sizeUI, 0, 0, sizeUndo);
              break;
            case MotionEvent.ACTION_UP:
              ivUndo = CreateImageView(ivUndo, R.drawable.btn_undo_off, sizeUI, sizeUI, 0, 0, sizeUndo);
              if (fx < 0 || fx >= sizeUndo.x || fy < 0 || fy >= sizeUndo.y) return false; // off button
              Undo();
              break;
          }
          return true; // consume touch event, so no click
        }
      });
      // Reset and Scramble go in the bottom corners only in test mode.
      if (settingsData!=null && settingsData.testMode==1) {
        sizeReset = new Point();
        ivReset = CreateImageView(null, R.drawable.btn_reset_off, sizeUI, sizeUI, 0, 0, sizeReset);
        AddView(ivReset, layout, 0, wsize.y - sizeReset.y);
        ivReset.setOnTouchListener(new View.OnTouchListener() {
          @Override public boolean onTouch(View view, MotionEvent event) {
            float fx = event.getX(), fy = event.getY(); // float coordinates
            switch (event.getAction()) {                // Touch down or up?
              case MotionEvent.ACTION_DOWN:
                playSound.Play(1);
                ivReset = CreateImageView(ivReset, R.drawable.btn_reset_on, sizeUI, sizeUI, 0, 0, sizeReset);
                break;
              case MotionEvent.ACTION_UP:
                ivReset = CreateImageView(ivReset, R.drawable.btn_reset_off, sizeUI, sizeUI, 0, 0, sizeReset);
                if (fx < 0 || fx >= sizeReset.x || fy < 0 || fy >= sizeReset.y) return false; // off button
                textView.setText("");
                Reset();
                UpdatePuzzle(false);
                break;
            }
            return true; // consume touch event, so no click
          }
        });
        sizeScramble = new Point();
        ivScramble = CreateImageView(null, R.drawable.btn_scramble_off, sizeUI, sizeUI, 0, 0, sizeScramble);
        AddView(ivScramble, layout, wsize.x - sizeScramble.x, wsize.y - sizeScramble.y);
        ivScramble.setOnTouchListener(new View.OnTouchListener() {
          @Override public boolean onTouch(View view, MotionEvent event) {
            float fx = event.getX(), fy = event.getY(); // float coordinates
            switch (event.getAction()) {                // Touch down or up?
              case MotionEvent.ACTION_DOWN:
                playSound.Play(1);
                ivScramble = CreateImageView(ivScramble, R.drawable.btn_scramble_on, sizeUI, sizeUI, 0, 0, sizeScramble);
                break;
              case MotionEvent.ACTION_UP:
                ivScramble = CreateImageView(ivScramble, R.drawable.btn_scramble_off, sizeUI, sizeUI, 0, 0, sizeScramble);
                if (fx < 0 || fx >= sizeScramble.x || fy < 0 || fy >= sizeScramble.y) return false; // off button
                textView.setText("");
                Scramble();
                UpdatePuzzle(false);
                break;
            }
            return true; // consume touch event, so no click
          }
        });
      }
      
      layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      // Touch down is ignored while any animation is queued, so a new drag cannot start mid-move.
      // Move and up events are always forwarded.
      layout.setOnTouchListener((new View.OnTouchListener() {
        @Override public boolean onTouch(View view, MotionEvent event) {
          float fx = event.getX(), fy = event.getY();          // float coordinates
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              if (animateDataList == null || animateDataList.size() == 0) OnTouchDownHandler(fx, fy);
              break;
            case MotionEvent.ACTION_UP:
              OnTouchUpHandler(fx, fy);
              break;
            case MotionEvent.ACTION_MOVE:
              OnTouchMoveHandler(fx, fy);
              break;
          }
          return true;
        }
      }));
    }
    
    // Adjacent rings share pockets, which the base formula subtracts. The special cases adjust for
    // layouts that share more or fewer. For example, two circular rings of 10 pockets with noOfC
    // at 1 give (10 - 1) * 2 = 18 balls.
    if (trackType==0) {
      noOfBalls = (noOfBallsInTrack - 1) * noOfTracks; // set number of balls
      // correction for special cases
      if (noOfTracks==3 && noOfC==1) noOfBalls -= 2;
      if (noOfTracks==3 && noOfC<0) noOfBalls -= 1;
      if (noOfTracks==2 && noOfC==0) noOfBalls += 1;
      if (noOfTracks==2 && ringRadius.x != ringRadius.y) noOfBalls -= 2;
      if (noOfTracks==4 && noOfBallsInTrack==8 && variant==0 && noOfC<0) noOfBalls-=4;
      if (noOfTracks==4 && noOfBallsInTrack==12 && variant==1 && noOfC<0) noOfBalls-=4;
      if (noOfTracks==4 && noOfBallsInTrack==8 && variant==1) noOfBalls-=3;
      if (noOfTracks==6 && noOfBallsInTrack==6 && variant==0) noOfBalls-=6;
    } else
    if (trackType==2) {
      // trackType 2 removes two pockets per ring and splits each ring into 2 arcs, or 4 with
      // variant 1.
      noOfBalls = (noOfBallsInTrack - 2) * noOfTracks;
      subTracks = 2;
      if (variant==1) subTracks = 4;
    } else
    if (trackType==3) {
      // For trackType 3, the three-ring variants 0 and 1 override the formula with fixed counts.
      noOfBalls = (noOfBallsInTrack - noOfTracks) * noOfTracks;
      if (noOfTracks==3 && variant==1) noOfBalls = 24;
      if (noOfTracks==3 && variant==0) noOfBalls = 27;
      subTracks = 4;
    } else
    if (trackType==4) {
      noOfBalls = (noOfBallsInTrack - 1) * noOfTracks;
    } else {
      noOfBalls = (noOfBallsInTrack - 2) * noOfTracks;
    }
    
    // track rings
    double dc = 1d - cos(D2R(da = 360d / noOfBallsInTrack * subTracks));
    double ds = sin(D2R(da));
    double r = Math.min(ringRadius.x, ringRadius.y) * sqrt(dc * dc + ds * ds);
    // Balls fill 60% of the pocket spacing. With a radius of 200 and 8 pockets, the chord is 2 *
    // 200 * sin 22.5° ≈ 153, so the ball radius is about 46.
    ballRadius = r * 0.3d;
    if (noOfTracks==3 && variant==1 && trackType!=3) ballRadius  *= 0.75;
    if (trackType==3) ballRadius  *= 0.50;
    if (trackType==2 && variant==1) ballRadius  *= 0.6;
    
    // Offset of each track centre from the board centre; variant widens the angle factor from
    // 0.5*da to da. Layouts that meet at whole pockets use the full radius instead.
    double xOffset = ringRadius.x * cos(D2R(da  * (0.5+0.5 * variant)));
    // && binds tighter than ||, so each pair before the trackType checks is a separate condition.
    if (noOfTracks<=3 && noOfC==0 || noOfTracks==4 && noOfC==0 || noOfTracks==4 && noOfBallsInTrack==4 || trackType==2 ||  trackType==3 || trackType==4) xOffset = ringRadius.x;
    if (trackType==1) xOffset = 0.25 * (ringRadius.x / 1.7528);
    
    // Touch tolerance used by OnTouchDownHandler.
    maxBallRadius = ballRadius *  1.8d;
    
    // The board centre, shifted below for three-ring layouts so the ring group is centred.
    double x0 = 0.5 * wsize.x, y0 =  0.5 * wsize.y, a;
    if (noOfTracks==3 && noOfC<0 && trackType!=3) x0 -= xOffset;
    // Outside trackType 3, two centres sit at y0 and the third 2 * xOffset * sin 60° above them.
    // Moving y0 down by half that height puts the triangle's vertical midpoint at the screen
    // centre.
    if (noOfTracks==3) {
      a = D2R(60);
      if (trackType==3) {
        if (variant==1) y0 -= 0.5 * xOffset * sin(a); else
        if (variant==2) y0 += 1.5 * xOffset;
      } else y0 += xOffset * sin(a);
    }
    // Only the points set by the branches below get a value. Others stay null, so a layout must
    // match a branch.
    rotationPoint = new PointF[noOfTracks][subTracks];
    if (trackType==0) {
      if (noOfTracks==4) {
        // Four rings at the corners of a square of side 2 * xOffset.
        float x1 = (float) (x0 - xOffset), x2 = (float) (x0 + xOffset), y1 = (float) (y0 - xOffset), y2 = (float) (y0 + xOffset);
        rotationPoint[0][0] = new PointF(x1, y1);
        rotationPoint[1][0] = new PointF(x2, y1);
        rotationPoint[2][0] = new PointF(x2, y2);
        rotationPoint[3][0] = new PointF(x1, y2);
      } else
      if (noOfTracks==6) {
        a = D2R(60);
        // Six centres on a hexagon of circumradius 2 * xOffset, for example at (x0 + 2 * xOffset,
        // y0) and (x0 ± xOffset, y0 ± 2 * xOffset * sin 60°). Neighbouring rings are therefore 2 *
        // xOffset apart.
        float x1 = (float) (x0 - xOffset), x2 = (float) (x0 + xOffset), x3 = (float) (x0 + 2 * xOffset), x4 = (float) (x0 - 2 * xOffset);
        float y1 = (float) (y0 - 2 * xOffset * sin(a)), y2 = (float) (y0 + 2 * xOffset * sin(a)), y3 = (float) y0;
        rotationPoint[0][0] = new PointF(x1, y1);
        rotationPoint[1][0] = new PointF(x2, y1);
        rotationPoint[2][0] = new PointF(x3, y3);
        rotationPoint[3][0] = new PointF(x2, y2);
        rotationPoint[4][0] = new PointF(x1, y2);
        rotationPoint[5][0] = new PointF(x4, y3);
      } else {
        a = D2R(60);
        // Two rings 2 * xOffset apart side by side, plus for three rings an apex that makes an
        // equilateral triangle.
        float x1 = (float) (x0 - xOffset), x2 = (float) (x0 + xOffset), y1 = (float) y0, y2 = (float) (y0 - 2 * xOffset * sin(a));
        rotationPoint[0][0] = new PointF(x1, y1);
        rotationPoint[1][0] = new PointF(x2, y1);
        if (noOfTracks==3) rotationPoint[2][0] = new PointF((float) x0, y2);
      }
      // With elliptical rings, the first ring is centred on the board instead.
      if (ringRadius.x != ringRadius.y) {
        rotationPoint[0][0] = new PointF((float) (0.5*wsize.x), (float) (0.5*wsize.y));
      }
    } else
    if (trackType==2) {
      // Two rings, each split into four arcs. Points [0][3] and [1][3] sit at the centre of the
      // other ring.
      if (variant==1) {
        da = 45;
        a = D2R(45);
        float x1 = (float) (x0 - xOffset * sin(a)),
            x2 = (float) (x0 + xOffset * sin(a)),
            y1 = (float) (y0 - 2 * xOffset * sin(a)),
            y2 = (float) (y0 + 2 * xOffset * sin(a)),
            y3 = (float) y0,
            x3 = (float) (x0 - 3 * xOffset * sin(a));
        rotationPoint[0][0] = new PointF(x1, y1);
        rotationPoint[0][1] = new PointF(x1, y2);
        rotationPoint[0][2] = new PointF(x3, y3);
        rotationPoint[0][3] = new PointF(x2, y3);
        rotationPoint[1][0] = new PointF(x2, y2);
        rotationPoint[1][1] = new PointF(x2, y1);
        rotationPoint[1][2] = new PointF((float) (x0 + 3 * xOffset * sin(a)), y3);
        rotationPoint[1][3] = new PointF(x1, y3);
      } else
      if (variant==2) {
        // Two rings of two points each, set on the diagonals of a square of side 2 * xOffset.
        float x1 = (float) (x0 - xOffset), x2 = (float) (x0 + xOffset), y1 = (float) (y0 - xOffset), y2 = (float) (y0 + xOffset);
        rotationPoint[0][0] = new PointF(x1, y1);
        rotationPoint[0][1] = new PointF(x2, y2);
        rotationPoint[1][0] = new PointF(x1, y2);
        rotationPoint[1][1] = new PointF(x2, y1);
      }
    } else
    if (trackType==3) {
      // All trackType 3 layouts use 60 degree pockets whatever the pocket count.
      da = 60;
      double a2 = D2R(30);
      // Each two-ring variant gives each track four arc centres. The fourth point of each track
      // lies at a centre belonging to the other track.
      if (noOfTracks ==2) {
        if (variant==0) {
          float y1 = (float) (y0 - xOffset), y2 = (float) (y0 + xOffset);
          float x1 = (float) (x0 - xOffset * cos(a2)),
              x2 = (float) (x0 + xOffset * cos(a2)),
              x3 = (float) (x0 + 3 * xOffset * cos(a2)),
              y3 = (float) y0,
              x4 = (float) (x0 - 3 * xOffset * cos(a2));
          rotationPoint[0][0] = new PointF(x1, y1);
          rotationPoint[0][1] = new PointF(x1, y2);
          rotationPoint[0][2] = new PointF(x4, y3);
          rotationPoint[0][3] = new PointF(x2, y3);
          rotationPoint[1][0] = new PointF(x2, y2);
          rotationPoint[1][1] = new PointF(x2, y1);
          rotationPoint[1][2] = new PointF(x3, y3);
          rotationPoint[1][3] = new PointF(x1, y3);
        } else
        if (variant==1) {
          float x1 = (float) (x0 - 2 * xOffset),
              x2 = (float) x0,
              x3 = (float) (x0 - xOffset),
              x4 = (float) (x0 + xOffset),
              x5 = (float) (x0 + 2 * xOffset),
              y1 = (float) y0,
              y2 = (float) (y0 + 2 * xOffset * cos(a2)),
              y3 = (float) (y0 - 2 * xOffset * cos(a2));
          rotationPoint[0][0] = new PointF(x1, y1);
          rotationPoint[0][1] = new PointF(x2, y1);
          rotationPoint[0][2] = new PointF(x3, y2);
          rotationPoint[0][3] = new PointF(x3, y3);
          rotationPoint[1][0] = new PointF(x5, y1);
          rotationPoint[1][1] = new PointF(x2, y1);
          rotationPoint[1][2] = new PointF(x4, y3);
          rotationPoint[1][3] = new PointF(x4, y2);
        }
      } else {
        // 3 tracks
        if (variant==0) {
          // Three rings with four arc centres each. The last point of every track is the shared
          // board centre (x0, y0).
          float y1 = (float) y0,
              y2 = (float) (y0 + 2 * xOffset * cos(a2)),
              y3 = (float) (y0 - 2 * xOffset * cos(a2));
          float x1 = (float) (x0 - 2 * xOffset),
              x2 = (float) (x0 - xOffset),
              x3 = (float) x0,
              x4 = (float) (x0 + xOffset),
              x5 = (float) (x0 - 3 * xOffset),
              x6 = (float) (x0 + 2 * xOffset),
              x7 = (float) (x0 + 3 * xOffset);
          rotationPoint[0][0] = new PointF(x1, y1);
          rotationPoint[0][1] = new PointF(x2, y2);
          rotationPoint[0][2] = new PointF(x5, y2);
          rotationPoint[0][3] = new PointF(x3, y1);
          rotationPoint[1][0] = new PointF(x4, y2);
          rotationPoint[1][1] = new PointF(x6, y1);
          rotationPoint[1][2] = new PointF(x7, y2);
          rotationPoint[1][3] = new PointF(x3, y1);
          rotationPoint[2][0] = new PointF(x4, y3);
          rotationPoint[2][1] = new PointF(x2, y3);
          rotationPoint[2][2] = new PointF(x3, (float) (y0 - 4 * xOffset * cos(a2)));
          rotationPoint[2][3] = new PointF(x3, y1);
        } else
        if (variant==1) {
          // Like variant 0 but with half spacing horizontally and the third track offset upwards.
          float y1 = (float) y0,
              y2 = (float) (y0 + 2 * xOffset * cos(a2)),
              y3 = (float) (y0 - xOffset * cos(a2));
          float x1 = (float) (x0 - 1.5 * xOffset),
              x2 = (float) (x0 - 0.5 * xOffset),
              x3 = (float) x0,
              x4 = (float) (x0 + 0.5 * xOffset),
              x5 = (float) (x0 - 2.5 * xOffset),
              x6 = (float) (x0 + 1.5 * xOffset),
              x7 = (float) (x0 + 2.5 * xOffset);
          rotationPoint[0][0] = new PointF(x1, y1);
          rotationPoint[0][1] = new PointF(x2, y2);
          rotationPoint[0][2] = new PointF(x5, y2);
          rotationPoint[0][3] = new PointF(x4, y1);
          rotationPoint[1][0] = new PointF(x4, y2);
          rotationPoint[1][1] = new PointF(x6, y1);
          rotationPoint[1][2] = new PointF(x7, y2);
          rotationPoint[1][3] = new PointF(x2, y1);
          rotationPoint[2][0] = new PointF((float) (x0 + xOffset), y3);
          rotationPoint[2][1] = new PointF((float) (x0 - xOffset), y3);
          rotationPoint[2][2] = new PointF(x3, (float) (y0 - 3 * xOffset * cos(a2)));
          rotationPoint[2][3] = new PointF(x3, (float) (y0 + xOffset * cos(a2)));
        } else
        if (variant==2) {
          // Centres on a 30 degree lattice around (x0, y0), with the third track above the board
          // centre.
          float y1 = (float) (y0 + 2 * xOffset * sin(D2R(30))),
              y2 = (float) y0,
              y3 = (float) (y0 - 2 * xOffset * sin(D2R(30))),
              y4 = (float) (y0 - 2 * xOffset);
          float x1 = (float) (x0 - 2 * xOffset * cos(D2R(30))),
              x2 = (float) x0,
              x3 = (float) (x0 + 2 * xOffset * cos(D2R(30)));
          rotationPoint[0][0] = new PointF(x1, y2);
          rotationPoint[0][1] = new PointF(x2, y3);
          rotationPoint[0][2] = new PointF(x2, y1);
          rotationPoint[0][3] = new PointF(x1, y4);
          rotationPoint[1][0] = new PointF(x3, y2);
          rotationPoint[1][1] = new PointF(x2, y3);
          rotationPoint[1][2] = new PointF(x3, y4);
          rotationPoint[1][3] = new PointF(x2, y1);
          rotationPoint[2][0] = new PointF(x2, (float) (y0 - 2 * xOffset - 2 * xOffset * sin(D2R(30))));
          rotationPoint[2][1] = new PointF(x2, y3);
          rotationPoint[2][2] = new PointF(x1, y4);
          rotationPoint[2][3] = new PointF(x3, y4);
        }
      }
    } else
    if (trackType==4) {
      // Six rings on the same hexagon as trackType 0 with six tracks.
      a = D2R(60);
      float x1 = (float) (x0 - xOffset), y1 = (float) (y0 - 2 * xOffset * sin(a)),
          x2 = (float) (x0 + xOffset), y2 = (float) (y0),
          x3 = (float) (x0 + 2 * xOffset),
          x4 = (float) (x0 - 2 * xOffset),
          y3 = (float) (y0 + 2 * xOffset * sin(a));
      rotationPoint[0][0] = new PointF(x1, y1);
      rotationPoint[1][0] = new PointF(x2, y1);
      rotationPoint[2][0] = new PointF(x3, y2);
      rotationPoint[3][0] = new PointF(x2, y3);
      rotationPoint[4][0] = new PointF(x1, y3);
      rotationPoint[5][0] = new PointF(x4, y2);
    } else
    {
      // Fallback: two rings side by side on the horizontal centre line.
      float y = (float) y0;
      rotationPoint[0][0] = new PointF((float) (x0 - xOffset), y);
      rotationPoint[1][0] = new PointF((float) (x0 + xOffset), y);
    }
    
    // Derived after the layout branches, so the overwritten da values are the ones used for moves
    // and animation.
    ballAngleRad = D2R(da);
    
    // Sized here but left empty. The caller must set every position and colour before InitFinish.
    ballPosition = new Point[noOfBalls];
    platePosition = new Point[noOfBalls];
    puzzle = new int[noOfBalls];
    puzzleSolved = new int[noOfBalls];
  }
  
  /**
   * inScaled false decodes at the resource's pixel size. When a point is passed, it receives the
   * decoded width and height.
   */
  private Bitmap Load(int resId, boolean scaled, Point size) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inScaled = scaled;
    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
    if (size!=null) {size.x = bitmap.getWidth();size.y = bitmap.getHeight();}
    return bitmap;
  }
  
  /**
   * Reuses a passed view, so listeners and parent stay attached while the button swaps images.
   * Margins are set only if their sum is positive.
   */
  private ImageView CreateImageView(ImageView iv, int resId, int width, int height, int margins, int margins2, Point size) {
    if (iv == null) iv = new ImageView(context);
    iv.setImageBitmap(Load(resId, false, size));
    Bitmap bitmap = (new ImageLoader(context)).Load(resId, width, height, size);
    iv.setImageBitmap(bitmap);
    if (margins2 + margins > 0) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
      params.setMargins(margins, margins2, margins, margins2);
      iv.setLayoutParams(params);
    }
    return iv;
  }
  
  // rotate a bitmap by 90 degrees
  protected Bitmap Rotate(Bitmap bitmap) {
    // postRotate(90) with filtering returns a new bitmap whose width and height are swapped.
    Matrix matrix = new Matrix();
    matrix.postRotate(90);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }
  private void ReplaceColor(Bitmap bitmap, int color1, int color2) {
    int[] rgb = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(rgb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    int i = 0;
    for (int y=0; y<bitmap.getHeight(); y++ ) {
      for (int x=0; x<bitmap.getWidth(); x++ ) {
        if (rgb[i] == color1) rgb[i] = color2;
        i++;
      }
    }
    bitmap.setPixels(rgb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
  }
  
  // get ball with minimum angle
  private RingNode Get(List<RingNode> list) {
    // 1000 exceeds any atan2 result, so the first node always wins the first comparison. Repeated
    // calls remove nodes in ascending angle order and return null once the list is empty.
    double minAngle = 1000;
    int iMin = -1;
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).angle < minAngle) {
        minAngle = list.get(i).angle;
        iMin = i;
      }
    }
    RingNode node = null;
    if (iMin >= 0) {node = list.get(iMin);list.remove(iMin);}
    return node;
  }
  
  // draw a ring arc (may be separate colours)
  private void DrawArc(RingNode n1, RingNode n2, int w, int h, int oStroke, int oFill, Canvas c1, Canvas c2, Paint p1, Paint p2) {
    // Draws the ring from n1's angle to n2's. The sweep is wrapped into 0 to 360 for the closing
    // arc from the last node back to the first.
    if (n1 == null || n2 == null) return;
    float angle1 = (float) R2D(n1.angle);
    float sweep = (float) R2D(n2.angle -n1.angle);
    if (sweep < 0) sweep += 360;
    // Arcs longer than 1.1 * da join pockets that are not neighbours and are not drawn. With 45
    // degree pockets the limit is 49.5 degrees.
    if (sweep > da  * 1.1) return;
    int color1 = colorTable[puzzle[n1.ball]];
    int color2 = colorTable[puzzle[n2.ball]];
    // The outline goes to c1 and the coloured fill to c2. The outline is skipped when both offsets
    // are equal.
    if (color1 == color2) {
      // single coloured arc
      if (trackType==3 && noOfBalls==16) {
        if (puzzle[n1.ball] ==1 && n2.track==1) return;
        if (puzzle[n1.ball] ==2 && n2.track==0) return;
      }
      // Each oval is offset by half the stroke so the stroke fits inside the bitmap, which is 2 *
      // radius plus the stroke width plus 2.5 px.
      if (oStroke != oFill) c1.drawArc(new RectF(oStroke, oStroke, w + oStroke, h + oStroke), angle1, sweep, false, p1);
      p2.setColor(color1);
      c2.drawArc(new RectF(oFill, oFill, w + oFill, h + oFill), angle1, sweep, false, p2);
    } else {
      // No arc is drawn between two different colour indices in the range 1 to 3.
      if (puzzle[n1.ball] > 0 && puzzle[n1.ball] < 4 && puzzle[n2.ball] > 0 && puzzle[n2.ball] < 4) return;
      if (trackType==3 && n1.subtrack==0) {
        if (noOfBalls!=16 && noOfBalls<24) return;
      }
      if (oStroke != oFill) c1.drawArc(new RectF(oStroke, oStroke, w + oStroke, h + oStroke), angle1, sweep, false, p1);
      // two coloured arc with a colour gradient in the middle
      p2.setColor(color1);
      RectF oval = new RectF(oFill, oFill, w + oFill, h + oFill);
      // The arc is 40% solid color1, then 80 short blends, then 40% solid color2. Each blend arc
      // starts one step behind, spans three steps and advances one step, where a step is 0.25% of
      // the sweep. 80 * 0.25% = 20%, so the parts add up to the full sweep.
      float part = 0.40f * sweep;
      c2.drawArc(oval, angle1, part, false, p2);
      float angle2 = angle1 + part;
      float step = sweep * 0.0025f;
      for (int i=0; i<80; i++) {
        double mf = i / 79d;
        p2.setColor(mf < 0 ? color1 : mf > 1 ? color2 : GetColor(color1, color2, mf));
        c2.drawArc(new RectF(oFill, oFill, w + oFill, h + oFill), angle2 - step, 3 * step, false, p2);
        angle2 += step;
      }
      p2.setColor(color2);
      c2.drawArc(new RectF(oFill, oFill, w + oFill, h + oFill), angle2, part, false, p2);
    }
  }
  
  /**
   * Finds the balls lying on each ring and draws one outline bitmap and one fill bitmap per ring.
   * The fills are added above the outlines in the layout. scale enlarges only the arc oval, not
   * the bitmap size.
   */
  private void InitRings(float scale) {
    float px, py, d2, l, ttol;
    int w, h, o, o2;
    
    w = (int) (2 * ringRadius.x * scale);
    h = (int) (2 * ringRadius.y * scale);
    
    Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    p1.setStyle(Paint.Style.STROKE);
    // Strokes are thicker in mode 0. A 1080 px wide screen gives an offset of 22, a 44 px outline
    // and a 28 px fill, against 16, 32 and 16 on the board.
    o = (mode==0 ? wsize.x / 48 : wsize.x / 64);       // stroke offset
    float strokeWidth = o * 2;
    p1.setStrokeWidth(strokeWidth);
    p1.setColor(0xFF776B55);
    Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    p2.setStyle(Paint.Style.STROKE);
    o2 = (mode==0 ? (o * 2) / 3 : o / 2);              // fill offset
    float fillWidth = o2 * 2;
    p2.setStrokeWidth(fillWidth);
    
    bmRing1 = new Bitmap[noOfTracks][subTracks];
    bmRing2 = new Bitmap[noOfTracks][subTracks];
    List<RingNode> nodeList;
    RingNode startNode, previousNode, node;
    // A ball is on the ring if its squared distance from the centre is within 20% of r². For r =
    // 200, that accepts distances from about 179 to 219. Only the x radius is used.
    l = ringRadius.x * ringRadius.x; ttol = l * 0.2f;                // squared ring radius and tolerance
    for (int i = 0; i < noOfTracks; i++)
      for (int j = 0; j < subTracks; j++) {
        nodeList = new ArrayList<>();
        for (int ball = 0; ball < noOfBalls; ball++) {
          px = ballPosition[ball].x - rotationPoint[i][j].x;
          py = ballPosition[ball].y - rotationPoint[i][j].y;
          d2 = px * px + py * py;
          if (abs(d2 - l) < ttol) {
            node = new RingNode();
            node.ball = ball;
            node.angle = atan2(py, px);
            node.track = i;
            node.subtrack = j;
            nodeList.add(node);
          }
        }
        // create bitmap for ring
        bmRing1[i][j] = Bitmap.createBitmap((int) (2 * ringRadius.x + strokeWidth + 2.5), (int) (2 * ringRadius.y + strokeWidth + 2.5), Bitmap.Config.ARGB_8888);
        bmRing2[i][j] = Bitmap.createBitmap((int) (2 * ringRadius.x + fillWidth + 2.5), (int) (2 * ringRadius.y + fillWidth + 2.5), Bitmap.Config.ARGB_8888);
        // Nodes come out in angle order, and each arc joins consecutive balls, so the walk ends
        // with the arc back to the first node.
        if (nodeList.size() > 0) {                      // draw ring arcs
          startNode = Get(nodeList);
          Canvas c1 = new Canvas(bmRing1[i][j]);
          Canvas c2 = new Canvas(bmRing2[i][j]);
          previousNode = startNode;
          while (nodeList.size() > 0) {
            node = Get(nodeList);
            DrawArc(previousNode, node, w, h, o, o2, c1, c2, p1, p2);
            previousNode = node;
          }
          DrawArc(previousNode, startNode, w, h, o, o2, c1, c2, p1, p2);
        }
      }
    // place images of rings on board
    ImageView[][] ringImage1 = new ImageView[noOfTracks][subTracks];
    ImageView[][] ringImage2 = new ImageView[noOfTracks][subTracks];
    int w2, h2;
    // All ring bitmaps have the same size, so the first one's half size centres every image on its
    // rotation point.
    w2 = bmRing1[0][0].getWidth() / 2;
    h2 = bmRing1[0][0].getHeight() / 2;
    for (int i = 0; i < noOfTracks; i++)
      for (int j = 0; j < subTracks; j++) {
        ringImage1[i][j] = new ImageView(context);
        ringImage1[i][j].setPadding((int) rotationPoint[i][j].x - w2, (int) rotationPoint[i][j].y - h2, 0, 0);
        ringImage1[i][j].setImageBitmap(bmRing1[i][j]);
        ringImage1[i][j].setImageMatrix(matrix);
        ringImage1[i][j].setScaleType(ImageView.ScaleType.MATRIX);
        layout.addView(ringImage1[i][j]);
      }
    // Fill rings are added after all outlines so they are drawn on top.
    w2 = bmRing2[0][0].getWidth() / 2;
    h2 = bmRing2[0][0].getHeight() / 2;
    for (int i = 0; i < noOfTracks; i++)
      for (int j = 0; j < subTracks; j++) {
        ringImage2[i][j] = new ImageView(context);
        ringImage2[i][j].setPadding((int) rotationPoint[i][j].x -w2, (int) rotationPoint[i][j].y -h2, 0, 0);
        ringImage2[i][j].setImageBitmap(bmRing2[i][j]);
        ringImage2[i][j].setImageMatrix(matrix);
        ringImage2[i][j].setScaleType(ImageView.ScaleType.MATRIX);
        layout.addView(ringImage2[i][j]);
      }
  }
  
  /**
   * Scales the vector to unit length in place. A zero vector divides by zero and gives NaN
   * components.
   */
  private void Normalize(Vector3 v3) {
    double l = 1d / sqrt(v3.x *  v3.x + v3.y *  v3.y + v3.z *  v3.z);
    v3.x *= l;
    v3.y *= l;
    v3.z *= l;
  }
  
  private double Dot(Vector3 v1, Vector3 v2) { return (v1.x * v2.x + v1.y * v2.y + v1.z * v2.z); }
  
  /**
   * Returns a new vector and leaves both inputs unchanged.
   */
  private Vector3 Sum(Vector3 v1, Vector3 v2) { return (new Vector3((v1.x + v2.x), (v1.y + v2.y), (v1.z + v2.z))); }
  
  /**
   * Builds ball and plate bitmaps for colour indices 0 to 6 and adds one plate view and one ball
   * view per ball. Plates are added first so balls draw above them.
   */
  @SuppressWarnings("ConstantConditions")
  private void InitBalls() { // Create balls
    bmBall = new Bitmap[7];
    bmPlate = new Bitmap[7];
    // The extra 1.5 makes the cast round the diameter up.
    int ballDim = (int) (2d *  ballRadius + 1.5d);     // ball size is width and height
    Vector3 lightVector = new Vector3(-1, -0.5, 0.5), viewerVector = new Vector3(0, 0, 1), halfwayVector;
    Normalize(lightVector);
    Normalize(viewerVector);
    halfwayVector=Sum(lightVector, viewerVector);
    Normalize(halfwayVector);
    int  d;
    int[] intBuffer;
    
    // The & 0xFE clears the lowest bit, so buttonDim is even. For a 92 px ball, 23 becomes 22 and
    // the plate is 114 px.
    int  buttonDim = (ballDim / 4) & 0xFE;
    d = ballDim + buttonDim;                                 // plate size
    intBuffer = new int[d * d];
    
    int arcWidth = buttonDim / 6;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    
    // With 2 or 4 rings, colour index 0 is skipped. Plates are then loaded only for 1, 2 and 4, so
    // bmPlate stays null for the rest.
    int bz = (noOfTracks==2 || noOfTracks==4 ? 1 : 0);
    
    // The ball bitmaps are filled by the CreateBalls helper, which is started here and polled
    // through its done flag before the ball views are added.
    CreateBalls ballCreator = new CreateBalls(context, bmBall, ballDim, bz, ballRadius, true);
    ballCreator.Start();
    
    long t0 = GetTime();
    
    ImageLoader imageLoader = new ImageLoader(context);
    for (int i = bz; i < 7; i++) {
      if ( !(bz==1 && (i==0 || i==3 || i>4))) bmPlate[i] = imageLoader.Load(resIdHull_640[i], d, d, null);
    }
    
    ivPlate = new ImageView[noOfBalls];
    ivBall = new ImageView[noOfBalls];
    for (int i = 0; i < noOfBalls; i++) {
      ivPlate[i] = new ImageView(context);
      ivPlate[i].setImageMatrix(matrix);
      ivPlate[i].setScaleType(ImageView.ScaleType.MATRIX);
      ivBall[i] = new ImageView(context);
      ivBall[i].setImageMatrix(matrix);
      ivBall[i].setScaleType(ImageView.ScaleType.MATRIX);
      layout.addView(ivPlate[i]);
    }
    
    while (!ballCreator.done) Sleep(10);
    for (int i = 0; i < noOfBalls; i++) layout.addView(ivBall[i]);
  }
  
  /**
   * One drawable per colour index, matching colorTable.
   */
  private final int[] resIdHull_640 = {
      R.drawable.hull0_640,
      R.drawable.hull1_640,
      R.drawable.hull2_640,
      R.drawable.hull3_640,
      R.drawable.hull4_640,
      R.drawable.hull5_640,
      R.drawable.hull6_640,
  };
  
  /**
   * A plain mutable triple. Normalize changes it in place, and Sum returns a new instance.
   */
  private class Vector3 {
    double x, y, z;
    Vector3(double x, double y, double z) {
      this.x = x;
      this.y = y;
      this.z = z;
    }
  }
  
  /**
   * With redraw true, each view is moved so its bitmap is centred on its point. Colour index 1's
   * sizes are used for every ball, so every colour's bitmaps must match its size. Ball images are
   * always reset from puzzle.
   */
  private void UpdatePuzzle(boolean redraw) { // display rings and balls
    int x, y;
    for (int i = 0; i < noOfBalls; i++) {
      if (redraw) {
        x = platePosition[i].x - bmPlate[1].getWidth() / 2;
        y = platePosition[i].y - bmPlate[1].getHeight() / 2;
        ivPlate[i].setPadding(x, y, 0, 0);
        x = ballPosition[i].x - bmBall[1].getWidth() / 2;
        y = ballPosition[i].y - bmBall[1].getHeight() / 2;
        ivBall[i].setPadding(x, y, 0, 0);
      }
      ivBall[i].setImageBitmap(bmBall[puzzle[i]]);
    }
  }
  
  /**
   * The first undoable move in an empty list reveals the Undo button.
   */
  private void Move(int move, boolean undoable) { // record move and update board
    Move(puzzle, move);
    if (undoable) {                   // add move to Undo list
      if (undoList == null) undoList = new ArrayList<>();
      undoList.add(move);
      if (undoList.size() == 1) ivUndo.setVisibility(View.VISIBLE);
    }
    UpdatePuzzle(true);
  }
  
  /**
   * Searches exact solution lengths 0 to ml and returns true only if none succeeds. For ml = 3
   * that is four searches of growing depth.
   */
  private boolean TestScramblePosition(int ml) { // check that scrambled puzzle is not solvable within ml moves
    for (int i = 0; i <= ml; i++) {
      if (FindSolution(i)) return false;
    }
    return true;
  }
  /**
   * There is no cap on retries. Every rejected position is randomized again from its current
   * state.
   */
  private void Scramble() { // scramble puzzle avoiding positions which can be solved in 3 moves or fewer
    Randomize();
    while (!TestScramblePosition(3)) Randomize();
  }
  private void Randomize() { // scramble puzzle
    Randomize(puzzle);
    UpdatePuzzle(true);
  }
  /**
   * The clone keeps later moves from changing puzzleSolved through a shared array.
   */
  private void Reset() { // reset puzzle
    puzzle = puzzleSolved.clone();
    undoList = null; // no more Undo
    ivUndo.setVisibility(View.GONE);
    UpdatePuzzle(true);
  }
  
  /**
   * mi is in degrees. Around a centre of (540, 960) with radius 200, mi = 90 gives (540, 1160),
   * since screen y grows downward.
   */
  protected void SetBallPosition(int id, int i, int j, double mi) { // set position for ball id, track i,j at angle mi
    int x = (int) floor(rotationPoint[i][j].x + ringRadius.x * cos(D2R(mi)) + 0.5d);
    int y = (int) floor(rotationPoint[i][j].y + ringRadius.y * sin(D2R(mi)) + 0.5d);
    ballPosition[id] = new Point(x, y);
  }
  
  /**
   * Each shorter overload passes null for the missing tables.
   */
  protected void SetMoveTables(int[] mTB, int[] mBT) {
    SetMoveTables(mTB, mBT, null, null, null, null);
  }
  protected void SetMoveTables(int[] mTB, int[] mBT, int[] mCC) {
    SetMoveTables(mTB, mBT, mCC, null, null, null);
  }
  protected void SetMoveTables(int[] mTB, int[] mBT, int[] mCC, int[] mCC2) {
    SetMoveTables(mTB, mBT, mCC, mCC2, null, null);
  }
  // set move tables; a null table is not used
  protected void SetMoveTables(int[] mTB, int[] mBT, int[] mCC, int[] mCC2, int[] mHT, int[] mSC) {
    // Arrays are cloned, so later changes to the caller's arrays do not reach the tables. Every
    // non-null table adds a forward and a reverse move.
    noOfMoves = 0;
    if (mTB != null) { // moves 0 and 1
      m01 = mTB.clone();
      noOfMoves += 2;                 // forward and reverse move
    }
    if (mBT != null) { // moves 2 and 3
      m23 = mBT.clone();
      noOfMoves += 2;
    }
    if (mCC != null) { // moves 4 and 5
      m45 = mCC.clone();
      noOfMoves += 2;
    }
    if (mCC2 != null) { // moves 6 and 7
      m67 = mCC2.clone();
      noOfMoves += 2;
    }
    if (mHT != null) { // moves 8 and 9
      m89 = mHT.clone();
      noOfMoves += 2;
    }
    if (mSC != null) { // moves 10 and 11
      mAB = mSC.clone();
      noOfMoves += 2;
    }
  }
  
// moves ------------------------------------------------------------------------------------------------------------------------
  
  // apply move pos to position m
  private void Move(int[] m, int pos) // move forward or backward
  {
    // Only the table paired with pos changes m. An unknown pos leaves m unchanged.
    if (m01 != null) {
      if (pos == 0) ForwardMove(m01, m);
      if (pos == 1) ReverseMove(m01, m);
    }
    if (m23 != null) {
      if (pos == 2) ForwardMove(m23, m);
      if (pos == 3) ReverseMove(m23, m);
    }
    if (m23 != null) {
      if (pos == 4) ForwardMove(m45, m);
      if (pos == 5) ReverseMove(m45, m);
    }
    if (m67 != null) {
      if (pos == 6) ForwardMove(m67, m);
      if (pos == 7) ReverseMove(m67, m);
    }
    if (m89 != null) {
      if (pos == 8) ForwardMove(m89, m);
      if (pos == 9) ReverseMove(m89, m);
    }
    if (mAB != null) {
      if (pos == 10) ForwardMove(mAB, m);
      if (pos == 11) ReverseMove(mAB, m);
    }
  }

  // apply 'clock move' to m - forward or backward
  private void ForwardMove(int[] clock, int[] m) {
    // Shifts colours one pocket along the table, and the last pocket's colour wraps to the first.
    // For table {3, 7, 9} with colours A, B, C, the result is C, A, B. The last value is saved
    // first, and the loop runs backward so no source is overwritten before it is read.
    int j = m[clock[clock.length - 1]];
    for (int i = clock.length - 1; i > 0; i--)
      m[clock[i]] = m[clock[i - 1]];
    m[clock[0]] = j;
  }

  private void ReverseMove(int[] clock, int[] m) {
    // The inverse of ForwardMove. For table {3, 7, 9} with colours A, B, C, the result is B, C, A.
    int j = m[clock[0]];
    for (int i = 0; i < clock.length - 1; i++)
      m[clock[i]] = m[clock[i + 1]];
    m[clock[clock.length - 1]] = j;
  }
  
  // apply 'clock move' to m - forward or backward - m copied with move to newM
  private void ForwardMove(int[] clock, int[] m, int[] newM) {
    // Reads from m and writes to newM, so loop order does not matter and m stays unchanged. The
    // two arrays must be distinct and of equal length.
    System.arraycopy(m, 0, newM, 0, m.length);
    for (int i = clock.length - 1; i > 0; i--)
      newM[clock[i]] = m[clock[i - 1]];
    newM[clock[0]] = m[clock[clock.length - 1]];
  }
  
  private void ReverseMove(int[] clock, int[] m, int[] newM) {
    // Copying form of the reverse shift, with the same rule that m and newM must be distinct.
    System.arraycopy(m, 0, newM, 0, m.length);
    for (int i = 0; i < clock.length - 1; i++)
      newM[clock[i]] = m[clock[i + 1]];
    newM[clock[clock.length - 1]] = m[clock[0]];
  }
  
  // randomize puzzle
  private void Randomize(int[] m) {
    // Makes 1000 uniformly chosen moves. nextInt throws IllegalArgumentException if noOfMoves is
    // 0, so at least one table must be set.
    Random rand = new Random();
    for (int i = 0; i < 1000; i++) {
      int p = rand.nextInt(noOfMoves); // get random move
      Move(m, p);
    }
  }
  
  // return true if ball in move list for balli
  private boolean IsIn(int[] m, int balli) {
    // A null table or an index of -1 gives false. The loop stops at the first match.
    boolean match = false;
    if (m != null) for (int i = 0; i < m.length && !match; i++) if (balli == m[i]) match = true;
    return match;
  }
  
  // return true if balli is next to ballj in move list
  private boolean IsNextTo(int[] m, int balli, int ballj) {
    // Treats the table as a ring, so the last and first entries are neighbours. In {3, 7, 9}, 9
    // and 3 are next to each other, in either order.
    boolean nextTo = false;
    if (m != null) {
      for (int i = 0; i < m.length && !nextTo; i++) {
        int i1 = i + 1;
        if (i1 == m.length) i1 = 0;
        if (balli == m[i] && ballj == m[i1]) nextTo = true;
        if (ballj == m[i] && balli == m[i1]) nextTo = true;
      }
    }
    return nextTo;
  }
  
  /**
   * Used by Undo to play a full one-pocket move. The table and rotation points are chosen by pos /
   * 2, and the angle is ±ballAngleRad by parity. It reuses the existing selectedMove, so a touch
   * must have created one first. Positions of 12 or more are ignored.
   */
  private void AnimateMove(int pos) { // set up animation for move pos
    if (pos < 2) {
      selectedMove.moveTable = m01;
      selectedMove.rotationPoint[0] = rotationPoint[0][0];
      if (subTracks==2) {
        // The two tracks share their arc centres. For track 0, entries 2 and 3 are track 1's
        // points, which turn the opposite way in the animation.
        selectedMove.rotationPoint[1] = rotationPoint[0][1];
        selectedMove.rotationPoint[2] = rotationPoint[1][0];
        selectedMove.rotationPoint[3] = rotationPoint[1][1];
        selectedMove.rotationIndex = -1;
      } else
      if (subTracks==4) {
        selectedMove.rotationPoint[1] = rotationPoint[0][1];
        selectedMove.rotationPoint[2] = rotationPoint[0][2];
        selectedMove.rotationPoint[3] = rotationPoint[0][3];
        selectedMove.rotationIndex = -1;
      }
    } else
    if (pos < 4) {
      selectedMove.moveTable = m23;
      selectedMove.rotationPoint[0] = rotationPoint[1][0];
      if (subTracks==2) {
        selectedMove.rotationPoint[1] = rotationPoint[1][1];
        selectedMove.rotationPoint[2] = rotationPoint[0][1];
        selectedMove.rotationPoint[3] = rotationPoint[0][0];
        selectedMove.rotationIndex = -1;
      } else
      if (subTracks==4) {
        selectedMove.rotationPoint[1] = rotationPoint[1][1];
        selectedMove.rotationPoint[2] = rotationPoint[1][2];
        selectedMove.rotationPoint[3] = rotationPoint[1][3];
        selectedMove.rotationIndex = -1;
      }
    } else
    if (pos < 6) {
      selectedMove.moveTable = m45;
      selectedMove.rotationPoint[0] = rotationPoint[2][0];
      if (subTracks==4) {
        selectedMove.rotationPoint[1] = rotationPoint[2][1];
        selectedMove.rotationPoint[2] = rotationPoint[2][2];
        selectedMove.rotationPoint[3] = rotationPoint[2][3];
        selectedMove.rotationIndex = -1;
      }
    } else
    if (pos < 8) {
      selectedMove.moveTable = m67;
      selectedMove.rotationPoint[0] = rotationPoint[3][0];
    } else
    if (pos < 10) {
      selectedMove.moveTable = m89;
      selectedMove.rotationPoint[0] = rotationPoint[4][0];
    } else
    if (pos < 12) {
      selectedMove.moveTable = mAB;
      selectedMove.rotationPoint[0] = rotationPoint[5][0];
    } else
      return;
    selectedMove.move = pos;
    // false keeps the undo replay from adding itself to the undo list.
    selectedMove.undoable = false;
    if ((pos & 1) == 0) selectedMove.angle = ballAngleRad; else selectedMove.angle = -ballAngleRad;
    AnimateMove(selectedMove.moveTable, selectedMove.rotationPoint, selectedMove.angle, false, true);
  }
  
  /**
   * Queues one animation entry and starts the runnable only if the queue was empty. Otherwise the
   * running entry chains to it.
   */
  private void AnimateMove(int[] moveTable, PointF[] rotation, double angle, boolean fastMode, boolean finaliseMove) {
    AnimateData data = new AnimateData();
    data.moveTable = moveTable;
    data.rotationPoints = new PointF[rotation.length ];
    // The points are copied so later edits to selectedMove's array do not move a queued animation.
    for (int i = 0; i < rotation.length; i++) data.rotationPoints[i] = new PointF(rotation[i].x, rotation[i].y);
    data.fast = fastMode;
    data.doMove = finaliseMove;
    // The pending move is handed over and cleared here. OnTouchMoveHandler sets it again after
    // each preview.
    data.move = selectedMove.move;
    selectedMove.move = -1;
    if (angle > PI) angle = angle - 2d *  PI; // reduce angle to (-PI,PI)
    if (angle < -PI) angle = angle + 2d *  PI;
    // The angle is wrapped to within ±π and then limited to one pocket spacing.
    data.ballAngleRad = ballAngleRad;               // make sure angle is not over ball angle
    if (angle > data.ballAngleRad) angle = data.ballAngleRad;
    if (angle < -data.ballAngleRad) angle = -data.ballAngleRad;
    data.stepAngle = angle;
    data.nstep = 1;
    // Angles up to 0.1 rad run in one step. Larger ones use 0.05 rad steps, so 45 degrees (0.785
    // rad) gives 15 steps of about 0.052 rad.
    if (abs(data.stepAngle) > 0.1d) {           // get number of steps and calculate increment
      data.nstep = (int) (abs(data.stepAngle) / 0.05d);
      data.stepAngle /= data.nstep;
    }
    data.step = 0;
    if (animateDataList == null) animateDataList = new ArrayList<>();
    animateDataList.add(data);
    if (animateDataList.size() == 1) animateHandler.postDelayed(animateRunnable, 1);      // animate first move
  }
  
  /**
   * Per-drag state, from touch down until release or auto-completion.
   */
  private static class SelectedMove {
    /**
     * startMove fixes the move pair after the first drag event, so the drag cannot switch tables
     * midway. rotationIndex -1 means the arc centre is chosen by touch position.
     */
    private int ballIndex=-1, startMove=-1, rotationIndex=-1, move=-1;
    private int[] moveTable=null;
    private final PointF[] rotationPoint;
    private Point dpBall;   // offset of touch position from ball centre
    private PointF tPos0, tPos1;   // touch position at time 0 (down) and at current time
    private double angle=-1;
    private boolean undoable;
    
    private SelectedMove(int n) {rotationPoint = new PointF[n];}
  }
  
  /**
   * Selects the ball nearest the touch by its current position. The selection holds only if the
   * ball is in some move table and within maxBallRadius. Otherwise the previous selectedMove
   * stays, and move and up events then ignore it when its ballIndex is -1.
   */
  private void OnTouchDownHandler(float fx, float fy) {// touch position down on board
    if (solved) return;
    int select = -1;
    Point position = new Point(0, 0);
    float dmin = 0;
    for (int i = 0; i < noOfBalls; i++) {       // get ball nearest to touch position
      float dx = fx - ballPosition[i].x;
      float dy = fy - ballPosition[i].y;
      float d = (float) sqrt(dx * dx + dy * dy);
      // i == 0 seeds the minimum, so some ball is always a candidate.
      if (i == 0 || d < dmin) {
        position = new Point((int) dx, (int) dy);
        select = i;
        dmin = d;
      }
    }
    // if a ball is selected, keep some values
    int nMoves = (IsIn(m01, select) ? 1 : 0) + (IsIn(m23, select) ? 1 : 0) + (IsIn(m45, select) ? 1 : 0)
        + (IsIn(m67, select) ? 1 : 0) + (IsIn(m89, select) ? 1 : 0) + (IsIn(mAB, select) ? 1 : 0);
    if (nMoves > 0 && dmin <= maxBallRadius) {
      // 1 arc centre for single rings and 4 otherwise, since both 2 * 2 and 4 * 4 are capped at 4.
      int n = subTracks*subTracks;
      if (n>4) n=4;
      selectedMove = new SelectedMove(n);
      selectedMove.ballIndex = select;
      selectedMove.dpBall = position;
      selectedMove.tPos0 = new PointF(fx, fy);
      selectedMove.tPos1 = new PointF(fx, fy);
      selectedMove.angle = 0;
      selectedMove.undoable = true;
      for (int i = 0; i < selectedMove.rotationPoint.length; i++) selectedMove.rotationPoint[i] = new PointF(0, 0);
    }
  }
  
  /**
   * Any non-zero drag is completed in its direction rather than undone. With a 0.785 rad spacing
   * and a 0.2 rad drag, it animates the remaining 0.585 rad and applies the move.
   */
  private void OnTouchUpHandler(float x, float y) { // touch position up: finish move
    if (selectedMove == null || selectedMove.ballIndex < 0) return;
    if (selectedMove.move>=0) {
      if (selectedMove.angle>0) // animate from current position to completed move ball spacing interval
        AnimateMove(selectedMove.moveTable, selectedMove.rotationPoint, ballAngleRad-selectedMove.angle, false, true);
      if (selectedMove.angle<0)
        AnimateMove(selectedMove.moveTable, selectedMove.rotationPoint, -ballAngleRad-selectedMove.angle, false, true);
    }
    // Ends the drag, so further move events are ignored until the next touch down.
    selectedMove.ballIndex = -1;
    selectedMove.moveTable = null;
  }
  
  /**
   * Previews the ring turning under the finger and completes the move once the drag passes half a
   * pocket.
   */
  private void OnTouchMoveHandler(float fx, float fy) {  // touch position moved: drag move in given direction
    if (selectedMove == null || selectedMove.ballIndex < 0) return;
    // get the neighbouring ball nearest to the dragged position
    double dx, dy, tol, ta, ta0, ta1;
    int ri, moveNo;
    
    // Finds the ring neighbour of the selected ball closest to where the ball would now be, which
    // is the finger minus the offset at touch down.
    int matchedBallIndex = -1;
    float mind=1000;
    for (int i=0; i<noOfBalls; i++) {
      boolean t01 = IsNextTo(m01, selectedMove.ballIndex, i);
      boolean t23 = IsNextTo(m23, selectedMove.ballIndex, i);
      boolean t45 = IsNextTo(m45, selectedMove.ballIndex, i);
      boolean t67 = IsNextTo(m67, selectedMove.ballIndex, i);
      boolean t89 = IsNextTo(m89, selectedMove.ballIndex, i);
      boolean tAB = IsNextTo(mAB, selectedMove.ballIndex, i);
      if (t01 || t23 || t45 || t67 || t89 || tAB) {
        dx = (fx - selectedMove.dpBall.x) - ballPosition[i].x;
        dy = (fy - selectedMove.dpBall.y) - ballPosition[i].y;
        tol = (float) sqrt(dx * dx + dy * dy);
        if (tol < mind) {
          mind = (float) tol;
          matchedBallIndex = i;
        }
      }
    }
    boolean t01 = IsNextTo(m01, selectedMove.ballIndex, matchedBallIndex);
    boolean t23 = IsNextTo(m23, selectedMove.ballIndex, matchedBallIndex);
    boolean t45 = IsNextTo(m45, selectedMove.ballIndex, matchedBallIndex);
    boolean t67 = IsNextTo(m67, selectedMove.ballIndex, matchedBallIndex);
    boolean t89 = IsNextTo(m89, selectedMove.ballIndex, matchedBallIndex);
    boolean tAB = IsNextTo(mAB, selectedMove.ballIndex, matchedBallIndex);
    
    // set up the move
    moveNo = selectedMove.startMove;
    // Done once per drag. If the neighbour sits on several tables, the first in the order m01 to
    // mAB wins. With no neighbour, all flags are false and the drag has no effect.
    if (moveNo < 0) {
      // get move and rotation point
      selectedMove.rotationIndex = 0;
      // The m45 branch keeps this preset value, since it does not assign moveNo itself.
      moveNo = 4;
      if (t01) {
        selectedMove.moveTable = m01;
        selectedMove.rotationPoint[0] = rotationPoint[0][0];
        if (subTracks==2) {
          selectedMove.rotationPoint[1] = rotationPoint[0][1];
          selectedMove.rotationPoint[2] = rotationPoint[1][0];
          selectedMove.rotationPoint[3] = rotationPoint[1][1];
          selectedMove.rotationIndex = -1;
        }
        if (subTracks==4) {
          selectedMove.rotationPoint[1] = rotationPoint[0][1];
          selectedMove.rotationPoint[2] = rotationPoint[0][2];
          selectedMove.rotationPoint[3] = rotationPoint[0][3];
          selectedMove.rotationIndex = -1;
        }
        moveNo = 0;
      } else
      if (t23) {
        selectedMove.moveTable = m23;
        selectedMove.rotationPoint[0] = rotationPoint[1][0];
        if (subTracks==2) {
          selectedMove.rotationPoint[1] = rotationPoint[1][1];
          selectedMove.rotationPoint[2] = rotationPoint[0][1];
          selectedMove.rotationPoint[3] = rotationPoint[0][0];
          selectedMove.rotationIndex = -1;
        } else
        if (subTracks==4) {
          selectedMove.rotationPoint[1] = rotationPoint[1][1];
          selectedMove.rotationPoint[2] = rotationPoint[1][2];
          selectedMove.rotationPoint[3] = rotationPoint[1][3];
          selectedMove.rotationIndex = -1;
        }
        moveNo = 2;
      } else
      if (t45) {
        selectedMove.moveTable = m45;
        selectedMove.rotationPoint[0] = rotationPoint[2][0];
        if (subTracks==4) {
          selectedMove.rotationPoint[1] = rotationPoint[2][1];
          selectedMove.rotationPoint[2] = rotationPoint[2][2];
          selectedMove.rotationPoint[3] = rotationPoint[2][3];
          selectedMove.rotationIndex = -1;
        }
      } else
      if (t67) {
        selectedMove.moveTable = m67;
        selectedMove.rotationPoint[0] = rotationPoint[3][0];
        moveNo = 6;
      } else
      if (t89) {
        selectedMove.moveTable = m89;
        selectedMove.rotationPoint[0] = rotationPoint[4][0];
        moveNo = 8;
      } else
      if (tAB) {
        selectedMove.moveTable = mAB;
        selectedMove.rotationPoint[0] = rotationPoint[5][0];
        moveNo = 10;
      } else return;
      selectedMove.startMove = moveNo;
    }
    ri = selectedMove.rotationIndex;
  
    // get ri the rotation point nearest to the touch position
    if (ri<0) {
      float minDist = 10000000;
      for (int i=0; i<selectedMove.rotationPoint.length; i++) {
        float dx2 = fx-selectedMove.rotationPoint[i].x;
        float dy2 = fy-selectedMove.rotationPoint[i].y;
        float dist = dx2*dx2+dy2*dy2;
        if (dist<minDist) {minDist = dist; ri = i;}
      }
      selectedMove.rotationIndex = ri;
    }

    // Rotate
    // angles of touch down position, previous touch position and current touch position
    ta0 = atan2(selectedMove.tPos0.y - selectedMove.rotationPoint[ri].y, selectedMove.tPos0.x - selectedMove.rotationPoint[ri].x);
    ta1 = atan2(selectedMove.tPos1.y - selectedMove.rotationPoint[ri].y, selectedMove.tPos1.x - selectedMove.rotationPoint[ri].x);
    ta = atan2(fy - selectedMove.rotationPoint[ri].y, fx - selectedMove.rotationPoint[ri].x);
    // Arcs around points 2 and 3 turn the opposite way, so their angles are negated to keep the
    // forward move sign consistent.
    if (ri > 1) {
      ta0 *= -1;
      ta1 *= -1;
      ta *= -1;
    }
    // The total turn since touch down is wrapped and limited to one pocket. The preview then moves
    // only the difference from the previous touch angle.
    selectedMove.angle = ta - ta0;                         // draw balls in new postion
    if (selectedMove.angle > PI) selectedMove.angle = selectedMove.angle - 2d *  PI; // reduce angle to (-PI,PI)
    if (selectedMove.angle < -PI) selectedMove.angle = selectedMove.angle + 2d *  PI;
    if (selectedMove.angle > ballAngleRad) selectedMove.angle = ballAngleRad;  // do not move more than an interval between balls
    if (selectedMove.angle < -ballAngleRad) selectedMove.angle = -ballAngleRad;
    ta = ta0 + selectedMove.angle;
    AnimateMove(selectedMove.moveTable, selectedMove.rotationPoint, ta - ta1, true, false);
    selectedMove.tPos1 = new PointF(fx, fy);
    // A positive angle picks the even forward move and a negative one the odd reverse move.
    if (selectedMove.angle>0) selectedMove.move = moveNo; else selectedMove.move = moveNo+1;      // set move
    // Past half a pocket, for example 0.393 rad with 45 degree pockets, the rest is animated
    // quickly and the move is applied. The drag then ends.
    if (Math.abs(selectedMove.angle)>0.5d*ballAngleRad) {      // more than half way around: complete the move
      if (selectedMove.angle>0)
        AnimateMove(selectedMove.moveTable, selectedMove.rotationPoint, ballAngleRad-selectedMove.angle, true, true);
      else
        AnimateMove(selectedMove.moveTable, selectedMove.rotationPoint, -ballAngleRad-selectedMove.angle, true, true);
      selectedMove.ballIndex = -1;
    }
  }
  
  // draw rings and balls scaled to w x h, save to file and mark solved puzzles
  private Bitmap GeneratePuzzleBitmap(int w, int h, String fileName) {
    while (!initDone) Sleep(10);
    // Runs on the worker thread after initDone. It overwrites ballRadius with the scaled value and
    // rebuilds the balls and rings at that size, then draws outlines, fills and balls scaled to w
    // by h.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(w / 32);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    float scaleX = (float) w / wsize.x * 1f;
    float scaleY = (float) h / wsize.y * 1f;
    float offsetX = w * 0f;
    float offsetY = h * 0f;
    float radius = (float) (ballRadius * scaleX);
    ballRadius = radius;
    InitBalls();
    InitRings(scaleX);
    Canvas canvas = new Canvas(bitmap);
    int margin = w / 50;
    float w1 = bmRing1[0][0].getWidth() / 2 * scaleX;
    float h1 = bmRing1[0][0].getHeight() / 2 * scaleX;
    float w2 = bmRing2[0][0].getWidth() / 2 * scaleX;
    float h2 = bmRing2[0][0].getHeight() / 2 * scaleX;
    for (int i = 0; i < noOfTracks; i++)
      for (int j = 0; j < subTracks; j++)
        canvas.drawBitmap(bmRing1[i][j], rotationPoint[i][j].x * scaleX + offsetX - w1, rotationPoint[i][j].y * scaleY + offsetY - h1, paint);
    for (int i = 0; i < noOfTracks; i++)
      for (int j = 0; j < subTracks; j++)
        canvas.drawBitmap(bmRing2[i][j], rotationPoint[i][j].x * scaleX + offsetX - w2, rotationPoint[i][j].y * scaleY + offsetY - h2, paint);
    paint.setStyle(Paint.Style.FILL);
    for (int i = 0; i < noOfBalls; i++) {
      paint.setColor(colorTable[puzzle[i]]);
      canvas.drawBitmap(bmBall[puzzle[i]], ballPosition[i].x * scaleX + offsetX - radius, ballPosition[i].y * scaleY + offsetY - radius, paint);
    }
    // The file is saved before the solved icon is drawn, so only the returned bitmap carries the
    // icon.
    SaveBitmap(bitmap, fileName);
    if (stateSolved) {
      Point size = new Point();
      canvas.drawBitmap(new ImageLoader(context).Load(R.drawable.checked_icon, w * 5 / 6, h * 5 / 6, size), (w - size.x) / 2, (h - size.y) / 2, paint);
    }
    return bitmap;
  }
  
  /**
   * Compares the first noOfBalls entries and stops at the first mismatch.
   */
  private boolean IsSolved(int[] p, int[] sp)
  { // return true if position equals solved position
    boolean solved = true;
    int i = 0;
    while (solved && i < noOfBalls )
    {
      if (p[i] != sp[i]) solved = false;
      i++;
    }
    return solved;
  }
  
  // a move is not valid if it reverses the previous move
  private boolean IsValidMove(int[] path, int ri)
  {
    // The XOR is 1 only for the two moves of one pair, such as 4 followed by 5. Such a move would
    // undo the previous one and is skipped. The caller must pass ri ≥ 1.
    int sign = path[ri];
    if (((path[ri - 1]) ^ sign) == 1) return false;  // REVERSE! not valid
    return true;
  }
  
  /**
   * Writes the moved position into p1 and leaves p0 unchanged. If no table matches m, p1 is not
   * written.
   */
  private void Move(int m, int[] p0, int[] p1) { // move using 'clock move' m - forward or backward
    if (m01 != null) {
      if (m == 0) ForwardMove(m01, p0, p1);
      if (m == 1) ReverseMove(m01, p0, p1);
    }
    if (m23 != null) {
      if (m == 2) ForwardMove(m23, p0, p1);
      if (m == 3) ReverseMove(m23, p0, p1);
    }
    if (m45 != null) {
      if (m == 4) ForwardMove(m45, p0, p1);
      if (m == 5) ReverseMove(m45, p0, p1);
    }
    if (m67 != null) {
      if (m == 6) ForwardMove(m67, p0, p1);
      if (m == 7) ReverseMove(m67, p0, p1);
    }
    if (m89 != null) {
      if (m == 8) ForwardMove(m89, p0, p1);
      if (m == 9) ReverseMove(m89, p0, p1);
    }
    if (mAB != null) {
      if (m == 10) ForwardMove(mAB, p0, p1);
      if (m == 11) ReverseMove(mAB, p0, p1);
    }
  }
  
  /**
   * Tries every move at each depth, skipping immediate reversals, and returns true at the first
   * sequence of exactly n moves that reaches puzzleSolved. With 6 moves and n = 3, it checks 6 * 5
   * * 5 = 150 positions at most.
   */
  private boolean SearchLoop(int n, int ml, int[] path, int[] p0)
  { // depth-first search for a solution of exactly n moves
    boolean solved = false;
    if (ml == n)
    {
      solved = IsSolved(p0, puzzleSolved); // check for solution
    } else
    {
      path[ml] = 0;
      while (!solved && path[ml] < noOfMoves)
      {
        if (ml == 0 || IsValidMove(path, ml))
        {
          // A fresh array per branch keeps p0 intact for the next sibling move.
          int[] p1 = new int[noOfBalls];
          Move(path[ml], p0, p1); // move to new position
          solved = SearchLoop(n, ml + 1, path, p1); // check for solution from next move onwards
        }
        path[ml] += 1; // next move
      }
    }
    return solved;
  }
  /**
   * Depth 0 only checks the current position. Otherwise a depth-first search of exactly ml moves
   * starts from puzzle, which it does not modify.
   */
  private boolean FindSolution(int ml) { // return true if a solution exists searching to level ml
    boolean solved = false;
    if (ml == 0) solved = IsSolved(puzzle, puzzleSolved); else {
      int[] path = new int[ml];
      for (int i = 0; i < ml; i++) path[i] = 0;
      solved = SearchLoop(ml, 0, path, puzzle);// search for solution from 1st move onwards
    }
    return solved;
  }
  
  // utils -----------------------------------------------------------------
  private double D2R(double a) { return a * PI / 180d; }
  /**
   * One ball found on a ring: its angle in radians around that ring's centre, plus the ring's
   * track and subtrack indices.
   */
  static class RingNode {
    double angle;
    int ball,track,subtrack;
  }
  // Interpolate between 2 colors
  private int GetColor(int color1, int color2, double pc)
  {
    // Blends each channel linearly and forces alpha to opaque. Blending opaque red and blue at 0.5
    // gives 0xFF7F007F, since 255 * 0.5 truncates to 127.
    double pc2 = (1d - pc);
    int ired   = (int) ((color1 >> 16 & 0xff)*pc2) + (int) (((color2 >> 16) & 0xff)*pc);
    int igreen = (int) ((color1 >> 8 & 0xff)*pc2)  + (int) (((color2 >> 8)  & 0xff)*pc);
    int iblue  = (int) ((color1 & 0xff)*pc2)       + (int) ((color2 & 0xff)*pc);
    return 0xff<<24 | (min(ired,255) << 16) | (min(igreen,255) << 8) | min(iblue,255);
  }
  private int GetColour(int color, float factor) {
    int alpha, red, green, blue;
    if (factor<=0) return color & 0xFF000000;
    alpha = (color >> 24) & 0xFF;
    red = (color >> 16) & 0xFF;
    green = (color >> 8) & 0xFF;
    blue = color & 0xFF;
    if (factor<=1) {
      int r = (int) (red*factor + 0.5d);
      int g = (int) (green*factor + 0.5d);
      int b = (int) (blue*factor + 0.5d);
      return (alpha & 0xFF) << 24 | (r<255?r:255) << 16 | (g<255?g:255) << 8 | (b<255?b:255);
    }
    float r = red*factor, g = green*factor, b = blue*factor;
    float ofs, s = 0.9f;
    if (r>255 && g<255 && b<255) {ofs = s*(r-255); g+=ofs; b+=ofs;if (g>255) g=255;if (b>255) {r=255;b=255;} else r=255;}
    if (g>255 && r<255 && b<255) {ofs = s*(g-255); r+=ofs; b+=ofs;if (r>255) r=255;if (b>255) {g=255;b=255;} else g=255;}
    if (b>255 && r<255 && g<255) {ofs = s*(b-255); r+=ofs; g+=ofs;if (r>255) r=255;if (g>255) g=255; b=255;}
    if (r>255 && g>255 && b<255) {b=b+(r-255)*0.5f+(g-255)*0.5f;if (b>255) {r=255;g=255;b=255;} else {r=255;g=255;}}
    if (r>255 && b>255 && g<255) {g=g+(r-255)*0.5f+(b-255)*0.5f;if (g>255) {r=255;g=255;} else r=255; b=255;}
    if (g>255 && b>255 && r<255) {r=r+(g-255)*0.5f+(b-255)*0.5f;if (r>255) r=255; g=255;b=255;}
    if (r>255) r=255; if (g>255) g=255; if (b>255) b=255;
    return (alpha & 0xFF) << 24 | ((int) (r+0.5d)) << 16 | ((int) (g+0.5d)) << 8 | ((int) (b+0.5d));
  }
  private int GetColour(int color1, int color2) {
    int alpha, r, g, b;
    alpha = (color1 >> 24) & 0xFF;
    r = ((color1 >> 16) & 0xFF) + ((color2 >> 16) & 0xFF);
    g = ((color1 >> 8) & 0xFF) + ((color2 >> 8) & 0xFF);
    b = (color1 & 0xFF) + (color2 & 0xFF);
    return (alpha & 0xFF) << 24 | (r<255?r:255) << 16 | (g<255?g:255) << 8 | (b<255?b:255);
  }
  /**
   * Converts radians to degrees for Canvas.drawArc.
   */
  private double R2D(double r) { return 180d *  r / PI; }
  
  /**
   * One queued animation. stepAngle is the per-step increment after clamping and splitting, and
   * rotationPoints is a private copy of the arc centres.
   */
  private static class AnimateData {
    int[] moveTable;
    boolean fast, doMove;                                // fast animation, complete move when finished
    int move;                                            // move index
    PointF[] rotationPoints;                       // animate rotation points
    int nstep, step;                                     // number of steps, step number
    double stepAngle, ballAngleRad;
  }
}

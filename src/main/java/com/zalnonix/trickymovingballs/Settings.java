/*
 * Builds a settings panel that overlays a parent layout and saves its choices to a private XML
 * file. The constructor first loads saved values into data. It then lays out two on/off rows, a
 * row of eight background colors and a close button, each placed by padding inside the overlay l1.
 * Touch handlers write straight into data and move a white selector frame onto the chosen cell.
 * The close button only raises doClose; Dispose saves data and detaches the overlay. doClose and
 * updateBgColor are set here and never cleared in this class.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Inherits the LoadNode readers and the encoding name from XmlData.
 */
class Settings extends XmlData {
    private final Context context;
    /**
     * Screen size in pixels; it drives every layout measurement below and is written to the file
     * as screenSizeX and screenSizeY.
     */
    private final Point size;
    private final String info;

    /**
     * layout is the host view the panel attaches to; l1 is the full-screen overlay holding every
     * panel view. Dispose sets both to null.
     */
    private RelativeLayout layout, l1;

    public Data data;
    /**
     * Set by the close button.
     */
    boolean doClose = false;
    boolean updateBgColor = false;
    /**
     * The position in this array is both the stored bgColorIndex and the left-to-right order of
     * the color cells. As a field initializer it is set before the constructor body runs, which
     * Data's bgColor initializer relies on.
     */
    private final int[] bgColors = {
            0xFFEFD7AB, 0xFF046880, 0xFF30F6FF, 0xFFF8CCCB,
            0xFF835C3B, 0xFF000000, 0xFF808080, 0xFFC0C0C0
    };

    private final RelativeLayout selectorFrame1, selectorFrame2, selectorFrame3;
    /**
     * Base offset and per-cell step of each frame; SetFramePosition adds step times the selected
     * index to the X base.
     */
    private final int frame1PosX, frame1PosY, frame1Step;
    private final int frame2PosX, frame2PosY, frame2Step;
    private final int frame3PosX, frame3PosY, frame3Step;

    private PlaySound playSound = null;

    /**
     * Only set up inside Save; SaveNode writes through it.
     */
    private XmlSerializer serializer;

    final String fileNameSettings = "settings.xml";
    /**
     * Picks which reader Load hands the file to; both fill data with the same tags and defaults.
     */
    private final boolean usePullParser = true; //false: use DOM parser

    Settings(Context activity, Point size, String info, RelativeLayout l) {
        context = activity;
        this.size = size;
        this.info = info;
        layout = l;

        data = new Data();
        // size and info must be assigned before Load, because a stale file makes CheckData call
        // Save, which writes both.
        Load();

        // Created after Load, so it gets the data object already filled from the file.
        playSound = new PlaySound(activity, data);

        if(layout == null)
            layout = new RelativeLayout(activity);

        // Full-screen overlay with a translucent dark fill. Its padding centers the panel l0, and
        // because all texts, cells, frames and the button are added to l1, their coordinates are
        // relative to l0's top-left corner.
        l1 = new RelativeLayout(activity);
        l1.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        l1.setBackgroundColor(0x60000000);
        RelativeLayout l0 = new RelativeLayout(activity); //main frame

        boolean landscape = size.x > size.y;
        // The panel is 2/3 of the width in landscape and 5/6 in portrait, and half as tall as it
        // is wide. Example: 1920x1080 gives l0 1280x640, and the padding on l1 becomes (320, 220).
        int l0_w = landscape? size.x * 2/3 : size.x * 5/6;
        int l0_h = l0_w / 2;
        l0.setLayoutParams(new RelativeLayout.LayoutParams(l0_w, l0_h));
        l0.setBackgroundColor(0xFF303030);

        l1.setPadding((size.x - l0_w) / 2, (size.y - l0_h) / 2, 0, 0);
        layout.addView(l1);
        l1.addView(l0);

        // All sizes scale with the panel width. For l0_w 1280: text size and left margin 40, first
        // row y 49, row spacing 128, cell size x_1 80 and cell pitch x_2 106, leaving a 26 px gap.
        int offsetX = l0_w / 32;
        int x = offsetX;
        int offsetY_1 = l0_w / 26;
        int offsetY_2 = l0_h / 5;
        int y_1 = offsetY_1;
        int txtSize = offsetX;
        int x_1 = l0_w / 16;
        int x_2 = x_1 * 4/3;
        String font = "";
        String row1 = "Training Mode:";
        // Column where the selectable cells begin, 400 in the example.
        int col = x * 10;
        AddText(row1, font, -1, txtSize, x, y_1, l1);
        // Each TextSelectView adds itself to l1; type picks the setting (0 training, 1 sound) and
        // index is the value stored on tap.
        new TextSelectView(0, 0, "OFF", txtSize, col, y_1);
        new TextSelectView(0, 1, " ON", txtSize, col + x_2, y_1);
        int y_2 = y_1 + offsetY_2;
        String row2 = "Sound Effects:";
        AddText(row2, font, -1, txtSize, x, y_2, l1);
        new TextSelectView(1, 0, "OFF", txtSize, col, y_2);
        new TextSelectView(1, 1, " ON", txtSize, col + x_2, y_2);
        int y_3 = y_1 + offsetY_2 * 2;
        String row3 = "Background Color:";
        AddText(row3, font, -1, txtSize, x, y_3, l1);
        // Color cells are x_1 square, one pitch apart and raised by half the gap. Example: cell 3
        // sits at x 400 + 3*106 = 718, y 305 - 13 = 292.
        for(int c = 0; c < bgColors.length; c++)
            new BackgroundView(c, x_1, col + x_2 * c, y_3 - (x_2 - x_1) / 2);

        // the selector frame surrounds a cell with half the cell gap on each side
        frame1PosX = col - (x_2 - x_1) / 2;
        // (x_2 - x_1) / 2 * 2 is the gap rounded down to an even number, 26 px in the example.
        frame1PosY = y_1 - (x_2 - x_1) / 2 * 2;
        frame1Step = x_2;
        frame2PosX = frame1PosX;
        frame2PosY = y_2 - (x_2 - x_1) / 2 * 2;
        frame2Step = frame1Step;
        frame3PosX = frame2PosX;
        // For the color row this puts the frame at y 279, 13 px above the cell top at 292,
        // matching the 13 px on the left.
        frame3PosY = y_3 - (x_2 - x_1) / 2 * 2;
        frame3Step = frame2Step;
        // Frame side is cell size plus the even gap, 106 px in the example.
        selectorFrame1 = SelectorFrame(x_1 + (x_2 - x_1) / 2 * 2, l1);
        selectorFrame2 = SelectorFrame(x_1 + (x_2 - x_1) / 2 * 2, l1);
        selectorFrame3 = SelectorFrame(x_1 + (x_2 - x_1) / 2 * 2, l1);
        // Places the frames on the selections just loaded.
        SetFramePosition();

        int hb = l0_w/3;
        int m = hb/4;
        // Close button 1/3 of the panel wide and a quarter of that tall, centered at half the
        // panel width and 8/9 of its height: 426x106 at (640, 568) in the example.
        new Button(0, R.drawable.btn_close_off, R.drawable.btn_close_on, hb, m, l0_w/2, l0_h*8/9, l1);
        SetOnTouch();
    }

    /**
     * Moves each frame to its row base plus the selected index times the step; bgColorIndex 3
     * gives 387 + 3*106 = 705. Every change to the three indices must be followed by this call, as
     * the touch handlers do.
     */
    private void SetFramePosition(){
        selectorFrame1.setPadding(frame1PosX + data.testMode * frame1Step, frame1PosY, 0, 0);
        selectorFrame2.setPadding(frame2PosX + data.soundMode * frame2Step, frame2PosY, 0, 0);
        selectorFrame3.setPadding(frame3PosX + data.bgColorIndex * frame3Step, frame3PosY, 0, 0);
    }

    /**
     * Draws a 1 px white outline on a 50x50 bitmap and scales it by a matrix to size; for size 106
     * the ratio is 2.12, so the stroke thickens too. The returned wrapper is already attached to
     * layoutParent and is moved later through its padding.
     */
    private RelativeLayout SelectorFrame(int size, RelativeLayout layoutParent){
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        // Right and bottom edges are one less than the size so the stroke stays inside the bitmap.
        canvas.drawRect(new Rect(0,0,bitmap.getWidth()-1, bitmap.getHeight()-1), paint);
        ImageView iv = new ImageView(context);
        iv.setImageBitmap(bitmap);
        Matrix matrix = new Matrix();
        float ratio = (float)size / bitmap.getWidth();
        matrix.setScale(ratio, ratio);
        iv.setImageMatrix(matrix);
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        iv.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        RelativeLayout layout = new RelativeLayout(context);
        layout.addView(iv);
        layoutParent.addView(layout);
        return layout;
    }

    /**
     * Saves the current settings, then detaches the overlay. A second call still saves but skips
     * the teardown because l1 is already null; afterwards GetLayout returns null.
     */
    public void Dispose(){
        Save();
        if(l1 != null){
            l1.removeAllViews();
            if(layout != null) layout.removeView(l1);

            l1 = null;
            layout = null;
        }
    }

    /**
     * The listener consumes every touch that reaches the overlay, so taps around the panel's
     * controls do not pass through to views beneath it.
     */
    private void SetOnTouch(){
        l1.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent e)
            {
                return true;
            }
        });
    }

    /**
     * One tappable label of an on/off row; each instance owns a positioned wrapper inside l1.
     */
    private class TextSelectView{
        private final int type;
        private final int index;
        private final TextView tvs;

        TextSelectView(int type, int index, String txt, float txtSize, int x, int y){
            this.type = type;
            this.index = index;
            RelativeLayout layout = new RelativeLayout(context);
            tvs = AddText(txt, "", -1, txtSize, x, y, layout);

            l1.addView(layout);
            SetOnTouch();
        }

        private void SetOnTouch(){
            tvs.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    // Returning true for ACTION_DOWN as well is what lets the view receive the
                    // later ACTION_UP, where the value is applied.
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        if(type == 0)
                            data.testMode = index;
                        if(type == 1)
                            data.soundMode = index;
                        SetFramePosition();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * One color cell; its index selects the matching entry in bgColors.
     */
    private class BackgroundView {
        private final int index;
        private final RelativeLayout bgl;

        BackgroundView(int index, int size, int x, int y){
            this.index = index;
            bgl = new RelativeLayout(context);
            bgl.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            bgl.setBackgroundColor(bgColors[index]);

            RelativeLayout layout = new RelativeLayout(context);
            layout.setPadding(x, y, 0, 0);
            layout.addView(bgl);
            l1.addView(layout);

            SetOnTouch();
        }

        private void SetOnTouch(){
            bgl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if (e.getAction() == MotionEvent.ACTION_UP) {
                        // Updates both the index and the color, then raises updateBgColor.
                        data.SetColor(index);
                        updateBgColor = true;
                        SetFramePosition();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Two-image push button: state 0 shows ivOff, 1 shows ivOn, and btnLayout holds exactly one of
     * them at a time.
     */
    private class Button{
        private int state = 0;
        private final ImageView ivOff, ivOn;

        private final RelativeLayout btnLayout;

        /**
         * The Point handed to the image loader; it is read afterwards for centering and for the
         * release hit test.
         */
        private final Point size = new Point();

        Button(int index, int off, int on, int len, int m, int x, int y, RelativeLayout layout){
            ivOff = CreateImageView(null, off, len, m, 0, 0, size);
            ivOn = CreateImageView(null, on, len, m, 0, 0, size);
            // Centers the button on (x, y) using that size; both images are loaded with the same
            // width and height.
            btnLayout = AddView(ivOff, layout, x - size.x/2, y - size.y/2);

            SetTouch();
        }

        void SetOff(){
            // The state guard avoids adding a view that already has a parent, which Android
            // rejects with an exception.
            if(state == 0) return;
            btnLayout.removeView(ivOn);
            btnLayout.addView(ivOff);
            state = 0;
        }

        void SetOn(){
            if(state == 1) return;
            btnLayout.removeView(ivOff);
            btnLayout.addView(ivOn);
            state = 1;
        }

        /**
         * Wraps the view in a RelativeLayout offset by padding and attaches it to layout_root;
         * SetOn and SetOff swap children inside this wrapper.
         */
        private RelativeLayout AddView(ImageView iv, RelativeLayout layout_root, int x, int y){
            RelativeLayout layout = new RelativeLayout(context);
            layout.setPadding(x, y, 0, 0);
            layout.addView(iv);
            layout_root.addView(layout);
            return layout;
        }

        /**
         * Reuses v if given, else creates one, and loads drawable id at w by h with s as the size
         * Point. Margins are set only when ml + mt is positive; the button passes zeros, so its
         * images keep default layout params.
         */
        private ImageView CreateImageView(ImageView v, int id, int w, int h, int ml, int mt, Point s){
            if(v == null) v = new ImageView(context);
            v.setImageBitmap(new ImageLoader(context).Load(id, w, h, s));
            if(ml + mt > 0) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h);
                p.setMargins(ml, mt, ml, mt);
                v.setLayoutParams(p);
            }
            return v;
        }

        private void SetTouch(){
            ivOff.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getAction()) {
                        // Press plays sound 1 and shows the pressed image.
                        case MotionEvent.ACTION_DOWN:
                            playSound.Play(1);
                            SetOn();
                            break;
                        // Release restores the off image before the hit test, so it happens
                        // whether or not the close goes ahead.
                        case MotionEvent.ACTION_UP:
                            SetOff();
                            float x = e.getX();
                            float y = e.getY();
                            // A release outside the button's bounds cancels the close; size holds
                            // the loaded bitmap size in view coordinates.
                            if(x < 0 || x >= size.x || y < 0 || y >= size.y)
                                return false;
                            DoClose();
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Adds a positioned label to layRoot and returns its TextView. col is an ARGB color, so -1 is
     * opaque white; fontSize is in pixels; an empty font keeps the default typeface, otherwise
     * font names an asset file.
     */
    private TextView AddText(String txt, String font, int col, float fontSize, int x, int y, RelativeLayout layRoot){
        TextView tv = new TextView(context);
        tv.setTextColor(col);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        tv.setText(txt);
        if(!font.isEmpty()) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), font);
            tv.setTypeface(tf);
        }
        RelativeLayout layout = new RelativeLayout(context);
        layout.addView(tv);
        layout.setPadding(x, y, 0, 0);
        layRoot.addView(layout);

        return tv;
    }

    /**
     * Writes one element through serializer, so it may only run inside Save after the serializer
     * is set up. Failures are rethrown unchecked and end in Save's catch.
     */
    private void SaveNode(String nodeName, String value){
        try {
            serializer.startTag(null, nodeName);    // <nodeName>value</nodeName>
            serializer.text(value);
            serializer.endTag(null, nodeName);
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same as the String form, using the decimal text of value.
     */
    private void SaveNode(String nodeName, int value){
        try {
            serializer.startTag(null, nodeName);    // <nodeName>value</nodeName>
            serializer.text(String.valueOf(value));
            serializer.endTag(null, nodeName);
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The app's private files directory, where openFileOutput in Save writes, so Load finds the
     * file Save produced.
     */
    private File GetStoragePath(){
        return context.getApplicationContext().getFileStreamPath("");
    }

    /**
     * Current settings plus the environment they were last saved under. Defaults are training off,
     * sound on and the first color.
     */
    class Data{
        public int version = 1;

        int bgColorIndex = 0;
        int bgColor = bgColors[bgColorIndex];

        int testMode = 0;
        int soundMode = 1;

        /**
         * Read from the file only so CheckData can spot a changed device, screen, Android level or
         * info string.
         */
        String device;
        Point screenSize = new Point(0, 0);
        int androidVersion = 0;
        public String info = "";

        /**
         * No range check: an index outside 0..7 throws ArrayIndexOutOfBoundsException, which the
         * parsers catch, so later fields keep their defaults.
         */
        void SetColor(int i){
            bgColorIndex = i;
            bgColor = bgColors[bgColorIndex];
        }
    }

    /**
     * Avoids a doubled name: manufacturer "Maker" with model "Maker M1" returns "Maker M1", and
     * with model "M1" also "Maker M1".
     */
    private String GetDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model        = Build.MODEL;
        if(model.startsWith(manufacturer))
            return model;
        return manufacturer + " " + model;
    }

    /**
     * Returns true only if the file exists and the chosen parser succeeds; with no file or on any
     * exception data keeps its defaults. A missing file is not created here; the first one is
     * written by Save.
     */
    private boolean Load(){
        boolean b = false;
        try {
            File f = new File(GetStoragePath(), fileNameSettings);
            if(f.exists()) {
                FileInputStream f_in = new FileInputStream(f);
                InputStreamReader inr = new InputStreamReader(f_in);
                // The whole file is read as characters, then re-encoded with encoding, so the
                // parser gets a byte stream in that charset.
                char[] buffer = new char[f_in.available()];
                inr.read(buffer);
                String s = new String(buffer);
                inr.close();
                f_in.close();

                InputStream in = new ByteArrayInputStream(s.getBytes(encoding));
                b = usePullParser? PullParser(in) : DOMParser(in);
                in.close();
            }
        } catch(Exception e) { e.printStackTrace(); }
        return b;
    }

    /**
     * Rewrites the file when a stored environment value differs from the current one. Save writes
     * the live values but does not copy them into data.
     */
    private void CheckData(){
        if(!data.device.equals(GetDeviceName()) ||
                data.screenSize.x != size.x || data.screenSize.y != size.y ||
                data.androidVersion != Build.VERSION.SDK_INT ||
                !data.info.equals(info))
            Save();
    }

    /**
     * Reads the tags in the fixed order Save writes them; each LoadNode consumes its tag only when
     * the parser is on it, so a missing or reordered tag leaves that field and those after it at
     * their defaults. A first element not named root reads nothing yet returns true.
     */
    private boolean PullParser(InputStream inStream){
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inStream, null);

            // Moves from the document start to the first element.
            parser.next();
            String root = "root";
            if(parser.getName().equals(root)){
                // Steps to root's first child tag, where the first LoadNode expects the parser to
                // be.
                parser.nextTag();
                data.version = LoadNode(parser, "version", 0);
                data.testMode = LoadNode(parser, "testMode", 0);
                data.soundMode = LoadNode(parser, "soundMode", 1);
                data.SetColor(LoadNode(parser, "bgColorIndex", 0));
                data.device = LoadNode(parser, "device", "");
                data.screenSize.x = LoadNode(parser, "screenSizeX", 0);
                data.screenSize.y = LoadNode(parser, "screenSizeY", 0);
                data.androidVersion = LoadNode(parser, "androidVersion", 0);
                data.info = LoadNode(parser, "info", "");

                CheckData();
            }
            return true;
        } catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Finds tags by name under the first root element, so their order does not matter. Without a
     * root element the cast yields null and every LoadNode falls back to its default.
     */
    private boolean DOMParser(InputStream inStream){
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document document = docBuilder.parse(inStream);
            document.getDocumentElement().normalize();

            Element boardNode = (Element) document.getElementsByTagName("root").item(0);
            data.version = LoadNode(boardNode, "version", 0);
            data.testMode = LoadNode(boardNode, "testMode", 0);
            data.soundMode = LoadNode(boardNode, "soundMode", 1);
            data.SetColor(LoadNode(boardNode, "bgColorIndex", 0));
            data.device = LoadNode(boardNode, "device", "");
            data.screenSize.x = LoadNode(boardNode, "screenSizeX", 0);
            data.screenSize.y = LoadNode(boardNode, "screenSizeY", 0);
            data.androidVersion = LoadNode(boardNode, "androidVersion", 0);
            data.info = LoadNode(boardNode, "info", "");

            CheckData();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Overwrites settings.xml with a root element whose children follow the order the pull reader
     * expects. Environment fields come from the live device, size and info rather than from data.
     * Returns false after printing the error on any failure.
     */
    private boolean Save(){
        try {
            FileOutputStream outStream = context.openFileOutput(fileNameSettings, Context.MODE_PRIVATE);

            serializer = Xml.newSerializer();
            serializer.setOutput(outStream, encoding);
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            String rootNodeName = "root";
            serializer.startTag(null, rootNodeName);
            SaveNode("version", data.version);
            SaveNode("testMode", data.testMode);
            SaveNode("soundMode", data.soundMode);
            SaveNode("bgColorIndex", data.bgColorIndex);
            SaveNode("device", GetDeviceName());
            SaveNode("screenSizeX", size.x);
            SaveNode("screenSizeY", size.y);
            SaveNode("androidVersion", Build.VERSION.SDK_INT);
            SaveNode("info", info);

            serializer.endTag(null, rootNodeName);
            serializer.endDocument();
            serializer.flush();
            outStream.close();
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return  false;
    }

    /**
     * Only raises doClose; the panel stays attached until Dispose.
     */
    void DoClose(){
        doClose = true;
    }

    /**
     * The host layout, or null after Dispose.
     */
    RelativeLayout GetLayout(){ return layout; }
}

/*
 * Fills a caller-owned bitmap array with ball images on a background thread, then sets `done`.
 * Each image is either decoded from a drawable resource or rendered as a shaded sphere. Rendering
 * uses a fixed light and a view along +z: each pixel's colour sums an ambient, a diffuse and a
 * white specular term. The shading is computed during the first ball's pass and reused for each
 * later colour. Indices run from `i0` to 6, and when `i0` is 1 only indices 1, 2 and 4 are
 * produced.
 */
package com.zalnonix.trickymovingballs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

class CreateBalls {
    private static class Vector3 {
        double x, y, z;

        Vector3(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Written by the worker thread once every bitmap is stored; callers check it to know when `bm`
     * is ready.
     */
    boolean done = false;

    private final Context context;
    private final Bitmap[] bm;
    private final int size, i0;
    private final double ballRadius;
    private final boolean doLoad;

    private final Runnable Run = new Runnable() {
        @Override
        public void run() {
            if (doLoad)
                Load();
            else
                Create();

            done = true;
        }
    };

    /**
     * Entry i of this table supplies bitmap index i.
     */
    private final int[] resIdBall_512 = {
            R.drawable.ball0_512,
            R.drawable.ball1_512,
            R.drawable.ball2_512,
            R.drawable.ball3_512,
            R.drawable.ball4_512,
            R.drawable.ball5_512,
            R.drawable.ball6_512};

    CreateBalls(Context context, Bitmap[] bm, int size, int i0, double ballRadius, boolean doLoad) {
        this.context = context;
        this.bm = bm;
        this.size = size;
        this.i0 = i0;
        this.ballRadius = ballRadius;
        this.doLoad = doLoad;
    }

    void Start() {
        new Thread(Run).start();
    }

    private void Normalize(Vector3 v) {
        double len = 1.0 / Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        v.x *= len;
        v.y *= len;
        v.z *= len;
    }

    private double Dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    private Vector3 Sum(Vector3 a, Vector3 b) {
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    private void Load() {
        ImageLoader imageLoader = new ImageLoader(context);
        for (int i = i0; i < 7; i++)
            if ((i0 != 1) || (!((i == 0) || (i == 3) || (i > 4))))
                bm[i] = imageLoader.Load(resIdBall_512[i], size, size, null);
    }

    private void Create() {
        int[] colours = {Color.WHITE, Color.RED, 0xff008000, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN};

        Vector3 light = new Vector3(-1, -0.5, 0.5);
        Normalize(light);

        Vector3 eye = new Vector3(0, 0, 1);
        Normalize(eye);

        // The half-vector between light and eye gives the specular highlight direction.
        Vector3 specEye = Sum(light, eye);
        Normalize(specEye);

        // Centre of the pixel grid in pixel coordinates, e.g. 255.5 for a size of 512.
        double a = 0.5 * size - 0.5;
        int rx = size / 4;

        // Pixels outside the ball circle are never written, so they stay 0, fully transparent, in
        // every bitmap.
        int[] data = new int[size * size];
        Vector3 rVector = new Vector3(0,0,0);
        float[] diff = new float[size * size];
        float[] spec = new float[size * size];

        double r2 = ballRadius * ballRadius;

        int ii;

        int colour1;
        for (int i = i0; i < 7; i++)
            if ((i0 != 1) || (!((i == 0) || (i == 3) || (i > 4)))) {
                bm[i] = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                colour1 = GetColour(colours[i], 0.1f);

                int c;
                double r;
                for (int y = 0; y < size; y++)
                    for (int x = 0; x < size; x++) {
                        rVector.x = x - a; rVector.y = y - a;
                        r = rVector.x * rVector.x + rVector.y * rVector.y;
                        // Only pixels within `ballRadius` of the centre are shaded.
                        if (r <= r2) {
                            ii = y * size + x;
                            // Shading is computed once for the first ball and reused for the others
                            if (i == i0) {
                                // The sphere equation gives the depth, so after normalising
                                // `rVector` is the surface normal at that pixel.
                                rVector.z = Math.sqrt(r2 - r);
                                Normalize(rVector);
                                c = 30;
                                spec[ii] = (float) Math.pow(Dot(rVector, specEye), c);
                                // Diffuse is reduced by part of the specular term so highlights do
                                // not double up with the diffuse light.
                                diff[ii] = (float) Dot(rVector, light) - 0.8f * spec[ii];
                            }
                            // Ambient at 10% of the base colour, plus diffuse, plus white (-1 is
                            // 0xffffffff) scaled by the specular term, summed per channel.
                            data[ii] = GetColour(colour1, GetColour(colours[i], diff[ii]), GetColour(-1, spec[ii]));
                        }
                    }
                bm[i].setPixels(data, 0, size, 0, 0, size, size);
            }
    }

    /**
     * Scales the RGB channels by k and keeps alpha; k ≤ 0 gives black with the same alpha.
     */
    private int GetColour(int colour, float k) {
        if (k <= 0)
            return (colour & 0xff000000);
        int r = (colour >> 16) & 0xff;
        int g = (colour >> 8) & 0xff;
        int b = colour & 0xff;
        if (k <= 1) {
            r = (int) (k * r + 0.5);
            g = (int) (k * g + 0.5);
            b = (int) (k * b + 0.5);
            if (r > 255)
                r = 255;
            if (g > 255)
                g = 255;
            if (b > 255)
                b = 255;
        }
        else {
            float rf = k * r;
            float gf = k * g;
            float bf = k * b;
            // Red overflow with almost no green spills the excess into green and blue: red 255
            // with k = 1.2 gives rf = 306, so the result is (255, 51, 51).
            if ((rf > 255) && (gf < 1)) {
                gf += rf - 255;
                bf += rf - 255;
                if (gf > 255)
                    gf = 255;
                if (bf > 255)
                    bf = 255;
                rf = 255;
            }
            if ((gf > 255) && (rf < 1)) {
                rf += gf - 255;
                bf += gf - 255;
                if (rf > 255)
                    rf = 255;
                if (bf > 255)
                    bf = 255;
                gf = 255;
            }
            // When both red and green overflow, blue gains 0.6 of their combined excess, pushing
            // the colour toward white.
            if ((rf > 255) && (gf > 255)) {
                bf += 0.6f * (rf - 255) + 0.6f * (gf - 255);
                rf = gf = 255;
                if (bf > 255)
                    bf = 255;
            }
            r = (int) (rf + 0.5);
            g = (int) (gf + 0.5);
            b = (int) (bf + 0.5);
        }
        return (colour & 0xff000000 | r << 16 | g << 8 | b);
    }

    /**
     * Adds the three colours per channel, clamps each channel at 255, and takes alpha from the
     * first argument.
     */
    private int GetColour(int colour, int c1, int c2) {
        int r = ((colour >> 16) & 0xff) + ((c1 >> 16) & 0xff) + ((c2 >> 16) & 0xff);
        int g = ((colour >> 8) & 0xff) + ((c1 >> 8) & 0xff) + ((c2 >> 8) & 0xff);
        int b = (colour & 0xff) + (c1 & 0xff) + (c2 & 0xff);
        if (r > 255)
            r = 255;
        if (g > 255)
            g = 255;
        if (b > 255)
            b = 255;
        return (colour & 0xff000000 | r << 16 | g << 8 | b);
    }
}

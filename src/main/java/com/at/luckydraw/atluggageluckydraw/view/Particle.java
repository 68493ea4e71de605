/*
 * Models one confetti piece that waits a random delay, then drifts sideways at a fixed speed while
 * falling faster each tick, and fades out. The constructor scales a random-sized copy of a
 * per-colour cached bitmap and picks a random delay and velocity. Each update call advances one
 * tick, moving the piece, recomputing its alpha and marking it DEAD when it has faded or outlived
 * its lifetime. draw paints the bitmap with that alpha, and isAlive reports whether update has
 * marked it dead.
 */
package com.at.luckydraw.atluggageluckydraw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.at.luckydraw.atluggageluckydraw.R;

/**
 * Base class for particle graphic objects.
 */
public class Particle {
    public static final int ALIVE = 0;
    public static final int DEAD = 1;
    public static final double GRAVITY_FORCE = 4.5;

    /**
     * Each colour's base is decoded on first use and then shared by every later particle of that
     * colour.
     */
    protected static Bitmap mRedBase = null;
    protected static Bitmap mYellowBase = null;
    protected static Bitmap mGreenBase = null;
    protected static Bitmap mBlueBase = null;
    protected static Bitmap mPurpleBase = null;

    private Bitmap mBitmap;
    private double mLifetime;
    /**
     * Number of ticks to wait before moving, drawn uniformly from [0, lifetime/2).
     */
    private double mStarttime;
    private float mAge;
    private int mState;
    private float mX, mY;
    private double mXV, mYV;
    private double mGravityV;
    private Paint mPaint;
    private int mAlpha;

    /**
     * Returns a uniform value in [min, max).
     */
    private double randomDouble(double min, double max) {
        return Math.random() * (max - min) + min;
    }

    public boolean isAlive(){
        return mState == ALIVE;
    }

    public Particle(int startX, int startY, float lifetime, double speed, double size, Context context, int particle) {

        int width, height;
        mX = startX;
        mY = startY;
        mState = ALIVE;

        // Each case decodes its base if needed, then scales width and height by independent
        // factors in [0.02, size), so the aspect ratio differs per particle.
        switch (particle) {
            case R.drawable.confetti_red:
                if (mRedBase == null) {
                    mRedBase = BitmapFactory.decodeResource(context.getResources(), particle);
                }
                width = (int) (mRedBase.getWidth() * randomDouble(0.02, size));
                height = (int) (mRedBase.getHeight() * randomDouble(0.02, size));
                mBitmap = Bitmap.createScaledBitmap(mRedBase, width, height, true);
                break;
            case R.drawable.confetti_yellow:
                if (mYellowBase == null) {
                    mYellowBase = BitmapFactory.decodeResource(context.getResources(), particle);
                }
                width = (int) (mYellowBase.getWidth() * randomDouble(0.02, size));
                height = (int) (mYellowBase.getHeight() * randomDouble(0.02, size));
                mBitmap = Bitmap.createScaledBitmap(mYellowBase, width, height, true);
                break;
            case R.drawable.confetti_green:
                if (mGreenBase == null) {
                    mGreenBase = BitmapFactory.decodeResource(context.getResources(), particle);
                }
                width = (int) (mGreenBase.getWidth() * randomDouble(0.02, size));
                height = (int) (mGreenBase.getHeight() * randomDouble(0.02, size));
                mBitmap = Bitmap.createScaledBitmap(mGreenBase, width, height, true);
                break;
            case R.drawable.confetti_blue:
                if (mBlueBase == null) {
                    mBlueBase = BitmapFactory.decodeResource(context.getResources(), particle);
                }
                width = (int) (mBlueBase.getWidth() * randomDouble(0.02, size));
                height = (int) (mBlueBase.getHeight() * randomDouble(0.02, size));
                mBitmap = Bitmap.createScaledBitmap(mBlueBase, width, height, true);
                break;
            case R.drawable.confetti_purple:
                if (mPurpleBase == null) {
                    mPurpleBase = BitmapFactory.decodeResource(context.getResources(), particle);
                }
                width = (int) (mPurpleBase.getWidth() * randomDouble(0.02, size));
                height = (int) (mPurpleBase.getHeight() * randomDouble(0.02, size));
                mBitmap = Bitmap.createScaledBitmap(mPurpleBase, width, height, true);
                break;
        }

        mLifetime = lifetime;
        mStarttime = randomDouble(0,lifetime / 2);
        mAge = 0;
        // Starts positive so the alpha check in update cannot kill the particle before a real
        // alpha has been computed.
        mAlpha = 1;

        // particles will be more spread horizontally than vertically
        mXV = randomDouble(0, 2.5 * speed) - 1.25 * speed;
        // With speed 20, mXV lies in [-25, 25) and mYV in [-60, 20), so the start is biased upward
        // (negative y).
        mYV = randomDouble(-40, 2 * speed) - speed;
        mGravityV = 4;
        mPaint = new Paint();
        // The paint stays invisible until the delay ends and update sets the first alpha.
        mPaint.setAlpha(0);

        // if by bad luck particle is outside circle, reduce its speed
        if ((mXV * mXV + mYV * mYV) > speed * speed) {
            // Example with speed 20: (25, -30) has 1525 > 400, so it becomes (17.5, -21); the
            // reduction runs once, so the result can still exceed speed.
            mXV *= 0.7;
            mYV *= 0.7;
        }
    }

    public void update() {

        if (mState == DEAD){
            return;
        }

        // During the delay only the age advances; position and alpha stay unchanged.
        if(mAge < mStarttime) {
            mAge++;
            return;
        }

        // The vertical step adds the gravity speed before it grows, so the downward pull starts at
        // 4 and rises by GRAVITY_FORCE each tick.
        mX += mXV;
        mY += mYV + mGravityV;
        mGravityV += GRAVITY_FORCE;

        if(mAlpha <= 0){
            mState = DEAD;
            return;
        }

        mAge++;
        double effAge = 0;
        // effAge stays 0 for the first half of the lifetime after the delay, then rises linearly
        // to 1 over the second half.
        if(mAge - mStarttime >= mLifetime/2){
            effAge = (mAge - mStarttime - mLifetime/2) / (mLifetime/2);
        }
        // Example: lifetime 20 and age minus start 15 give effAge 0.5 and alpha 127.
        mAlpha = (int) (255 - (255 * (effAge)));
        mPaint.setAlpha(mAlpha);

        // When age minus start reaches the lifetime, effAge is 1 and alpha 0, so the particle dies
        // on that same tick.
        if(mAge - mStarttime >= mLifetime){
            mState = DEAD;
        }
    }

    public void draw(Canvas canvas) {
        // Draws with the top-left corner at (mX, mY), using the alpha last set by update.
        canvas.drawBitmap(mBitmap, mX, mY, mPaint);
    }
}

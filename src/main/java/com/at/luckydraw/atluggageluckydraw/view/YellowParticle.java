/*
 * Creates a confetti particle from the shared yellow bitmap; all motion, fading and drawing come
 * from Particle.
 */
package com.at.luckydraw.atluggageluckydraw.view;

import android.content.Context;

import com.at.luckydraw.atluggageluckydraw.R;

/**
 * Yellow particle graphic object.
 */
public class YellowParticle extends Particle {
    public YellowParticle(int startX, int startY, float lifetime, double speed, double size, Context context) {
        super(startX, startY, lifetime, speed, size, context, R.drawable.confetti_yellow);
    }
}

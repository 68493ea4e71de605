/*
 * Creates a confetti particle from the shared red bitmap; all motion, fading and drawing come from
 * Particle.
 */
package com.at.luckydraw.atluggageluckydraw.view;

import android.content.Context;

import com.at.luckydraw.atluggageluckydraw.R;

/**
 * Red particle graphic object.
 */
public class RedParticle extends Particle {
    public RedParticle(int startX, int startY, float lifetime, double speed, double size, Context context) {
        super(startX, startY, lifetime, speed, size, context, R.drawable.confetti_red);
    }
}

/*
 * Creates a confetti particle from the shared blue bitmap; all motion, fading and drawing come
 * from Particle.
 */
package com.at.luckydraw.atluggageluckydraw.view;

import android.content.Context;

import com.at.luckydraw.atluggageluckydraw.R;

/**
 * Blue particle graphic object.
 */
public class BlueParticle extends Particle {
    public BlueParticle(int startX, int startY, float lifetime, double speed, double size, Context context) {
        super(startX, startY, lifetime, speed, size, context, R.drawable.confetti_blue);
    }
}

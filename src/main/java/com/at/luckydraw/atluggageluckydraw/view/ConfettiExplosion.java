/*
 * Creates a fixed set of particles at one origin, cycling through five colour classes, all given
 * the same lifetime, speed and size. The owner calls update once per frame with its canvas and can
 * stop calling once isDead reports that no particle is alive.
 */
package com.at.luckydraw.atluggageluckydraw.view;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A burst of confetti in the five particle colours, drawn one frame per update.
 */
public class ConfettiExplosion {

    /**
     * These three values are passed unchanged to every particle the constructor creates.
     */
    private static final float LIFETIME = 60;
    private static final double SPEED = 20;
    private static final double SIZE = 0.1;

    private Particle[] mParticles;

    public ConfettiExplosion(int particleCount, int x, int y, Context context) {
        mParticles = new Particle[particleCount];
        for (int i = 0; i < particleCount; i++) {
            // The index modulo 5 picks the colour. For example, 12 particles give three red, three
            // yellow, two green, two blue and two purple.
            switch (i % 5) {
                case 0:
                    mParticles[i] = new RedParticle(x, y, LIFETIME, SPEED, SIZE, context);
                    break;
                case 1:
                    mParticles[i] = new YellowParticle(x, y, LIFETIME, SPEED, SIZE, context);
                    break;
                case 2:
                    mParticles[i] = new GreenParticle(x, y, LIFETIME, SPEED, SIZE, context);
                    break;
                case 3:
                    mParticles[i] = new BlueParticle(x, y, LIFETIME, SPEED, SIZE, context);
                    break;
                default:
                    mParticles[i] = new PurpleParticle(x, y, LIFETIME, SPEED, SIZE, context);
                    break;
            }
        }
    }

    /**
     * Advances every particle one frame and draws those still alive.
     */
    public void update(Canvas canvas) {
        for (Particle particle : mParticles) {
            // Dead particles are still advanced each frame; only their drawing is skipped.
            particle.update();
            if (particle.isAlive()) {
                particle.draw(canvas);
            }
        }
    }

    /**
     * The method scans the whole array on each call and returns true for an explosion built with
     * zero particles.
     */
    public boolean isDead() {
        for (Particle particle : mParticles) {
            if (particle.isAlive()) {
                return false;
            }
        }
        return true;
    }
}

package com.at.luckydraw.atluggageluckydraw.util;

import com.at.luckydraw.atluggageluckydraw.fragment.EventShakeFragment;

import java.util.Random;

public class MyRandomGenerator {

    private static MyRandomGenerator instance;

    public static MyRandomGenerator getInstance() {
        if (instance == null) {
            instance = new MyRandomGenerator();
        }
        return instance;
    }
    private Random r = new Random();



    /**
     * Get a random treasure index for each shake
     *
     * @return the treasure index
     */
    public int getTreasureIndex(int max) {
        int ran = r.nextInt(max) + 1;
        return ran;
    }

    /**
     * Get a random Integer which no more than input integer
     */
    public int getRandomWithMax(int max) {
        int ran = r.nextInt(max + 1); // Plus 1 since Random is [0, max)
        return ran;
    }

    /**
     * Get a random number stands for different case to calculate the probability
     */
    public int getRandomDrawCase() {
        final int GET_TREASURE = Constants.PERCENTAGE_CASE_TREASURE;
        final int GET_QUOTE = GET_TREASURE + Constants.PERCENTAGE_CASE_QUOTE;
        final int GET_RUBBISH = GET_QUOTE + Constants.PERCENTAGE_CASE_RUBBISH;
        final int GET_LOCKED = GET_RUBBISH + Constants.PERCENTAGE_CASE_LOCKED;
        final int GET_GAME = GET_LOCKED + Constants.PERCENTAGE_CASE_GAME;
        int ran = r.nextInt(100) + 1;
        Debug.log("RANDOM: " + ran);
        if (ran <= GET_TREASURE)
            return EventShakeFragment.CASE_TREASURE;
        else if (ran <= GET_QUOTE)
            return EventShakeFragment.CASE_QUOTE;
        else if (ran <= GET_RUBBISH)
            return EventShakeFragment.CASE_RUBBISH;
        else if (ran <= GET_LOCKED)
            return EventShakeFragment.CASE_LOCKED;
        else if (ran <= GET_GAME)
            return EventShakeFragment.CASE_GAME;
        else
            return EventShakeFragment.CASE_RUBBISH;

    }
}

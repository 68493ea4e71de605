package com.parse;

/**
 * Test helper: Parse keeps static state for the whole process, but each Robolectric test starts a
 * new Application, whose onCreate initialises Parse again.
 */
public final class ParseTestReset {

    public static void reset() {
        // The eventually queue's connectivity notifier is missing under Robolectric, so the queue
        // is dropped instead of destroyed.
        Parse.eventuallyQueue = null;
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}

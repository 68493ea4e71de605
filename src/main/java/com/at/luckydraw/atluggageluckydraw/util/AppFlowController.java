/*
 * Keeps one app-wide controller that starts activities and drives the support FragmentManager of
 * the activity registered through atActivity. atActivity must run first, because it supplies the
 * activity, the context for intents and the container id that every fragment transaction targets.
 * Each fragment is tagged and back-stacked under the same name, so after a pop the controller
 * looks up the top fragment by that entry's name and keeps currentFragment in step. fragmentLevel
 * counts pushes and pops alongside the back stack.
 */
package com.at.luckydraw.atluggageluckydraw.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.at.luckydraw.atluggageluckydraw.BaseActivity;
import com.at.luckydraw.atluggageluckydraw.R;

public class AppFlowController {

    private static AppFlowController instance;
    private BaseActivity currentActivity;
    /**
     * Static and overwritten on every atActivity call, so intents always start from the most
     * recently registered activity.
     */
    private static Context context;
    private Fragment currentFragment;
    private int fragmentLevel;
    /**
     * Stays 0 until atActivity sets it, and the fragment methods return without doing anything
     * while it is 0.
     */
    private int frameResource;

    public static AppFlowController getInstance() {
        if (null != instance) {
            return instance;
        }
        instance = new AppFlowController();
        return instance;
    }

    /**
     * Later calls replace the earlier registration, so the controller always acts on the last
     * activity passed in.
     */
    public void atActivity(BaseActivity act, int frame) {
        currentActivity = act;
        context = act;
        frameResource = frame;
    }


    public void changeActivity(Class<?> mClass) {
        Intent intent = new Intent(context, mClass);
        context.startActivity(intent);
    }

    public void changeActivityWithFlag(Class<?> mClass, int flag) {
        Intent intent = new Intent(context, mClass);
        intent.addFlags(flag);
        context.startActivity(intent);
    }

    /**
     * Clear all activity in stack and open the given activity
     *
     * @param mClass
     */
    public void changeActivityClearTask(Class<?> mClass) {
        Intent intent = new Intent(context, mClass);
        // NEW_TASK with CLEAR_TASK finishes every activity in the current task before the target
        // starts, so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void backTransaction() {
        FragmentManager manager = currentActivity.getSupportFragmentManager();
        // With one entry or none left there is nothing to go back to inside the activity, so the
        // whole process exits.
        if (manager.getBackStackEntryCount() <= 1) {
            System.exit(0);
        } else {
            manager.popBackStackImmediate();
            // The new top entry's name is also the tag its fragment was added with, which is how
            // the now-visible fragment is found.
            String currentFragmentName = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            currentFragment = manager.findFragmentByTag(currentFragmentName);
            fragmentLevel--;
        }
    }

    public void backTransactionWithActivityStack() {
        FragmentManager manager = currentActivity.getSupportFragmentManager();
        // Same as backTransaction, except that at the last entry only this activity finishes,
        // leaving earlier activities on the stack.
        if (manager.getBackStackEntryCount() <= 1) {
            Debug.log("currentActivity must finish");
            currentActivity.finish();
        } else {
            manager.popBackStackImmediate();
            String currentFragmentName = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
            currentFragment = manager.findFragmentByTag(currentFragmentName);
            fragmentLevel--;
        }
    }

    public void backToFirstLevelFragment() {
        FragmentManager manager = currentActivity.getSupportFragmentManager();
        // Pops until only the first entry remains; e.g. with 4 entries, three pops lower
        // fragmentLevel by 3.
        while (manager.getBackStackEntryCount() > 1) {
            manager.popBackStackImmediate();
            fragmentLevel--;
        }

        String currentFragmentName = manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName();
        currentFragment = manager.findFragmentByTag(currentFragmentName);
    }

    public void nextFragment(Fragment fragment) {
        if (frameResource == 0) {
            return;
        }

        String backStateName = fragment.getClass().getName();
        FragmentManager manager = currentActivity.getSupportFragmentManager();
        // A named pop with flags 0 removes everything above an existing entry of this class and
        // leaves that entry on top; true means the class was already stacked, so no new
        // transaction is made.
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped) { //fragment not in back stack, create it.
            int stackSize = manager.getBackStackEntryCount();
            if (stackSize > 0) { //so we can get the tag by the index of the last one
                //temp back stack since this method is called once and sometimes the same fragment is pushed twice.
                FragmentManager.BackStackEntry entry =
                        manager.getBackStackEntryAt(stackSize - 1);
                // The comparison uses the class name, so any instance of the same class counts as
                // the same entry.
                if (entry.getName().equals(backStateName)) {
                    manager.popBackStackImmediate();
                }
            }

            FragmentTransaction ft = manager.beginTransaction();
            // enter and exit animate a push and pop_exit animates the leaving fragment on back;
            // the 0 leaves the returning fragment without animation.
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, 0, R.anim.pop_exit);
            // add leaves the earlier fragment in the container underneath the new one, whereas
            // nextFragmentReplace uses replace.
            ft.add(frameResource, fragment, backStateName);
            ft.addToBackStack(backStateName);
            // commit is asynchronous, so the fragment attaches after this method returns even
            // though currentFragment is set at once.
            ft.commit();
            fragmentLevel++;
        }
        currentFragment = fragment;
    }

    /**
     * If the fragment is already in back stack, pop back to it, else replace with it.
     *
     * @param fragment
     */
    public void nextFragmentReplace(Fragment fragment) {
        if (frameResource == 0) {
            return;
        }

        String backStateName = fragment.getClass().getName();

        FragmentManager manager = currentActivity.getSupportFragmentManager();
        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

        if (!fragmentPopped) { //fragment not in back stack, create it.
            int stackSize = manager.getBackStackEntryCount();
            if (stackSize > 0) { //so we can get the tag by the index of the last one
                //temp back stack since this method is called once and sometimes the same fragment is pushed twice.
                FragmentManager.BackStackEntry entry =
                        manager.getBackStackEntryAt(stackSize - 1);
                if (entry.getName().equals(backStateName)) {
                    manager.popBackStackImmediate();
                }
            }

            FragmentTransaction ft = manager.beginTransaction();
            ft.setCustomAnimations(R.anim.enter, R.anim.exit, 0, R.anim.pop_exit);
            // replace removes the fragment currently in the container, and popping this entry
            // later brings it back.
            ft.replace(frameResource, fragment, backStateName);
            ft.addToBackStack(backStateName);
            ft.commit();
            fragmentLevel++;
        }
        currentFragment = fragment;
    }

    /**
     * Replace certain fragment with no animation
     *
     * @param fragment
     */
    public void replaceFragment(Fragment fragment) {
        if (frameResource == 0) {
            return;
        }

        fragmentLevel = 1;
        FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
        // Popping with a null name and INCLUSIVE empties the whole back stack, so the new fragment
        // becomes the only entry, tagged fragment_1, with no custom animation.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frameResource, fragment, ("fragment_" + fragmentLevel));
        transaction.addToBackStack(("fragment_" + fragmentLevel));
        transaction.commit();
        currentFragment = fragment;

    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

}

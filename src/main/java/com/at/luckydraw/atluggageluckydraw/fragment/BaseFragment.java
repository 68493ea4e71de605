/*
 * Base fragment that records in a shared flag whether it is between creation and destruction.
 */
package com.at.luckydraw.atluggageluckydraw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    /**
     * True from onCreate until onDestroy, and false before creation and after destruction.
     */
    protected boolean isActive = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isActive = false;
    }
}

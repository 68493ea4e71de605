package com.at.luckydraw.atluggageluckydraw;

import android.support.v4.app.FragmentActivity;

/**
 * Base of both activities; AppFlowController drives its support fragment manager.
 */
public class BaseActivity extends FragmentActivity {
}

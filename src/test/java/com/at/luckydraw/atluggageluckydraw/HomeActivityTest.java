package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.at.luckydraw.atluggageluckydraw.util.Util;

import org.junit.Test;

public class HomeActivityTest extends AppTest {

    @Test
    public void choosingARegionOpensTheLoginDialogWithItsTerms() {
        HomeActivity home = chooseRegion(R.id.region_china_button);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_login_dialog).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.dialog_login_fb_section).getVisibility());
        assertEquals(Util.readRawTextFile(app(), "cn_Cn.txt"), ((TextView) home.findViewById(R.id.dialog_terms)).getText().toString());
    }
}

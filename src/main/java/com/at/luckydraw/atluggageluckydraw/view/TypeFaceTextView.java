/*
 * Picks a font asset from the language SettingsManager reports and applies it once, in each
 * constructor. A later language change does not restyle views that already exist.
 */
package com.at.luckydraw.atluggageluckydraw.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;

/**
 * Text view in the current language's font: Korean and English have their own, every other
 * language the heiti font, as the fragments choose.
 */
public class TypeFaceTextView extends TextView {

    public TypeFaceTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // The layout editor preview skips the lookup and shows the default font.
        if (isInEditMode()) {
            return;
        }
        SettingsManager.LanguageType language = SettingsManager.getInstance(context).getCurrentLanguage();
        // Any language other than KR or ENG keeps this default asset.
        String asset = "st_heiti_medium.ttf";
        if (language == SettingsManager.LanguageType.KR) {
            asset = "apple_sd_gothic.otf";
        } else if (language == SettingsManager.LanguageType.ENG) {
            asset = "dk_yellow_lemon_sun.otf";
        }
        // A new Typeface is loaded from assets for each view created.
        setTypeface(Typeface.createFromAsset(context.getAssets(), asset));
    }
}

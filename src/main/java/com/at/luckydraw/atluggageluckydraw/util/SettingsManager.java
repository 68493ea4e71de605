/*
 * Holds the app's chosen language and applies it to the resources configuration, saving the choice
 * through PreferenceCenter as the LanguageType ordinal. checkLanguage picks the language on start:
 * a saved ordinal wins, and otherwise the device locale decides. changeLanguage applies and saves
 * the choice, while setLanguage only applies it again. getInstance has to run first, since init
 * fills the static locale table and sets the context.
 */
package com.at.luckydraw.atluggageluckydraw.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class SettingsManager {

    /**
     * The ordinals 0 to 3 (SC, KR, TW, ENG) are the indexes into locales and the stored preference
     * value.
     */
    public enum LanguageType {
        SC, KR, TW, ENG
    }

    public Context context;
    public LanguageType currentLanguage;
    /**
     * Holds the single instance that getInstance creates.
     */
    public static SettingsManager sharedManager = null;

    public static SettingsManager getInstance(Context appContext) {
        // Locking on the class means that only one instance is created and initialised, even when
        // several threads make the first call.
        synchronized (SettingsManager.class) {
            if (sharedManager == null) {
                sharedManager = new SettingsManager();
                sharedManager.init(appContext);
            }
        }

        return sharedManager;
    }

    public static final int LANG_CODE_ENG = 0;
    public static final int LANG_CODE_SC = 1;
    public static final int LANG_CODE_KR = 2;
    public static final int LANG_CODE_TW = 3;

    public static final int kLocaleCount = 4;
    public static Locale[] locales;
    public static String[] sysLanguageCode = {
            "en",
            "zh_CN",
            "zh_TW",
            "ko_KR"
    };

    public void init(Context appContext) {
        // Indexed by LanguageType ordinal
        locales = new Locale[kLocaleCount];
        // Order must match LanguageType, because changeLanguage indexes this array by ordinal: SC
        // is 0 and ENG is 3.
        locales[0] = Locale.SIMPLIFIED_CHINESE;
        locales[1] = Locale.KOREA;
        locales[2] = Locale.TRADITIONAL_CHINESE;
        locales[3] = Locale.ENGLISH;

        this.context = appContext;
    }


    /**
     * Updates the shared Resources configuration, so strings loaded later use the new locale, then
     * saves the ordinal so checkLanguage restores it on the next start.
     */
    public void changeLanguage(LanguageType lang) {
        currentLanguage = lang;
        // Change locale settings in the app.
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Debug.log("locales : " + currentLanguage.ordinal());
        conf.locale = locales[currentLanguage.ordinal()];
        res.updateConfiguration(conf, dm);
        PreferenceCenter.setLanguage(context, currentLanguage.ordinal());
    }

    /**
     * Applies currentLanguage again without saving it, so currentLanguage must already be set, for
     * example by checkLanguage.
     */
    public void setLanguage() {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        Debug.log("locales : " + currentLanguage.ordinal());
        conf.locale = locales[currentLanguage.ordinal()];
        res.updateConfiguration(conf, dm);
    }

    public void checkLanguage() {
        int checked = PreferenceCenter.getLanguage(context);
        // A stored ordinal is used directly as an index into LanguageType.values().
        if (checked != -1) {
            changeLanguage(LanguageType.values()[checked]);
        } else {
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            Log.v("Current language", lang);
            if (lang.contains(sysLanguageCode[3]))
                changeLanguage(LanguageType.ENG);
            else if (lang.contains("zh"))
                if (country.toLowerCase().contains("cn"))
                    changeLanguage(LanguageType.SC);
                else
                    changeLanguage(LanguageType.TW);
            else if (lang.contains("ko"))
                changeLanguage(LanguageType.KR);
            else
                changeLanguage(LanguageType.ENG);
        }
    }

    /**
     * Maps each language to a language_COUNTRY string, and ENG or any other value gives "en".
     */
    public String getLanguageCode() {
        return currentLanguage == LanguageType.KR
                ? "ko_KR"
                : currentLanguage == LanguageType.SC
                ? "zh_CN"
                : currentLanguage == LanguageType.TW
                ? "zh_TW"
                : "en";
    }

    /**
     * Same index as the stored preference and locales.
     */
    public int getOrderByLanguage() {
        return currentLanguage.ordinal();
    }

    public Locale getLocale() {
        // ENG, and any value not matched above, gives Locale.ENGLISH.
        return currentLanguage == LanguageType.TW
                ? Locale.TRADITIONAL_CHINESE
                : currentLanguage == LanguageType.SC
                ? Locale.SIMPLIFIED_CHINESE
                : currentLanguage == LanguageType.KR
                ? Locale.KOREA
                : Locale.ENGLISH;
    }

    public LanguageType getCurrentLanguage() {
        return currentLanguage;
    }

}

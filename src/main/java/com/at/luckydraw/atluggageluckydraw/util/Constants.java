package com.at.luckydraw.atluggageluckydraw.util;

/**
 * Constants class should only contains constants which CANNOT get from class or functions
 */
public class Constants {

    public static boolean isDebugging = true;

    public static int DAYS_AFTER_ENDED_AVAILABLE = 30;

    // Percentage for each case when S/he shakes the phone
    public static int PERCENTAGE_CASE_TREASURE = 30;
    public static int PERCENTAGE_CASE_QUOTE = 17;
    public static int PERCENTAGE_CASE_RUBBISH = 17;
    public static int PERCENTAGE_CASE_LOCKED = 17;
    public static int PERCENTAGE_CASE_GAME = 19;

    // Notification Request Code and Key
    public static int REQUEST_CODE_MISSING_ITEM_NOTIFICATION = 10001;
    public static int REQUEST_CODE_MISSING_COUPON_NOTIFICATION = 10002;
    public static String REQUEST_CODE_KEY = "notification_request_key";


}

/*
 * Holds compile-time constants: server endpoint URLs, each built by appending a path to one shared
 * base URL, plus two fixed SMS-related strings; there is no behaviour here.
 */
package com.garsabex.ecomlanka.app;

public class Config {
/**
 * Every URL constant below is concatenated from this value, so changing it repoints all of them at
 * once.
 */
public static final String BASE_URL = "https://www.ridehail-service.example";

    public static final String URL_REQUEST_SMS = BASE_URL + "/budget/android_sms/msg91/request_sms.php";

    public static final String URL_REQUEST = BASE_URL + "/budget/android_sms/msg91/service.php";

    public static final String URL_REQUEST_OLD = BASE_URL + "/api/androidnew/index_beeta.php";


    public static final String URL_VERIFY_OTP = BASE_URL + "/budget/android_sms/msg91/verify_otp.php";

    public static final String SMS_ORIGIN = "555000111";
    public static final String OTP_DELIMITER = "code";

}

/*
 * Static checks on text input: isSet rejects null and blank strings, and the mail and mobile
 * checks run an Android Patterns regex only on strings that pass isSet.
 */
package com.privenex.hiddenappsdetector.utils;

import android.util.Patterns;

public class DataValidator {
    public static boolean isSet(String value){
        // Whitespace-only text counts as unset: "   " gives false.
        return value!= null && !value.trim().isEmpty();
    }
    public static boolean isValidMail(String value){
        boolean valid = false;
        if (!isSet(value) ) {
            valid = false;
        } else {
            // matches() needs the whole string to fit the pattern, so trailing text after an
            // address makes it invalid.
            valid = Patterns.EMAIL_ADDRESS.matcher(value).matches();
        }
        return valid;
    }

    public static boolean isValidMobile(String value){
        boolean valid = false;
        if (!isSet(value) ) {
            valid = false;
        } else {
            valid = Patterns.PHONE.matcher(value).matches();
        }
        return valid;
    }
}

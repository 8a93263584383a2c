package com.brasanor.linked.util;

import android.text.TextUtils;
import android.util.Patterns;

public class Utils {

    /**
     * returns whether the specified email address is valid or not
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

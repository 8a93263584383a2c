/*
 * Product identifiers for in-app purchases. The IN_APP_PURCHASE_* fields copy the base values
 * once, at class load, so reassigning a base field later leaves them unchanged.
 */
package com.brasanor.linked.util;

public class InAppConstants {
    public static String ANDROID_TEST_PURCHASED = "android.test.purchased";
    public static String IN_APP_TEACHER_SUBSCRIPTION = "subscription";
    public static String IN_APP_KIDS_SUBSCRIPTION = "child";
    public static String IN_APP_KIDS_PARENT = "parent_subscription_new";

    public static String IN_APP_PURCHASE_TEACHER = IN_APP_TEACHER_SUBSCRIPTION;
    public static String IN_APP_PURCHASE_KIDS = IN_APP_KIDS_SUBSCRIPTION;
    public static String IN_APP_PURCHASE_PARENTS= IN_APP_KIDS_PARENT;



}

/*
 * Caches one SharedPreferences file named "castar" in private mode, plus one editor shared by
 * every caller in the process. getEditor reads the cached prefs, so getMyPrefs must be called
 * first, or getEditor fails with a NullPointerException.
 */
package com.brasanor.linked.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPrefs {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor edit;
    public static SharedPreferences getMyPrefs(Context con)
    {
        if(prefs==null)
            prefs = con.getSharedPreferences("castar", Context.MODE_PRIVATE);

        return prefs;

    }
    public static SharedPreferences.Editor getEditor()
    {
        // Every caller gets the same editor, so edits made by different callers build up until one
        // of them commits.
        if(edit == null)
            edit = prefs.edit();
        return edit;



    }
}

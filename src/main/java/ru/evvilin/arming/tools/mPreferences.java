/*
 * Reads and writes single values in the default shared preferences of the given context, one key
 * per call.
 */
package ru.evvilin.arming.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class mPreferences {
    /**
     * Overwritten by every call and used only within it, so it carries no state between calls.
     */
    private static SharedPreferences SP;

    public static String loadString(Context context, String item) {
        SP = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key returns the default, "" here and false or 0 in the other loaders, so an
        // absent key cannot be told from a stored default.
        return SP.getString(item, "");
    }

    public static boolean loadBoolean(Context context, String item) {
        SP = PreferenceManager.getDefaultSharedPreferences(context);
        return SP.getBoolean(item, false);
    }

    public static int loadInt(Context context, String item) {
        SP = PreferenceManager.getDefaultSharedPreferences(context);
        return SP.getInt(item, 0);
    }


    public static void saveString(Context context, String item, String Data) {
        SP = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor saveSP = SP.edit();
        saveSP.putString(item, Data);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following load sees the new value.
        saveSP.apply();
    }

    public static void saveBoolean(Context context, String item, boolean Data) {
        SP = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor saveSP = SP.edit();
        saveSP.putBoolean(item, Data);
        saveSP.apply();
    }

    public static void saveInt(Context context, String item, int Data) {
        SP = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor saveSP = SP.edit();
        saveSP.putInt(item, Data);
        saveSP.apply();
    }
}

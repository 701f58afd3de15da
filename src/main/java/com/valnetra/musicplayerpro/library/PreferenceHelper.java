/*
 * Reads and writes SharedPreferences values by key. Values go either to a private file named by
 * the caller or, for the default-string, float-array and int-array helpers, to one fixed file.
 * Every write goes through an editor and apply(), which updates memory at once and saves to disk
 * in the background. Arrays are stored as one comma-joined string and split back on read, and each
 * getter returns a fixed default when its key is absent.
 */
package com.valnetra.musicplayerpro.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceHelper implements DatabaseContract {

    public static void putInt(Context context, String key, int data, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, data);
        editor.apply();
    }

    public static void putDefaultString(Context context, String key, String data) {
        // Writes to the same fixed file that the float and int array helpers use.
        PreferenceHelper.putString(context, key, data, "com.valnetra.musicplayer.sharepreference");
    }

    public static void putString(Context context, String key, String data, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, data);
        editor.apply();
    }

    public static void putStringSet(Context context, String key, Set<String> data, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(key, data);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putFloats(Context context, String key, float[] floats) {
        // Joins the values with commas and no spaces; for example, {1.5f, 2f} is stored as
        // "1.5,2.0", and getFloats reverses this.
        StringBuilder builder = new StringBuilder();
        SharedPreferences settings = context.getSharedPreferences("com.valnetra.musicplayer.sharepreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int index = 0;
        for (float f : floats) {
            if (index == 0) {
                builder.append(f);
            } else {
                builder.append(",").append(f);
            }
            index++;
        }
        editor.putString(key, builder.toString());
        editor.apply();
    }

    public static String getString(Context context, String key, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    public static float[] getFloats(Context context, String key) {
        String json = context.getSharedPreferences("com.valnetra.musicplayer.sharepreference", Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            // A missing key yields the two-element default {-1, -1}, not an empty array as getInts
            // gives.
            return new float[]{-1f, -1f};
        }

        int index = 0;
        // Each comma-separated part is parsed on its own, so a stored value not written by
        // putFloats can throw NumberFormatException.
        String[] parts = json.split(",");
        float[] newFloats = new float[parts.length];
        for (String s : parts) {
            newFloats[index] = Float.parseFloat(s);
            index++;
        }
        return newFloats;
    }

    public static void putInts(Context context, String key, int[] ints) {
        // Uses the same format as putFloats; for example, {3, 7, 1} becomes "3,7,1".
        StringBuilder builder = new StringBuilder();
        SharedPreferences settings = context.getSharedPreferences("com.valnetra.musicplayer.sharepreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int index = 0;
        for (int i : ints) {
            if (index == 0) {
                builder.append(i);
            } else {
                builder.append(",").append(i);
            }
            index++;
        }
        editor.putString(key, builder.toString());
        editor.apply();
    }

    public static int getInt(Context context, String key, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key reads as -1.
        return settings.getInt(key, -1);
    }

    public static int[] getInts(Context context, String key) {
        String json = context.getSharedPreferences("com.valnetra.musicplayer.sharepreference", Context.MODE_PRIVATE).getString(key, null);
        if (json == null) {
            // A missing key yields an empty array.
            return new int[]{};
        }

        int index = 0;
        String[] parts = json.split(",");
        int[] newInts = new int[parts.length];
        for (String s : parts) {
            newInts[index] = Integer.parseInt(s);
            index++;
        }
        return newInts;
    }

    public static void clearPreferences(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key in the named file, not just one.
        editor.clear();
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, String name) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return settings.getBoolean(key, false);
    }
}

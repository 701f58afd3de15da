package com.valnetra.musicplayerpro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnetra.musicplayerpro.R;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class contains useful functionalities some of which used by different classes in the system.
 */
public class MediaUtils {

    /**
     * Format song sample rate to human readable version
     * @param sampleRate frequency in milliHertz, as the equalizer's bands are given
     * @return sample rate in kHz or Hz
     */
    public static String formatSampleRate(int sampleRate){
        // The input is divided by 1000 twice, so 1,000,000 mHz becomes "1kHz".
        if (sampleRate >= 1000000) {

            // =>10^6 mHz; display sample rate in kHz
            sampleRate = sampleRate / 1000;
            sampleRate = sampleRate / 1000;
            return sampleRate + "kHz";

        } else {

            // <10^6 mHz; display sample rate in Hz
            sampleRate = sampleRate / 1000;
            return sampleRate + "Hz";
        }
    }

    /**
     * Format song duration from milliseconds to minutes:seconds, or hours:minutes:seconds
     * from 60 minutes on
     * @param millis duration in milliseconds
     * @return formatted song duration
     */
    public static String formatDuration(long millis) {
        // The hour format starts at 60 minutes, so 60:30 prints as "01:00:30". For example,
        // 3,725,000 ms gives "01:02:05".
        if(TimeUnit.MILLISECONDS.toMinutes(millis) >= 60){
            return String.format(
                    Locale.US,
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
            );
        } else {
            return String.format(
                    Locale.US,
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
            );
        }
    }

    /**
     * Deletes the entries directly inside {@code dir}, then {@code dir} itself.
     */
    public static void deleteRecursively(File dir) {
        // Deletes only the direct children; a non-empty subdirectory is left in place and so is
        // the parent.
        if (dir.exists()) {
            File files[] = dir.listFiles();
            // listFiles returns null if dir is not a directory, which would throw here.
            for (File file : files) {
                file.delete();
            }
            dir.delete();
        }
    }

    /**
     * Determines if the device is connected to the internet
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields false rather than an exception.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static int getThemeColor(Context context) {
        int color;
        switch (PlayerSettings.getInstance(context).getTheme()) {
            case "black":
                // These are color resource ids, not color values. Any theme other than "white"
                // falls back to cool_black.
                color = R.color.cool_black;
                break;
            case "white":
                color = R.color.light200;
                break;
            default: color = R.color.cool_black;
        }
        return color;
    }
}

package com.valnetra.musicplayerpro.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Builds toasts that show a custom layout instead of plain text.
 */
public class ToastHelper {

    public static Toast makeToast(View view, Context context) {
        Toast toast = new Toast(context);
        toast.setView(view);
        return toast;
    }
}

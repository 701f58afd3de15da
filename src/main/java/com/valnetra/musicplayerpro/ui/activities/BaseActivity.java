package com.valnetra.musicplayerpro.ui.activities;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.valnetra.musicplayerpro.R;

/**
 * Abstract base class for activities of this app.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Order matters: allGranted and hasPermissions read index 0 as write and index 1 as read.
     */
    private static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Show DialogFragment to the user.
     *
     * @param dialog the DialogFragment instance.
     * @param tag    user specified tag to identify the dialog.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        //remove existing fragment of the same type
        Fragment existing = fm.findFragmentByTag(tag);
        // A fragment already under this tag is removed in the same transaction so two copies are
        // never shown.
        if (existing != null) {
            ft.remove(existing);
        }
        // Going back reverses the whole transaction, dismissing the dialog and restoring any
        // fragment removed above.
        ft.addToBackStack(null);
        dialog.show(ft, tag);
    }

    /**
     * Show fragment in fragment_container view
     *
     * @param frag   the fragment to be displayed
     * @param tag    user specified tag to identify the fragment
     */
    public void showFragment(android.support.v4.app.Fragment frag, String tag) {
        // Defaults to adding the transaction to the back stack.
        showFragment(frag, tag, true);
    }


    /**
     * Show fragment in fragment_container view, unless a fragment with the same tag exists.
     *
     * @param frag           the fragment to be displayed
     * @param tag            user specified tag to identify the fragment
     * @param addToBackstack whether the transaction is added to the back stack under the tag
     */
    public void showFragment(android.support.v4.app.Fragment frag, String tag, boolean addToBackstack) {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag(tag) == null) {
            android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, frag, tag);
            if (addToBackstack) {
                ft.addToBackStack(tag);
            }
            ft.commit();
        }
    }

    /**
     * Checks whether both storage permissions are granted.
     */
    protected boolean allGranted(int[] grantResults) {
        // Expects results in the order of storagePermissions, with at least two entries. Both must
        // be granted; one refusal makes the result false.
        return grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request for Storage permissions
     */
    protected void requestPermissions() {
        // 1107 must match the request code checked in SplashActivity.onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, storagePermissions, 1107);
    }

    /**
     * Check whether the app has permissions to read and write to the external storage.
     */
    protected boolean hasPermissions() {
        int writeResult = ContextCompat.checkSelfPermission(this, storagePermissions[0]);
        int readResult = ContextCompat.checkSelfPermission(this, storagePermissions[1]);
        // True only when both the write and the read permission are granted.
        return (writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED);
    }

}

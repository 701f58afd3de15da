package com.valnetra.musicplayerpro.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.valnetra.musicplayerpro.R;

/**
 * Non-cancellable progress dialog whose only way out is the cancel button.
 */
public class WaitingDialog extends DialogFragment {

	private Context ctx;
	private DialogInterface.OnClickListener cancelListener;

	/*
	 * CONSTRUCTORS
	 */

	public WaitingDialog() {
		super();
	}

	public static WaitingDialog newInstance(Context context, DialogInterface.OnClickListener cancelListener) {

		WaitingDialog f = new WaitingDialog();

		f.ctx = context;
		f.cancelListener = cancelListener;

		return f;
	}

	/*
	 * INSTANCE METHODS
	 */

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The layout is inflated from the activity, as the context passed to newInstance is null
		// after the fragment is recreated.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_waiting, null);
		
		builder.setView(v);
		builder.setNegativeButton(R.string.dialog_equalizer_warning_button_cancel, cancelListener);
		// Back and outside touches do not close the dialog, so the cancel listener is the only
		// exit. Set on the fragment, which applies its own flag to the dialog.
		setCancelable(false);

		return builder.create();
	}
}

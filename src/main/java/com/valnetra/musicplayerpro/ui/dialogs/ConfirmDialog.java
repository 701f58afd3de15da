package com.valnetra.musicplayerpro.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valnetra.musicplayerpro.R;

/**
 * Confirmation dialog whose texts are fixed by newInstance; only the two button actions vary.
 */
public class ConfirmDialog extends DialogFragment {

	private DialogInterface.OnClickListener positiveListener, negativeListener;
	private int titleRes, messageRes, positiveRes, negativeRes;
	
	/*
	 * CONSTRUCTORS
	 */
	
	public ConfirmDialog() {
		super();
	}
	
	/**
	 * Creates a confirmation {@link AlertDialog} fragment that asks the user to commit or cancel some action before to start.
	 * @param positiveListener - the action to execute.
	 * @param negativeListener - called when the user cancels.
	 */
	public static ConfirmDialog newInstance(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		
		ConfirmDialog f = new ConfirmDialog();
		
		// Title, message and button texts are always the equalizer warning and reset strings, so
		// this factory suits only that prompt.
		f.titleRes = R.string.dialog_equalizer_warning_title;
		f.messageRes = R.string.dialog_equalizer_warning_text;
		// Listeners are held in fields only, so after a framework recreation both are null and the
		// buttons just close the dialog.
		f.positiveListener = positiveListener;
		f.negativeListener = negativeListener;
		f.positiveRes = R.string.button_text_reset;
		f.negativeRes = R.string.dialog_equalizer_warning_button_cancel;
		
		return f;
	}
	
	/*
	 * INSTANCE METHODS
	 */
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(titleRes);
		builder.setIcon(R.drawable.ic_hearing_black);
		builder.setMessage(messageRes);
		builder.setPositiveButton(positiveRes, positiveListener);
		builder.setNegativeButton(negativeRes, negativeListener);
		
		return builder.create();
	}
}

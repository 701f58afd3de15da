/*
 * Shows a plain dialog with the title and message given to newInstance and no buttons; it closes
 * through the usual back press or outside touch.
 */
package com.valnetra.musicplayerpro.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public class MessageDialog extends DialogFragment {

	/**
	 * Set only by newInstance and read once, when onCreateDialog builds the dialog.
	 */
	private String title, message;
	
	/*
	 * CONSTRUCTORS
	 */
	
	public MessageDialog() {
		super();
	}
	
	/**
	 * Creates a generic {@link AlertDialog} fragment with message and title.
	 */
	public static MessageDialog newInstance(String title, String message) {
		
		MessageDialog f = new MessageDialog();
		
		f.title = title;
		f.message = message;
		
		return f;
	}
	
	/*
	 * INSTANCE METHODS
	 */
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(title);
		builder.setMessage(message);
		
		return builder.create();
	}
}

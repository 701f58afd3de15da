/*
 * Shows a dialog for renaming a playlist. The text field starts with the current name, the title
 * is formatted with that name, and the rename button sends whatever the field holds to
 * RenamePlaylistListener. The listener and the current name are set only through newInstance.
 */
package com.valnetra.musicplayerpro.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valnetra.musicplayerpro.R;

public class RenamePlaylistDialog extends DialogFragment {

	public static interface RenamePlaylistListener {
		public void onPlaylistRenamed(String newName);
	}

	private RenamePlaylistListener listener;
	private String playlistName;
	
	/*
	 * CONSTRUCTORS
	 */
	
	public RenamePlaylistDialog() {
		super();
	}
	
	public static RenamePlaylistDialog newInstance(RenamePlaylistListener listener, String playlistName) {
		
		RenamePlaylistDialog fragment = new RenamePlaylistDialog();
		
		fragment.listener = listener;
		fragment.playlistName = playlistName;
		
		return fragment;
	}
	
	/*
	 * INSTANCE METHODS
	 */
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.dialog_renameplaylist, null);
		
		final EditText nameInput = (EditText)v.findViewById(R.id.playlist_name);
		// Pre-filling lets the user edit the old name instead of retyping it.
		nameInput.setText(playlistName);
		
		builder.setTitle(String.format(getString(R.string.dialog_playlist_rename), playlistName));
		
		builder.setPositiveButton(getString(R.string.dialog_playlist_rename_button), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The new name is passed unchecked, so it may be empty or the same as the old one.
				if (listener != null)
					listener.onPlaylistRenamed(nameInput.getText().toString());
			}
		});
		
		builder.setView(v);

		builder.setNegativeButton(getString(R.string.dialog_equalizer_warning_button_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses cancel rather than dismiss, so any cancel handling on the dialog runs too.
				dialog.cancel();
			}
		});

        return builder.create();
    }
}

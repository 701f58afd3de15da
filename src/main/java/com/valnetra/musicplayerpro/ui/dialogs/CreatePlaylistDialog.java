/*
 * Shows a dialog with one text field for naming a new playlist and reports the name through
 * CreatePlaylistListener when the create button is pressed. The listener is set only through
 * newInstance, and the field comes from the layout also used for renaming.
 */
package com.valnetra.musicplayerpro.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.valnetra.musicplayerpro.R;

public class CreatePlaylistDialog extends DialogFragment {

	public static interface CreatePlaylistListener {
		public void onPlaylistCreated(String playlistName);
	}

	private CreatePlaylistListener listener;
	
	/*
	 * CONSTRUCTORS
	 */
	
	public CreatePlaylistDialog() {
		super();
	}
	
	public static CreatePlaylistDialog newInstance(CreatePlaylistListener listener) {
		
		CreatePlaylistDialog fragment = new CreatePlaylistDialog();
		
		fragment.listener = listener;
		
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
		
		builder.setPositiveButton(R.string.dialog_create_playlist_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				String name = nameInput.getText().toString();
				
				// Empty input, or a missing listener, closes the dialog without a callback, so the
				// listener only ever receives a non-empty name.
				if (listener != null && !TextUtils.isEmpty(name))
					listener.onPlaylistCreated(name);
			}
		});

		builder.setNegativeButton(R.string.dialog_equalizer_warning_button_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel goes through dialog.cancel, so any cancel handling attached to the dialog
				// also runs.
				dialog.cancel();
			}
		});

		builder.setView(v);
		builder.setTitle(R.string.contentdesc_dialog_song_action_createnew);
		builder.setIcon(R.drawable.ic_playlist_add);
		
        return builder.create();
    }
}

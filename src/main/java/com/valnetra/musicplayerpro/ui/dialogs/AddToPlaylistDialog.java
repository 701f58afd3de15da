/*
 * Builds a dialog that adds songs either to an existing playlist, picked from a spinner, or to a
 * new one whose name is typed in. newInstance stores the listener and a copy of the names.
 * onCreateDialog fills the spinner with a title looked up for each name, and two radio buttons
 * decide which input is active. The spinner position and the radio choice are kept until the add
 * button is pressed, which then hands a single name to the listener.
 */
package com.valnetra.musicplayerpro.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.util.PlaylistUtils;

import java.util.Arrays;

public class AddToPlaylistDialog extends DialogFragment {

	/**
	 * Receives the result: each press of the add button calls at most one of these methods, and
	 * neither is called when the listener is null.
	 */
	public static interface AddToPlaylistListener {
		public void onAddToExistingPlaylist(String playlistName);
		public void onAddToNewPlaylist(String newPlaylistName);
	}

	private AddToPlaylistListener listener;
	private CharSequence[] playlistNames;
	/**
	 * Index into playlistNames of the spinner's current item; only the spinner listener writes it,
	 * and the add button reads it.
	 */
	private int selectedIndex;
	
	/*
	 * CONSTRUCTORS
	 */
	
	public AddToPlaylistDialog() {
		super();
	}
	
	/**
	 * The listener and names are set only here, so this must be used rather than the constructor.
	 * A null array leaves playlistNames null, which gives an empty spinner and forces the
	 * new-playlist choice.
	 */
	public static AddToPlaylistDialog newInstance(AddToPlaylistListener listener, CharSequence[] playlistNames) {
		
		AddToPlaylistDialog fragment = new AddToPlaylistDialog();
		
		fragment.listener = listener;
		// The array is copied so a later change to the caller's array does not reach the dialog.
		if (playlistNames != null)
			fragment.playlistNames = Arrays.copyOf(playlistNames, playlistNames.length);
		
		return fragment;
	}
	
	/*
	 * INSTANCE METHODS
	 */
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

		// One-element array so the anonymous listeners can change the choice; true means add to
		// the spinner's playlist, false means create one from the typed name.
		final boolean[] addToExisting = new boolean[]{true};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.dialog_songactions, null);
		
		final EditText nameInput = (EditText)v.findViewById(R.id.create_new_playlist);
		final Spinner spinner = (Spinner)v.findViewById(R.id.playlist_spinner);
		
		if (playlistNames != null) {
			// The spinner shows the titles; playlistNames keeps the names the listener is given.
			CharSequence[] playlistTitles = new CharSequence[playlistNames.length];
			for (int i = 0; i < playlistNames.length; i++) {
				playlistTitles[i] = PlaylistUtils.getPlaylistTitle(getActivity(), playlistNames[i].toString());
			}
			
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, playlistTitles);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// The spinner has one item per name in the same order, so position also indexes
				// playlistNames.
				selectedIndex = position;
			}
		});
		
		RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the create button counts as choosing an existing playlist, and
				// that includes the add-to-existing button.
				switch(checkedId) {
					case R.id.radiobutton_createnewplaylist:
						nameInput.setEnabled(true);
						spinner.setEnabled(false);
						addToExisting[0] = false;
					break;
					
					default:
						nameInput.setEnabled(false);
						spinner.setEnabled(true);
						addToExisting[0] = true;
					break;
				}
			}
		});
		
		// Checking a button fires the listener above, so with playlists the input starts disabled,
		// the spinner enabled and the flag true; with none, only a new playlist can be chosen.
		boolean hasPlaylists = playlistNames != null && playlistNames.length > 0;
		v.findViewById(R.id.radiobutton_addplaylist).setEnabled(hasPlaylists);
		radioGroup.check(hasPlaylists ? R.id.radiobutton_addplaylist : R.id.radiobutton_createnewplaylist);
		
		builder.setView(v);

		builder.setTitle(getActivity().getString(R.string.explorer_song_action_addtoplaylist));
		
		builder.setPositiveButton(getActivity().getString(R.string.explorer_song_action_add_button), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no names, the existing-playlist button is disabled and the create button is
				// checked, so this flag is false. It is true only when there is at least one name,
				// which keeps selectedIndex inside playlistNames.
				if (addToExisting[0]) {
					if (listener != null)
						listener.onAddToExistingPlaylist(playlistNames[selectedIndex].toString());
				} else {
					// The typed name is passed as is, even when empty.
					if (listener != null)
						listener.onAddToNewPlaylist(nameInput.getText().toString());
				}
				
			}
		});

		// Nothing to do on cancel; the button dismisses the dialog by itself.
		builder.setNegativeButton(getActivity().getString(R.string.dialog_equalizer_warning_button_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

        return builder.create();
    }
}

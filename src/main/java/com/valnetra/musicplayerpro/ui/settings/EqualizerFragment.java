/*
 * Shows one seek bar per equalizer band from EffectController.BAND_FREQUENCIES, a preset spinner,
 * a reset button and an on/off switch in the options menu, all tied to the player service's effect
 * controller. onCreateView fetches the controller and builds the bands only when it exists, then
 * refreshFromService copies the saved state onto the views. Turning the equalizer off locks the
 * bands under an overlay and resets them, and turning it on unlocks them. The switch, the spinner
 * and the band bars feed back into one another through setCustomMode, and settings are saved on
 * every pause.
 */
package com.valnetra.musicplayerpro.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.services.PlayerConnection;
import com.valnetra.musicplayerpro.services.effect.EffectControl;
import com.valnetra.musicplayerpro.services.effect.EffectController;
import com.valnetra.musicplayerpro.ui.EqualizerPreview;
import com.valnetra.musicplayerpro.ui.activities.BaseActivity;
import com.valnetra.musicplayerpro.ui.dialogs.ConfirmDialog;
import com.valnetra.musicplayerpro.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class EqualizerFragment extends Fragment implements View.OnClickListener {

	private Spinner presetSpinner;
	private EqualizerPreview preview;
	private Button resetButton;
	private Switch enableSwitch;
	private RelativeLayout overlay;
	
	private List<SeekBar> bandBars;
	private EffectControl equalizer;
	/**
	 * One flag per band, set while that band sits near either end; four or more set flags bring up
	 * a reset prompt.
	 */
	private boolean[] bandFlags = new boolean[EffectController.BAND_FREQUENCIES.length];
	/**
	 * The bar progress that means 0 dB: a progress of 20 shows 5dB, and a progress of 10 shows
	 * -5dB.
	 */
	public static int bandZero = 15;

	/*
	 * CONSTRUCTORS
	 */

	public EqualizerFragment() {
		super();
	}

	/*
	 * INSTANCE METHODS
	 */


	/**
	 * Called when the user has finished moving a band.
	 * <p>Offers a reset when four or more bands are near their limits.</p>
	 */
	private void onBandLevelChanged(int band, int newLevel) {
		
		// Above 28 or below 2 counts as extreme, so a bar at 29 is flagged and one at 15 clears
		// its flag.
		bandFlags[band] = (newLevel > 28 || newLevel < 2);
		
		// check if we have to reset
		int extremeBandCount = 0;
		
		for (boolean bandFlag : bandFlags) {
			if (bandFlag) {
				extremeBandCount++;
			}
		}
		
		// The prompt appears every time a band is released while four or more flags are set, not
		// only when the count first reaches four.
		if (extremeBandCount >= 4) {
			
			ConfirmDialog f = ConfirmDialog.newInstance(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// reset bands
					resetBands();
					// reset band flags
					clearBandFlags();
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			((BaseActivity)getActivity()).showDialog(f, "MusicPlayerDialog");
		}
	}

	private void bindViews(View v) {

		// setup dim overlay
		overlay = (RelativeLayout)v.findViewById(R.id.equalizer_overlay);
		overlay.setOnClickListener(this);

		preview = (EqualizerPreview)v.findViewById(R.id.equalizer_preview);
		preview.setNumberOfPonts(EffectController.BAND_FREQUENCIES.length);

		LinearLayout bandHost = (LinearLayout)v.findViewById(R.id.bandhost);
		int index = 0;

		for (int frequency : EffectController.BAND_FREQUENCIES) {
			// Each band gets its own inflated row, added to bandHost in frequency order, so an
			// index into bandBars matches the band index.
			View root = LayoutInflater.from(getActivity()).inflate(R.layout.item_equalizer, null);

			final SeekBar bar = (SeekBar)root.findViewById(R.id.band);
			final TextView frequencyView = (TextView)root.findViewById(R.id.bandfrequency);
			final TextView stateView = (TextView)root.findViewById(R.id.bandstate);

			frequencyView.setText(MediaUtils.formatSampleRate(frequency));
			frequencyView.setContentDescription(MediaUtils.formatSampleRate(frequency));
			// The first label comes from the bar's progress before any level is loaded; later
			// setProgress calls update it through onProgressChanged.
			stateView.setText(String.valueOf(bar.getProgress() - bandZero) + "dB");

			// band is the position in BAND_FREQUENCIES, and eqBand is the controller's own index
			// for that frequency; setBandGain receives both.
			final short eqBand = equalizer.getBandIndex(frequency);
			final int band = index;
			
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					onBandLevelChanged(band, seekBar.getProgress());
					
					// Any band moved by hand switches the spinner to entry 1, the custom preset,
					// whose listener then reloads the saved levels.
					if (presetSpinner != null) {
						if (presetSpinner.getSelectedItemPosition() != 1)
							presetSpinner.setSelection(1);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					
					String db = String.valueOf(progress - bandZero) + "dB";
					stateView.setText(db);
					stateView.setContentDescription(db);

					// Only user moves change the preview and the effect; a programmatic
					// setProgress only updates the label.
					if (fromUser) {
						preview.setProgress(band, progress);
						equalizer.setBandGain(band, eqBand, progress);
					}
				}
			});
			
			bandBars.add(bar);
			bandHost.addView(root);

			index++;
		}

		resetButton = (Button)v.findViewById(R.id.resete_qualizer);
		resetButton.setOnClickListener(this);

		presetSpinner = (Spinner)v.findViewById(R.id.predefinedspinner);

		ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, buildPresetNames());
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		presetSpinner.setAdapter(spinnerAdapter);
		presetSpinner.setOnItemSelectedListener(presetSelectedListener);

		refreshFromService();
	}
	
	/**
	 * Unlocks the bands, or locks and resets them.
	 * @param custom - true to unlock the bands
	 */
	private void setCustomMode(boolean custom) {
		
		if (custom)
			unlockBands();
		else {
			lockBands();
			resetBands();
		}
	}
	
	/**
	 * Applies the band levels reported by the equalizer on the bars.
	 */
	private void applySavedBands() {
		
		// getBandLevels must return at least one level per bar, in bar order.
		int[] savedLevels = equalizer.getBandLevels();
		int savedIndex = 0;
		
		for (SeekBar bar : bandBars) {
			bar.setProgress(savedLevels[savedIndex]);
			savedIndex++;
		}
	}

	private CharSequence[] buildPresetNames() {

		// Two fixed entries come before the controller's presets: with 5 presets the array has 7
		// items, and item 4 is preset 2.
		final int presetCount = equalizer.getPresetCount() + 2;
		CharSequence[] array = new CharSequence[presetCount];

		short j = 0;

		for (int i = 0; i < presetCount; i++) {

			if (i == 0)
				array[i] = getString(R.string.equalizer_preset_default);
			else if (i == 1)
				array[i] = getString(R.string.equalizer_preset_custom);
			else
				array[i] = equalizer.getPresetName(j++);
		}

		return array;
	}

	/**
	 * Resets the bands to zero level.
	 */
	private void resetBands() {

		// Moving every bar to bandZero relabels each band as 0dB without touching the effect,
		// since fromUser is false; equalizer.resetBands resets the effect itself.
		for (SeekBar seekBar : bandBars) {
			seekBar.setProgress(bandZero);
		}

		preview.reset();
		equalizer.resetBands();
		
		clearBandFlags();
	}
	
	/**
	 * Clears the flags of the bands.
	 */
	private void clearBandFlags() {
		for (int i = 0; i < bandFlags.length; i++) {
			bandFlags[i] = false;
		}
	}
	
	/**
	 * Refresh the current values of bands from the equalizer.
	 */
	public void refreshFromService() {
		
		if (equalizer.isEnabled()) {
			// set views values
			
			if (equalizer.isCustomPreset()) {
				// get all band's levels
				int[] lastSettings = equalizer.getSavedLevels();
				
				// Saved levels are used only when they cover every bar; a length mismatch returns
				// at once, leaving the spinner and the lock state unchanged.
				if (lastSettings != null) {
					if (lastSettings.length != bandBars.size())
						return;
					
					int index = 0;
					
					// bands
					for (SeekBar bar : bandBars) {
						bar.setProgress(lastSettings[index]);
						index++;
					}
					
					// preview of bands
					preview.setLoadSettings(lastSettings);
				}
			}
			
			if (presetSpinner != null)
				presetSpinner.setSelection(equalizer.getPreset());

			// When the equalizer is enabled the bands are unlocked, whichever preset is selected.
			setCustomMode(true);
		} else {
			// the equalizer is disabled
			setCustomMode(false);
		}
	}

	public void release() {
		PlayerConnection.service.getEffectController().saveSettings();
	}
	
	/**
	 * Locks the bands from user tampering.
	 */
	public void lockBands() {
		// The overlay's click handler ignores the click, so a click on the overlay does nothing.
		overlay.setVisibility(View.VISIBLE);
		
		resetButton.setEnabled(false);
		resetButton.setClickable(false);
		
		// setChecked runs only when the state differs, so the switch listener fires once, and its
		// call back into setCustomMode finds the switch already in place.
		if (enableSwitch != null) {
			if (enableSwitch.isChecked())
				enableSwitch.setChecked(false);
		}
	}
	
	/**
	 * Unlocks the bands for user interaction.
	 */
	public void unlockBands() {

		overlay.setVisibility(View.GONE);
		
		resetButton.setEnabled(true);
		resetButton.setClickable(true);
		
		if (enableSwitch != null) {
			if (!enableSwitch.isChecked())
				enableSwitch.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.resete_qualizer) {
			// reset the qualizer
			resetBands();
		} else if (v.getId() == R.id.equalizer_overlay) {
			// the user click a disabled band - do nothing
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// find switch button
		enableSwitch = (Switch)menu.findItem(R.id.equalizer_switch).getActionView().findViewById(R.id.equalizer_switch);

		if (enableSwitch != null) {

			enableSwitch.setOnCheckedChangeListener(enableCheckedListener);
			enableSwitch.setChecked(equalizer.isEnabled());
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_equalizer, container, false);
		
		bandBars = new ArrayList<SeekBar>();

		equalizer = PlayerConnection.service.getEffectController();

		// Without a controller no band rows are built, and bandBars stays empty.
		if (equalizer != null)
			bindViews(v);
		
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {

		// Settings are saved before super.onPause, on every pause.
		release();
		super.onPause();
	}

	// EVENT HANDLERS

	/**
	 * Called when user selected new preset of the equalizer.
	 */
	private AdapterView.OnItemSelectedListener presetSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (equalizer != null) {
				// The spinner position goes to the controller unchanged, so it includes the two
				// fixed entries.
				equalizer.setPreset((short)position);
				
				// A real preset copies the controller's band levels onto the bars, and the custom
				// entry reloads the saved custom levels. The default entry leaves the bars as they
				// are.
				if (position > 1)
					applySavedBands();
				else if (position == 1)
					refreshFromService();
				
				// Choosing anything but the default while the switch is off turns custom mode on.
				// That sets the switch, and the switch's listener then enables the equalizer.
				if (position != 0 && !enableSwitch.isChecked())
					setCustomMode(true);
			}
		}
	};

	/**
	 * Called when user enabled or disabled the equalizer.
	 */
	private CompoundButton.OnCheckedChangeListener enableCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// The controller is updated first, then the bands are locked or unlocked to match.
			equalizer.setEnabled(isChecked);
			
			if (enableSwitch.isChecked() == isChecked)
				setCustomMode(isChecked);
		}
	};
}

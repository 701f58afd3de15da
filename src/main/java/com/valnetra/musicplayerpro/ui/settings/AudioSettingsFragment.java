/*
 * Shows two seek bars, bass strength and left/right balance, which write straight to the player
 * service's effect controller while the user drags them. syncFromService reads the current values
 * back onto the bars when the view is built. Both directions use the same scales: one bass step is
 * 100 strength units, and balance step 5 is the centre, with one channel lowered by 0.2 for each
 * step away from it.
 */
package com.valnetra.musicplayerpro.ui.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.services.PlayerConnection;

public class AudioSettingsFragment extends Fragment {

	private SeekBar bassBar, balanceBar;
	private TextView bassLabel;

	/*
	 * CONSTRUCTORS
	 */

	public AudioSettingsFragment() {
		super();
	}

	/*
	 * INSTANCE METHODS
	 */

	public void syncFromService() {

		// Needs PlayerConnection.service to be set; balance holds the left level and then the
		// right level, and -1 in the first slot means there is no value.
		float[] balance = PlayerConnection.service.getEffectController().getBalance();

		if (bassBar != null) {
			
			short bassStrength = PlayerConnection.service.getEffectController().getBassStrength();
			
			// -1 means there is no strength to show, so the bar and label keep their state.
			// Otherwise a strength of 700 sets step 7 and a label of 70%.
			if (bassStrength != -1) {
				bassBar.setProgress(bassStrength / 100);
				bassLabel.setText((bassStrength / 10) + "%");
			}
		}
		
		if (balanceBar != null && balance[0] != -1.0f) {
			
			// A left level below full puts the bar left of centre: 0.4 gives about 2, and the cast
			// drops any fraction. A right level below full mirrors this, so 0.4 gives 10 - 2 = 8.
			// Both channels at full means centre, step 5.
			if (balance[0] < 1.0f) {
				double progress = balance[0] / 0.2f;
				
				balanceBar.setProgress((int)progress);
			} else if (balance[1] < 1.0f) {
				double progress = 10.0f - (balance[1] / 0.2f);
				balanceBar.setProgress((int)progress);
			} else
				balanceBar.setProgress(5);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_audiosettings, container, false);
		bassBar = (SeekBar)v.findViewById(R.id.bass_seekbar);
		bassBar.setOnSeekBarChangeListener(bassListener);
		
		bassLabel = (TextView)v.findViewById(R.id.text_bass_percent);

		balanceBar = (SeekBar)v.findViewById(R.id.balance_seekbar);
		balanceBar.setOnSeekBarChangeListener(balanceListener);

		syncFromService();
		
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.equalizer_switch).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	SeekBar.OnSeekBarChangeListener bassListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags write to the controller, so the setProgress calls in syncFromService
			// are not sent back.
			if (fromUser) {
				// set strength of bass
				PlayerConnection.service.getEffectController().setBassStrength((short)(progress * 100));
				bassLabel.setText((progress * 10) + "%");
				bassLabel.setContentDescription((progress * 10) + "%");
			}
		}
	};

	SeekBar.OnSeekBarChangeListener balanceListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				
				// one side stays at full level, the other is reduced in steps of 0.2
				float left, right;
				
				// Step 2 gives left 0.4 and right 1.0; step 5 gives both 1.0; step 8 gives right
				// 0.4.
				if (progress < 5) {
					left = 0.2f * progress;
					right = 1.0f;
				} else {
					left = 1.0f;
					right = 0.2f * (10 - progress);
				}
				
				PlayerConnection.service.getEffectController().setBalance(left, right);
            }
        }
    };
}

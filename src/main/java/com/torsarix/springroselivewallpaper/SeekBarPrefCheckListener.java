/*
 * Keeps a SeekBarPref's checkbox, its seek bar and the stored setting in step: each check change
 * enables or disables the bar, commits the state under "seekBarEnabled" plus the pref's index, and
 * then calls notifyChanged.
 */
package com.torsarix.springroselivewallpaper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

class SeekBarPrefCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final SeekBarPref pref;
	
	SeekBarPrefCheckListener(SeekBarPref pref) {
		this.pref = pref;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		final SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(pref.getContext()).edit();
		pref.seekBar.setEnabled(isChecked);		
		editor.putBoolean("seekBarEnabled"+pref.prefIndex, isChecked);
		editor.commit();
		pref.notifyChanged();

	}
}

/*
 * A preference row that shows an icon, a seek bar, the current value with text on either side, and
 * a checkbox whose state is stored under "seekBarEnabled" plus prefIndex. The bar's progress runs
 * from 0 to max minus min, and value equals progress plus min, so every conversion adds or
 * subtracts minValue. The SeekBar created in a constructor is replaced in onBindView by the one
 * from the bound layout. updateViews then pushes the stored value, enabled flag and unit texts
 * into the views. onProgressChanged snaps the value, asks the change listener, then persists it.
 */
package com.torsarix.springroselivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPref extends Preference implements SeekBar.OnSeekBarChangeListener {

	private TextView valueText;
	private CheckBox enabledCheckBox;

	private int maxValue = 100;
	private int minValue = 0;
	private int interval = 1;
	private int value;
	private Bitmap icon;
	/**
	 * Suffix of the "seekBarEnabled" key, so separate instances keep separate flags; instances
	 * built from XML keep 0, because readAttributes never sets it.
	 */
	int prefIndex = 0;
	private String unitsLeft = "";
	private String unitsRight = "";
	SeekBar seekBar;

	/**
	 * Code-built variant with range 1 to 20 and value 10, so the bar's max is 19 and value 10 sits
	 * at progress 9.
	 */
	public SeekBarPref(Context context, Bitmap icon, int prefIndex) {
		super(context);

		maxValue = 20;
		value = 10;
		minValue = 1;

		this.icon = icon;
		this.unitsLeft = "";
		this.unitsRight = "";
		this.prefIndex = prefIndex;
		interval = 1;

		seekBar = new SeekBar(context);
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		
		setWidgetLayoutResource(R.layout.seek_bar_preference);
	}

	public SeekBarPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttrs(context, attrs);
	}

	public SeekBarPref(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttrs(context, attrs);
	}

	private void initFromAttrs(Context context, AttributeSet attrs) {
		readAttributes(attrs);

		// The attribute set is also handed to the SeekBar, so the same XML attributes apply to the
		// bar itself.
		seekBar = new SeekBar(context, attrs);
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// A missing key counts as enabled.
		boolean enabled = preferences.getBoolean("seekBarEnabled" + prefIndex, true);
		seekBar.setEnabled(enabled);
		
		setWidgetLayoutResource(R.layout.seek_bar_preference);
	}

	private void readAttributes(AttributeSet attrs) {
		// max is read from the Android namespace, while min, units and interval are read from the
		// literal "seekbar" namespace string.
		maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
		minValue = attrs.getAttributeIntValue("seekbar", "min", 0);

		unitsLeft = getAttrString(attrs, "seekbar", "unitsLeft", "");
		String units = getAttrString(attrs, "seekbar", "units", "");
		// unitsRight falls back to "units", which itself falls back to empty text.
		unitsRight = getAttrString(attrs, "seekbar", "unitsRight", units);

		try {
			String newInterval = attrs.getAttributeValue("seekbar", "interval");
			// A non-numeric interval makes parseInt throw; the catch keeps the earlier interval of
			// 1.
			if (newInterval != null) interval = Integer.parseInt(newInterval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getAttrString(AttributeSet attrs, String namespace, String name, String defaultValue) {
		String s = attrs.getAttributeValue(namespace, name);
		if (s != null) defaultValue = s;
		return defaultValue;
	}

	/**
	 * Only the field changes; the bar's max is recomputed from it at the next onBindView.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View layout = super.onCreateView(parent);
		// The cast relies on the inherited layout root being a LinearLayout, which is switched to
		// vertical so the widget area stacks below the title instead of beside it.
		LinearLayout linLayout = (LinearLayout)layout;
		linLayout.setOrientation(LinearLayout.VERTICAL);
		enabledCheckBox = layout.findViewById(R.id.seekBarPrefEnabled);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean bValue = preferences.getBoolean("seekBarEnabled" + prefIndex, true);
		enabledCheckBox.setChecked(bValue);
		enabledCheckBox.setOnCheckedChangeListener(new SeekBarPrefCheckListener(this));
		
		return layout;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		
		if(view != null)
		{
			// This replaces the constructor's bar with the bound layout's bar, so its max and
			// listener must be set again here.
			seekBar = view.findViewById(R.id.seekBarPrefSeekBar);
			seekBar.setMax(maxValue - minValue);
			seekBar.setOnSeekBarChangeListener(this);
		}
		updateViews(view);
	}

	protected void updateViews(View view) {
		// If any view lookup fails, or enabledCheckBox is still null, the exception is only
		// printed and the remaining views keep their old contents.
		try {
			ImageView iconView = view.findViewById(R.id.seekBarPrefIcon);
			iconView.setImageDrawable(new BitmapDrawable(getContext().getResources(), icon));

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			boolean bValue = preferences.getBoolean("seekBarEnabled" + prefIndex, true);
			// enabledCheckBox is assigned in onCreateView, so this line depends on that method
			// having run first.
			enabledCheckBox.setChecked(bValue);
			seekBar.setEnabled(bValue);
			
			valueText = view.findViewById(R.id.seekBarPrefValue);
			valueText.setText(String.valueOf(value));
			valueText.setMinimumWidth(30);

			seekBar.setProgress(value - minValue);

			TextView unitsRightView = view.findViewById(R.id.seekBarPrefUnitsRight);
			unitsRightView.setText(unitsRight);

			TextView unitsLeftView = view.findViewById(R.id.seekBarPrefUnitsLeft);
			unitsLeftView.setText(unitsLeft);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Example: min 1, max 20, interval 5, progress 12 gives 13; 13/5 = 2.6 rounds to 3, so the
		// value becomes 15.
		int newValue = value + minValue;

		if (newValue > maxValue)
			newValue = maxValue;
		else if (newValue < minValue)
			newValue = minValue;
		else if (interval != 1 && newValue % interval != 0)
			newValue = Math.round(((float)newValue)/interval)*interval;

		// change rejected, rollback to the last value
		if (!callChangeListener(newValue)) {
			// Moves the bar back to the progress of the last accepted value.
			seek.setProgress(this.value - minValue); 
			return; 
		}

		// change accepted, store it
		this.value = newValue;
		valueText.setText(String.valueOf(newValue));
		persistInt(newValue);
	}

	@Override
	protected void notifyChanged() {
		super.notifyChanged();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		notifyChanged();
	}

	@Override 
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		// Returns 100 when the default-value attribute is not defined.
		return ta.getInt(index, 100);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// When nothing is persisted, the current field is the fallback: 10 for the code-built
			// constructor, 0 for XML-built ones.
			value = getPersistedInt(value);
		} else {
			int temp = 0;
			try {
				// A default that is not an Integer makes the cast throw; temp stays 0, and 0 is
				// persisted.
				temp = (Integer)defaultValue;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			persistInt(temp);
			this.value = temp;
		}
	}
	
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Each constructor creates seekBar, so it is already set here.
        seekBar.setEnabled(enabled);
    }
    
    @Override
    public void onDependencyChanged (Preference dependency, boolean disableDependent) {
      super.onDependencyChanged(dependency, disableDependent);
      // Disable movement of seek bar when dependency is false
      if (seekBar != null) {
          // The bar follows the dependency alone; the stored checkbox flag is not consulted.
          seekBar.setEnabled(! disableDependent);
      }
    }
    
}

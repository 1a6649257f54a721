/*
 * Offers background images from the app's assets as list choices, after a first "dynamic gallery"
 * choice whose value is "-1". The constructor decodes each asset name with
 * AssetCrypto.decryptString and picks one orientation tag from the first tagged background name.
 * It then keeps only background names carrying that tag, storing the raw, undecoded names as
 * values. onSetInitialValue rescans with that stored tag and rebuilds the values before the saved
 * value is restored. onPrepareDialogBuilder shows the choices through an ImageListAdapter.
 */
package com.torsarix.springroselivewallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackListPref extends ListPreference {

    /**
     * Orientation tag a decoded name must contain to be listed; the constructor sets it and
     * onSetInitialValue reuses it.
     */
    private String m_OrMode;
    private List m_FileValues = null;
    private List m_Entries = null;
    private List m_EntryValues = null;

    public BackListPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BackListPref);
        // elements, m_Entries and m_EntryValues are filled in step, so index i means the same
        // choice in all three.
        List<String> elements = new ArrayList<String>();
        m_Entries = new ArrayList<>();
        m_EntryValues = new ArrayList<>();
        String[] Files = null;
        try {
            Files = context.getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fallback when no name carries an orientation tag: filtering then needs a decoded name
        // containing "background".
        m_OrMode = "background";
        elements.add("");
        m_Entries.add(context.getResources().getString(R.string.galleryDynamic));
        m_EntryValues.add(String.valueOf(-1));

        // Detect which orientation suffix the background assets use
        for( String file: Files) {
            String dFile = AssetCrypto.decryptString(file);
            if( (dFile.contains("_hor") || dFile.contains("_landscape")) && dFile.contains("ground") ){
                if(dFile.contains("_hor")) {
                    m_OrMode = "_hor";
                }
                else
                    if(dFile.contains("_landscape")) {
                        m_OrMode = "_landscape";
                    }
                break;
            }
            else
                if( (dFile.contains("_vert") || dFile.contains("_portrait")) && dFile.contains("ground") ){
                    if(dFile.contains("_vert")) {
                        m_OrMode = "_vert";
                    }
                    else
                        if(dFile.contains("_portrait")) {
                            m_OrMode = "_portrait";
                        }
                    break;
                }
        }

        // Collect the background assets matching that orientation
        for( String FileName: Files){
            // The decoded name is used only for matching; the raw asset name is what gets stored
            // and shown.
            String file = FileName;
            FileName = AssetCrypto.decryptString(FileName);
            try {
                if ((FileName.contains(m_OrMode) && FileName.contains("ground")) &&
                        !FileName.contains("_top") &&
                        !FileName.contains("_bottom") &&
                        !FileName.contains("blankstub")) {
                    elements.add(file);
                    // Labels are a single space because the dialog shows each choice as an image
                    // rather than as text.
                    m_Entries.add(" ");
                    m_EntryValues.add(file);
                }
            } catch( Exception e ) {
            }
        }
        this.setEntries((CharSequence[]) m_Entries.toArray( new CharSequence[m_Entries.size()] ));
        this.setEntryValues((CharSequence[]) m_EntryValues.toArray( new CharSequence[m_EntryValues.size()] ));
        // Same order as m_Entries, so index 0 is the empty name for the dynamic choice.
        m_FileValues = new ArrayList<String>();
        for (int i = 0; i < elements.size(); i++) {
            m_FileValues.add(elements.get(i));
        }
        a.recycle();
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Only values are rebuilt here; the dialog still uses m_Entries and m_FileValues from the
        // constructor.
        m_EntryValues = new ArrayList<>();
        m_EntryValues.add(String.valueOf(-1));
        String[] Files = null;
        try {
            Files = getContext().getAssets().list("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for( String file: Files){
            String FileName = AssetCrypto.decryptString(file);
            try {
                if( (FileName.contains(m_OrMode) && FileName.contains("ground")) &&
                        !FileName.contains("_top") &&
                        !FileName.contains("_bottom") &&
                        !FileName.contains("blankstub")) {
                    m_EntryValues.add(file);
                }
            } catch( Exception e ) {
            }
        }
        // Entries become copies of the values, so the labels are now the raw names or "-1".
        this.setEntries((CharSequence[]) m_EntryValues.toArray( new CharSequence[m_EntryValues.size()] ));
        this.setEntryValues((CharSequence[]) m_EntryValues.toArray( new CharSequence[m_EntryValues.size()] ));
        super.onSetInitialValue(restoreValue, defaultValue);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Falls back to "1" when nothing is saved; findIndexOfValue gives -1 when no value
        // matches, and that index goes to the adapter.
        String value = this.getSharedPreferences().getString(super.getKey(), "1");
        int selectedItem = this.findIndexOfValue(value);
        ImageListAdapter imageAdapter = new ImageListAdapter(this.getContext(), R.layout.listitem, (CharSequence[]) m_Entries.toArray( new CharSequence[m_Entries.size()] ), m_FileValues, selectedItem);
        builder.setAdapter(imageAdapter, this);
        super.onPrepareDialogBuilder(builder);
    }
}

/*
 * List adapter that shows each entry's label beside a thumbnail decrypted from the asset at the
 * same position in imagePaths, and checks the row at selectedIndex. The label array and imagePaths
 * are parallel, so index i of one must describe index i of the other.
 */
package com.torsarix.springroselivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

class ImageListAdapter extends ArrayAdapter {
    private int selectedIndex = 0;
    private List imagePaths = null;

    public ImageListAdapter(Context context, int textViewResourceId, CharSequence[] objects, List imagePaths, int selectedIndex) {
        super(context, textViewResourceId, objects);
        this.selectedIndex = selectedIndex;
        this.imagePaths = imagePaths;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and leaves convertView unused, so every row that is shown
        // decrypts and decodes its image again.
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.listitem, parent, false);
        ImageView image = view.findViewById(R.id.image);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 decodes one pixel in eight along each side, so a 1600x1200 image
        // becomes a 200x150 thumbnail with 1/64 of the pixels.
        options.inSampleSize = 8;
        byte[] sceneryByteArray = null;
        try {
            sceneryByteArray = AssetCrypto.decryptStream(getContext().getAssets().open((String) imagePaths.get(position)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed open or failed decryption leaves the array null, and the row then shows no
        // image.
        if (sceneryByteArray == null) {
            image.setImageBitmap(null);
        } else {
            Bitmap bmp = BitmapFactory.decodeByteArray(sceneryByteArray, 0, sceneryByteArray.length, options);
            image.setImageBitmap(bmp);
        }

        CheckedTextView textView = view.findViewById(R.id.check);
        textView.setText((CharSequence) getItem(position));
        // Only the selected row is set checked; every other row keeps the layout's default state.
        if (position == selectedIndex) {
            textView.setChecked(true);
        }

        return view;
    }
}

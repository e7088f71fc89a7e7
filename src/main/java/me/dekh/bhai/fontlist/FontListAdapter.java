/*
 * Lists fonts as plain TextViews for a ListView: the count and item text come from fontNames, and
 * each row's typeface is loaded from the asset path at the same index in fontFiles.
 */
package me.dekh.bhai.fontlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The font list: row i shows fontNames[i] drawn in the font file fontFiles[i] from the assets.
 */
public class FontListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fontFiles;
    private final String[] fontNames;

    public FontListAdapter(Context context, String[] fontFiles, String[] fontNames) {
        this.context = context;
        this.fontFiles = fontFiles;
        this.fontNames = fontNames;
    }

    @Override
    public int getCount() {
        // fontFiles must have at least as many entries as fontNames, since getView indexes both by
        // position.
        return fontNames.length;
    }

    @Override
    public Object getItem(int position) {
        return fontNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and every property is set again below, so nothing from its
        // earlier position carries over.
        TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
        row.setText(fontNames[position]);
        // The typeface is read from the assets each time a row is bound, not cached.
        row.setTypeface(Typeface.createFromAsset(context.getAssets(), fontFiles[position]));
        row.setTextSize(24);
        row.setTextColor(Color.BLACK);
        row.setPadding(24, 16, 24, 16);
        return row;
    }
}

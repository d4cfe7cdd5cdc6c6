/*
 * Grid adapter that turns each genre name into a cell showing the name over an image chosen by the
 * same position from Const.GENRE_RESOURCE_ID. getView reuses recycled cells through a ViewHolder
 * stored as the view's tag, so the three child lookups happen only when a cell is first inflated.
 */
package com.torrevio.torrevio.ui.genre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;

import java.util.ArrayList;

public class GenreListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    private ArrayList<String> mGenre = null;
    /**
     * Reassigned on every getView call to the holder of the cell being bound, so it carries
     * nothing from one cell to the next.
     */
    private ViewHolder viewHolder = null;
    private Context context = null;

    public GenreListAdapter(Context c, ArrayList<String> genre) {
        inflater = LayoutInflater.from(c);

        mGenre = genre;
        context = c;
    }

    @Override
    public int getCount() {
        return mGenre.size();
    }

    @Override
    public String getItem(int position) {
        return mGenre.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // holder attached with setTag. Otherwise the holder is read back from the tag.
        if (v == null) {
            viewHolder = new ViewHolder();

            v = inflater.inflate(R.layout.item_genre, null);

            viewHolder.mTxtGenre = (TextView) v.findViewById(R.id.txt_music_genre);
            viewHolder.mImgGenre = (ImageView) v.findViewById(R.id.img_music_genre);
            viewHolder.mContainerGenre = (LinearLayout) v.findViewById(R.id.container_genre);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // A null name turns the cell into a transparent container with hidden text and the back
        // drawable as its image, instead of a genre cell.
        if (mGenre.get(position) != null) {
            viewHolder.mTxtGenre.setText(mGenre.get(position));
            // The image table is indexed by the same position, so it needs at least as many
            // entries as the name list.
            viewHolder.mImgGenre.setBackgroundResource(Const.GENRE_RESOURCE_ID[position]);
        } else {
            viewHolder.mContainerGenre.setBackgroundResource(R.color.transparent);
            viewHolder.mTxtGenre.setVisibility(View.GONE);
            viewHolder.mImgGenre.setImageResource(R.drawable.rf_bi_back);
        }

        return v;
    }

    class ViewHolder {
        public TextView mTxtGenre;
        public ImageView mImgGenre;
        public LinearLayout mContainerGenre;
    }
}

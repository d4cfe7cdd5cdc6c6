/*
 * Shows the genre names from Const.GENRE_STRING in a grid and, when one is tapped, opens
 * GenreActivity for that genre. onCreateView copies the name table into a list and hands it to
 * GenreListAdapter. It also installs a click listener that maps the tapped grid position back to
 * the matching entries of Const.GENRE_ID and Const.GENRE_STRING and sends them as intent extras.
 */
package com.torrevio.torrevio.ui.genre;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torrevio.torrevio.Const;
import com.torrevio.torrevio.R;

import java.util.ArrayList;

public class GenreFragment extends Fragment {

    private final String TAG = "GenreFragment";

    private GridView mGridView;
    private ArrayList<String> mGenre;
    private GenreListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genre, null);

        // Copies the names in table order, so grid position i matches index i of
        // Const.GENRE_STRING, Const.GENRE_ID and the adapter's Const.GENRE_RESOURCE_ID lookup.
        mGenre = new ArrayList<String>();
        for (int i = 0; i < Const.GENRE_STRING.length; i++) {
            mGenre.add(Const.GENRE_STRING[i]);
        }

        mGridView = (GridView) view.findViewById(R.id.list_genre);
        mAdapter = new GenreListAdapter(getActivity(), mGenre);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                int genre = 0;
                String genreStr = null;
                Intent intent;

                // Scans for the index equal to the tapped position. A position past the end of the
                // table leaves genre at 0 and genreStr null, and those values are still sent.
                for(int idx = 0; idx < Const.GENRE_STRING.length; ++idx) {
                    if(idx != position) continue;

                    genre = Const.GENRE_ID[idx];
                    genreStr = Const.GENRE_STRING[idx];
                    break;
                }

                intent = new Intent(getActivity(), GenreActivity.class);
                intent.putExtra("genrePosition", genre);
                intent.putExtra("genreText", genreStr);
                startActivity(intent);
            }
        });

        return view;
    }
}

/*
 * A single intro page: the index given to newInstance travels in the fragment's arguments and,
 * when the view is created, picks one of seven intro images for the ImageView.
 */
package com.torrevio.torrevio.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrevio.torrevio.R;

public class IntroFragment extends Fragment {

    private final String TAG = IntroFragment.class.getSimpleName();

    private ImageView mImgIntro;
    private int position;

    /**
     * Storing the index in the arguments bundle rather than in a field lets the system restore it
     * when it recreates the fragment.
     */
    public static IntroFragment newInstance(int position) {
        IntroFragment fr = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, null);

        mImgIntro = (ImageView) view.findViewById(R.id.img_intro);
        position = getArguments().getInt("position");
        // Indexes 0 through 6 map to intro_img_1 through intro_img_7; any other value leaves
        // whatever image the layout itself sets.
        if (position == 0) {
            mImgIntro.setImageResource(R.drawable.intro_img_1);
        } else if (position == 1) {
            mImgIntro.setImageResource(R.drawable.intro_img_2);
        } else if (position == 2) {
            mImgIntro.setImageResource(R.drawable.intro_img_3);
        } else if (position == 3) {
            mImgIntro.setImageResource(R.drawable.intro_img_4);
        } else if (position == 4) {
            mImgIntro.setImageResource(R.drawable.intro_img_5);
        } else if (position == 5) {
            mImgIntro.setImageResource(R.drawable.intro_img_6);
        } else if (position == 6) {
            mImgIntro.setImageResource(R.drawable.intro_img_7);
        }
        return view;
    }
}

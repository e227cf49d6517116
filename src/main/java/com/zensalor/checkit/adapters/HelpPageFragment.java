/*
 * Shows a fixed three-page help sequence: the nested adapter creates one fragment per page and
 * hands it a 1-based page number, the shared array of string keys and an image key through the
 * fragment's argument bundle. Each fragment reads these back in onCreate, and when its view is
 * built it shows the localized text for its page and loads a matching screenshot from the app's
 * assets.
 */
package com.zensalor.checkit.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zensalor.checkit.R;
import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.views.TextViewWithFont;

import java.io.IOException;
import java.io.InputStream;

public class HelpPageFragment extends Fragment {

    /**
     * Always reports three pages, whatever the length of the keys array, so that array needs at
     * least three entries or building a page fails with an index error.
     */
    public static class HelpPagerAdapter extends FragmentStatePagerAdapter {

        final int pageCount = 3;

        private String[] keys = {"test", "test", "test"};
        private String imageKey;
        private Context context;

        public HelpPagerAdapter(FragmentManager fm, Context contextArg, String[] keys, String imageKey) {
            super(fm);
            context = contextArg;
            this.keys = keys;
            this.imageKey = imageKey;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run 0 to 2, so fragments get page numbers 1 to 3.
            return HelpPageFragment.newInstance(position + 1, keys, imageKey);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    private int pageNumber;
    private String imageKey;
    private String[] keys;

    /**
     * Values travel in the arguments bundle rather than in fields, so the framework can restore
     * them when it recreates the fragment through the empty constructor.
     */
    public static HelpPageFragment newInstance(int page, String[] keys, String imageArg) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        args.putStringArray("ARG_KEYS", keys);
        args.putString("IMAGE_KEY_ARG", imageArg);

        HelpPageFragment fragment = new HelpPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HelpPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments().getInt("ARG_PAGE");
        keys = getArguments().getStringArray("ARG_KEYS");
        imageKey = getArguments().getString("IMAGE_KEY_ARG");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The page number is 1-based, so page 2 shows the text for keys[1].
        View view = inflater.inflate(R.layout.fragment_help_page, container, false);
        ((TextViewWithFont) view.findViewById(R.id.helpFragment_text)).setText(LocalizedStrings.getString(keys[pageNumber - 1]));
        ImageView helpImageView = (ImageView) view.findViewById(R.id.helpFragment_screenshot);
        helpImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        try {
            // The path comes from the image key and page number; for example, image key "scan" on
            // page 2 opens help/scan_2.png. If the asset cannot be opened, the stack trace is
            // printed and the image view keeps what the layout gave it.
            InputStream inputStream = getActivity().getAssets().open("help/" + imageKey + "_" + pageNumber + ".png");
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            inputStream.close();
            helpImageView.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

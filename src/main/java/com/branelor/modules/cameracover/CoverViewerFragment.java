/*
 * Shows the cover files named in its arguments in a swipeable pager, starting at a given index,
 * and can send the shown file to another app through a content URI. The arguments are read once in
 * onCreateView; the pager's adapter and the share button both read the covers list and the pager's
 * current item.
 */
package com.branelor.modules.cameracover;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.branelor.BaseFragment;
import com.branelor.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the saved covers from the one opened; the share button, where the page allows it,
 * sends the shown cover, addressed to the page's email when it has one.
 */
public class CoverViewerFragment extends BaseFragment {

    private ArrayList<String> covers = new ArrayList<>();
    private String email = "";
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_cover_viewer, container, false);
        // With no arguments, the empty bundle gives no covers, no email, a start index of 0 and a
        // hidden share button.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (args.getStringArrayList("COVERS_ARRAY_IDENTIFIER") != null) {
            covers = args.getStringArrayList("COVERS_ARRAY_IDENTIFIER");
        }
        email = args.getString("EMAIL_TO_SEND", "");

        pager = view.findViewById(R.id.cover_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return covers.size();
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                ImageView image = new ImageView(parent.getContext());
                // Pages are built on demand: each position gets a new ImageView, added to the
                // pager here and removed in destroyItem; isViewFromObject matches them because the
                // view itself is the page's key.
                Glide.with(CoverViewerFragment.this).load(covers.get(position)).into(image);
                parent.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                parent.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // ViewPager clamps an index past the end to the last page.
        pager.setCurrentItem(args.getInt("COVERS_INITIAL_INDEX_IDENTIFIER"));

        View share = view.findViewById(R.id.cover_share);
        share.setVisibility(args.getBoolean("allowSharingAndroid") ? View.VISIBLE : View.GONE);
        share.setOnClickListener(v -> shareCover(covers.get(pager.getCurrentItem())));
        return view;
    }

    private void shareCover(String path) {
        // The file goes out through the FileProvider with the packageName.covers authority, and
        // the read flag lets the receiving app open it.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".covers", new File(path));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // EXTRA_EMAIL takes an array of addresses; with no email, the user chooses the recipient.
        if (email != null && !email.isEmpty()) {
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        startActivity(Intent.createChooser(send, getString(R.string.cameracover_share)));
    }
}

/*
 * Feeds a ViewPager one fragment per image path. getItem creates a ZoomImageFragment carrying its
 * path in its arguments; the fragment builds a full-size PhotoView and has Glide load the path
 * into it. Being a FragmentStatePagerAdapter, it lets pages away from the current one be removed
 * with only their saved state kept.
 */
package com.quarinor.phicloud.view.imagezoom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * One zoomable page per image path (a local file path or an http(s) URL).
 */
public class ZoomPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held as passed in; a null list yields an empty pager.
     */
    private final List<String> imagePaths;

    public ZoomPagerAdapter(FragmentManager fm, List<String> imagePaths) {
        super(fm);
        this.imagePaths = imagePaths;
    }

    @Override
    public Fragment getItem(int position) {
        return ZoomImageFragment.newInstance(imagePaths.get(position));
    }

    @Override
    public int getCount() {
        // Null counts as no pages, so the pager never asks for an item.
        return imagePaths == null ? 0 : imagePaths.size();
    }

    /**
     * Page showing one image in a PhotoView (pinch and double-tap zoom).
     */
    public static class ZoomImageFragment extends Fragment {

        private static final String ARG_PATH = "image_path";

        /**
         * The path travels in a Bundle because the system re-creates fragments with the
         * no-argument constructor and restores only their arguments.
         */
        public static ZoomImageFragment newInstance(String path) {
            ZoomImageFragment fragment = new ZoomImageFragment();
            Bundle args = new Bundle();
            args.putString(ARG_PATH, path);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            PhotoView photoView = new PhotoView(inflater.getContext());
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A fragment made without newInstance has no arguments and just shows an empty
            // PhotoView.
            String path = getArguments() == null ? null : getArguments().getString(ARG_PATH);
            if (path != null) {
                // Glide.with(this) ties the load to this fragment's lifecycle, so it is cancelled
                // when the page goes away.
                Glide.with(this).load(path).into(photoView);
            }
            return photoView;
        }
    }
}

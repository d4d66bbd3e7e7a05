package com.branoza.BranoZaOneAndroid.fragment.Gallery;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;

/**
 * The gallery tab of the main menu; its content is not part of the app yet.
 */
public class GalleryHomeFragment extends RootFragment {

    public static GalleryHomeFragment newInstance() {
        return new GalleryHomeFragment();
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_gallery_home;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleImageSmall(R.drawable.logo);
    }
}

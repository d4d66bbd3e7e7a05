package com.branoza.BranoZaOneAndroid.fragment.Devices;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;

/**
 * The devices tab of the main menu; its content is not part of the app yet.
 */
public class DevicesHomeFragment extends RootFragment {

    public static DevicesHomeFragment newInstance() {
        return new DevicesHomeFragment();
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_devices_home;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleImageSmall(R.drawable.logo);
    }
}

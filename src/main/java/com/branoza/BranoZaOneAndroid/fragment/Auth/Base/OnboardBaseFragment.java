/*
 * Gives onboarding screens navigation into LoginActivity, a page indicator that slides with the
 * current page, and a pager adapter serving up to three fixed layout pages. register() and
 * navigateLogin() open the same activity and differ only in which boolean extra they set, SIGNUP
 * or LOGIN. moveIndicator() acts on whatever getPageIndicator() returns, so a subclass overrides
 * that with its real indicator view.
 */
package com.branoza.BranoZaOneAndroid.fragment.Auth.Base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class OnboardBaseFragment extends BaseFragment {
    /**
     * Returns a new, detached view on each call, so moving the indicator has no visible effect
     * until a subclass overrides this.
     */
    protected View getPageIndicator() {
        return new View(getContext());
    }

    protected void register() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("com.branoza.BranoZaOneAndroid.activity.started.LoginActivity.SIGNUP", true);
        startActivity(intent);
    }


    protected void navigateLogin(){
        Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("com.branoza.BranoZaOneAndroid.activity.started.LoginActivity.LOGIN", true);
                startActivity(intent);
    }

    /**
     * Keeps the indicator's current size and shifts it by a left margin of 45 dp per page;
     * position 2 gives 90 dp, converted to pixels for the device density.
     */
    protected void moveIndicator(int position) {
        int width = CommonUtils.dpToPx(getActivity(), 45 * position);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getPageIndicator().getWidth(), getPageIndicator().getHeight());
        params.setMargins(width, 0, 0, 0);
        getPageIndicator().setLayoutParams(params);
    }

    public static class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds three pages, so getItem fails for any position above 2; the page count passed to
         * the constructor must not exceed 3.
         */
        private List<PhotoFragment> fragments = new ArrayList<>();
        private int pagecount;

        public PhotoPagerAdapter(@NonNull FragmentManager fm, int pagecount) {
            super(fm);
            this.pagecount = pagecount;
            fragments.add(PhotoFragment.newInstance(R.layout.fragment_s1));
            fragments.add(PhotoFragment.newInstance(R.layout.fragment_s2));
            fragments.add(PhotoFragment.newInstance(R.layout.fragment_s3));

        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Reports the constructor value rather than the list size, so a smaller count leaves
            // the trailing pages unreachable.
            return pagecount;
        }
    }

    public static class PhotoFragment extends Fragment {
        // The system recreates the page with the no-argument constructor; the layout id stays in
        // the arguments.
        public PhotoFragment() {
        }

        public PhotoFragment(int layout_id) {
            Bundle args = new Bundle();
            args.putInt("layout_id", layout_id);
            setArguments(args);
        }

        private static PhotoFragment newInstance(int layout_id) {
            return new PhotoFragment(layout_id);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // requireArguments throws IllegalStateException for an instance built with the
            // no-argument constructor and never given arguments.
            return inflater.inflate(requireArguments().getInt("layout_id"), container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);


         }

        @Override
        public void onPause() {
            super.onPause();
        }
    }
}

/*
 * Shows the three-page onboarding pager with a row of dots, a sliding bar indicator, page text and
 * login and sign-up buttons. onViewCreated looks up the views, wires the buttons, attaches a
 * PhotoPagerAdapter and registers two page listeners. An anonymous listener moves the active dot
 * when a page is selected, while this fragment's onPageScrolled updates the page counter, moves
 * the bar and switches which layouts show. The buttons layout is made visible only when
 * onPageScrolled reports the last page. Both sign-up buttons open LoginActivity with the SIGNUP
 * extra; the login button goes through navigateLogin().
 */
package com.branoza.BranoZaOneAndroid.fragment.Auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.fragment.Auth.Base.OnboardBaseFragment;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

import mehdi.sakout.fancybuttons.FancyButton;

public class WelcomeFragment extends OnboardBaseFragment implements ViewPager.OnPageChangeListener {
    private UserPreferences preferences = UserPreferences.getInstance();

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    private ViewPager mViewPager;
    private TextView tvTitle, tvDesc, tvPage, btnRegister;
    private View pageIndicator;
    private FancyButton loginButton;
    private FancyButton signupButton;
    private LinearLayout buttonsLayout;
    private LinearLayout connectGymLinearLayout;
    private LinearLayout connectCompetitionLinearLayout;
    private LinearLayout containerLinearLayout;
    private LinearLayout textLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    private int dotsCount;
    private ImageView[] dots;
    private LinearLayout sliderDots;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = view.findViewById(R.id.fragment_welcome_view_pager);

        this.signupButton = view.findViewById(R.id.signupButton);
        this.loginButton = view.findViewById(R.id.loginButton);

        sliderDots = view.findViewById(R.id.sliderDots);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateLogin();
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("com.branoza.BranoZaOneAndroid.activity.started.LoginActivity.SIGNUP", true);
                startActivity(intent);
            }
        });

        containerLinearLayout = view.findViewById(R.id.containerLinearLayout);
        connectGymLinearLayout = view.findViewById(R.id.connectGymLinearLayout);
        connectCompetitionLinearLayout = view.findViewById(R.id.connectCompetitionLinearLayout);
        buttonsLayout = view.findViewById(R.id.buttonsLayout);
        containerLinearLayout.setVisibility(View.GONE);
        textLayout = view.findViewById(R.id.textLayout);

        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(0);
        // The count of 3 must match both the adapter's three fixed pages and the "of 3" text built
        // in onPageScrolled.
        PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(getChildFragmentManager(), 3);

        mViewPager.setAdapter(photoPagerAdapter);
        // One dot per page; dotsCount also bounds the index the selection listener uses.
        dotsCount = photoPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(ContextCompat.getDrawable(requireActivity().getApplicationContext(), R.drawable.nonactive_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);

            sliderDots.addView(dots[i], params);
        }

        // Highlights the first dot to match the first page shown.
        dots[0].setImageDrawable(ContextCompat.getDrawable(requireActivity().getApplicationContext(), R.drawable.active_dot));

        // This listener only recolours the dots: it resets all to inactive and then marks the
        // selected one, so for position 1 the row reads inactive, active, inactive.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(requireActivity().getApplicationContext(), R.drawable.nonactive_dot));
                }
                dots[position].setImageDrawable(ContextCompat.getDrawable(requireActivity().getApplicationContext(), R.drawable.active_dot));

            }
        });

        // Kept in a field so getPageIndicator returns this real view and the base class
        // moveIndicator shifts it.
        pageIndicator = view.findViewById(R.id.fragment_welcome_bar_indicator);
        tvPage = view.findViewById(R.id.fragment_welcome_tv_page_number);
        tvTitle = view.findViewById(R.id.fragment_welcome_tv_desc_title);
        tvDesc = view.findViewById(R.id.fragment_welcome_tv_desc);
        // This button goes through the base class register(), which sends the same SIGNUP extra as
        // the sign-up button above.
        btnRegister = view.findViewById(R.id.fragment_welcome_btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }


    @Override
    protected View getPageIndicator() {
        return pageIndicator;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the leftmost visible page here, so while swiping from the first to the
        // second page the text stays "1 of 3" until the second page fills the screen.
        tvPage.setText(String.format("%d of 3", position + 1));
        // New 500 ms fades are built on every scroll callback, and these can arrive many times
        // during one swipe, so each call restarts the fade on the views it touches.
        AlphaAnimation inAnimation = new AlphaAnimation(0f, 1f);
        inAnimation.setDuration(500);
        AlphaAnimation outAnimation = new AlphaAnimation(1f, 0f);
        outAnimation.setDuration(500);
        // The bar moves by whole pages only, because positionOffset is not used.
        moveIndicator(position);


        if (position == 2) {
            textLayout.setVisibility(View.GONE);
        }

        // The last page hides the text and fades in the buttons; the first and second pages hide
        // both layouts and fade in that page's title with an empty description.
        switch (position) {
            case 2:
                textLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.VISIBLE);
                buttonsLayout.startAnimation(inAnimation);
                break;
            case 1:
                textLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.GONE);
                tvTitle.startAnimation(inAnimation);
                tvDesc.startAnimation(inAnimation);
                tvTitle.setText(getString(R.string.splash_intro_2));
                tvDesc.setText("");
                break;
            case 0:
                textLayout.setVisibility(View.GONE);
                buttonsLayout.setVisibility(View.GONE);
                tvTitle.startAnimation(inAnimation);
                tvDesc.startAnimation(inAnimation);
                tvTitle.setText(getString(R.string.splash_intro_1));
                tvDesc.setText("");
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

}

/*
 * Plays the intro video from the app's raw resources behind two buttons that call the base class's
 * navigateLogin and register. Playback starts once the player is prepared and then loops; it
 * pauses in onPause and starts again in onResume.
 */
package com.branoza.BranoZaOneAndroid.fragment.Auth.Video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Auth.Base.OnboardBaseFragment;
import com.branoza.BranoZaOneAndroid.view.ui.ScalableVideoView;

/**
 * Welcome screen with the looping intro video behind the log in and sign up buttons.
 */
public class OnboardFragment extends OnboardBaseFragment {

    private ScalableVideoView videoView;

    public static OnboardFragment newInstance() {
        return new OnboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboard, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.fragment_onboard_video);
        view.findViewById(R.id.fragment_onboard_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateLogin();
            }
        });
        view.findViewById(R.id.fragment_onboard_btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // The android.resource URI names the raw resource by package name and resource name, with
        // the name read from the intro_video_path string.
        Uri video = Uri.parse("android.resource://" + requireActivity().getPackageName() + "/raw/"
                + getString(R.string.intro_video_path));
        videoView.setVideoURI(video);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is set on the prepared MediaPlayer, so the video restarts by itself each
                // time it ends.
                videoView.start();
                mediaPlayer.setLooping(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause is attempted only when canPause reports true; onResume calls start again when the
        // screen returns.
        if (videoView.canPause())
            videoView.pause();
    }
}

/*
 * Shows a login form over a background video that loops and is bundled in the app's raw resources.
 * Once the view exists, onViewCreated stores the video view and the two text fields, sends clicks
 * on the five buttons to the inherited click handling, runs the inherited setupUI and starts
 * playback. The inherited login flow reads the credentials through getEmail and getPassword.
 * onResume and onPause start and pause the same video view, so they rely on onViewCreated having
 * assigned it first.
 */
package com.branoza.BranoZaOneAndroid.fragment.Auth.Video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.MediaController;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Auth.Base.LoginBaseFragment;
import com.branoza.BranoZaOneAndroid.view.ui.ScalableVideoView;

public class LoginNewFragment extends LoginBaseFragment {

    private EditText etUsername;
    private EditText etPassword;
    private ScalableVideoView videoView;

    public LoginNewFragment() {
    }

    public static LoginNewFragment newInstance() {
        return new LoginNewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_new, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoView = view.findViewById(R.id.videoView);

        etUsername = view.findViewById(R.id.fragment_login_et_username);
        etPassword = view.findViewById(R.id.fragment_login_et_password);

        view.findViewById(R.id.fragment_login_btn_login).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_btn_register).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_btn_forgot_password).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_btn_login_facebook).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_btn_login_google).setOnClickListener(this);
        setupUI(view);
        playVideo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the video whenever the fragment returns to the foreground. It runs after
        // onViewCreated, so videoView is already set.
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when the video view reports that it can, so there is no pause call on a
        // player that does not allow it.
        if(videoView.canPause())
            videoView.pause();
    }

    @Override
    protected String getEmail() {
        // Returns the field's text as typed, with no trimming. An empty field gives an empty
        // string, not null.
        return etUsername.getText().toString();
    }


    @Override
    protected String getPassword() {
        return etPassword.getText().toString();
    }

    public void playVideo(){
        // The controller is attached and anchored but set to GONE, so the video plays with no
        // playback controls on screen.
        MediaController mediaController = new MediaController(requireActivity());
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);

        // Builds an android.resource URI from this app's package name and a file name kept in a
        // string resource, which points at a file under res/raw.
        Uri video = Uri.parse("android.resource://" + requireActivity().getPackageName() + "/raw/"
                +getString(R.string.intro_video_path));
        videoView.setVideoURI(video);

        // Starting waits for preparation. Looping is set on the prepared player, so the clip
        // repeats until onPause stops it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
                mediaPlayer.setLooping(true);
            }
        });
    }
}

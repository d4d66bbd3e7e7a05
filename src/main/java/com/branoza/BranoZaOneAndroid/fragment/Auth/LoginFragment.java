/*
 * Login screen built on LoginBaseFragment. It inflates fragment_login and registers the fragment
 * itself as click listener for the login, register, connect-to-a-gym, forgot-password, Facebook
 * and Google buttons, so their handling lives in the inherited onClick. The base class reads the
 * typed credentials through the getEmail and getPassword overrides.
 */
package com.branoza.BranoZaOneAndroid.fragment.Auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Auth.Base.LoginBaseFragment;

public class LoginFragment extends LoginBaseFragment {

    /**
     * Assigned in onViewCreated, so getEmail and getPassword only work once the view exists.
     */
    private EditText etUsername;
    private EditText etPassword;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etUsername = view.findViewById(R.id.fragment_login_et_username);
        etPassword = view.findViewById(R.id.fragment_login_et_password);
        // Each tap is routed through the fragment's inherited onClick, which tells the buttons
        // apart by view id.
        view.findViewById(R.id.fragment_login_btn_login).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_btn_register).setOnClickListener(this);
        view.findViewById(R.id.fragment_connect_to_a_gym).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_btn_forgot_password).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_btn_login_facebook).setOnClickListener(this);
        view.findViewById(R.id.fragment_login_btn_login_google).setOnClickListener(this);
        setupUI(view);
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
    protected String getEmail() {
        // The username field serves as the email and is returned untrimmed.
        return etUsername.getText().toString();
    }
    @Override
    protected String getPassword() {
        // The password is returned exactly as typed.
        return etPassword.getText().toString();
    }
}

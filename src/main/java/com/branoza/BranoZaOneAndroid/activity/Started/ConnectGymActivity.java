package com.branoza.BranoZaOneAndroid.activity.Started;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.branoza.BranoZaOneAndroid.R;

/**
 * Screen for connecting the account to a gym; its content is not part of the app yet.
 */
public class ConnectGymActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_gym);
    }
}

/*
 * When the send button is tapped, reads the email field and rejects an empty entry with a toast.
 * Otherwise it asks FirebaseUtils to send the reset email and finishes the screen on success.
 */
package com.branoza.BranoZaOneAndroid.activity.Started;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

/**
 * Sends a password reset email to the address entered, then closes.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        etEmail = findViewById(R.id.activity_forgot_password_et_email);
        findViewById(R.id.activity_forgot_password_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResetEmail();
            }
        });
    }

    private void sendResetEmail() {
        // Trimming first means an entry of only spaces counts as empty; for example, "  " becomes
        // "" and gets the prompt toast instead of a request.
        String email = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, "Please enter email address.", Toast.LENGTH_SHORT).show();
            return;
        }
        // FirebaseUtils reports the result with a toast; the screen closes once the email is sent.
        FirebaseUtils.getInstance().sendPasswordResetEmail(this, email, new FirebaseUtils.Callback() {
            @Override
            public void success(FirebaseUser user) {
                finish();
            }

            // On failure the screen stays open so the member can correct the address and try
            // again. withDatabaseRef belongs to the shared callback and has nothing to do here.
            @Override
            public void failed(FirebaseUtils.ErrorType errorType) {
            }

            @Override
            public void withDatabaseRef(DataSnapshot dataSnapshot) {
            }
        });
    }
}

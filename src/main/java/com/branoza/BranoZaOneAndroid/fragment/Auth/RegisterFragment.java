/*
 * Registration screen that checks the form and then creates a Firebase account through
 * FirebaseUtils.registerWithEmail, with this fragment as callback. On success it loads the
 * configuration, then registerToServer saves the user to Firebase, sends it to the server with
 * HttpHelper.registerUser and stores the user in UserPreferences. The server's onResponse opens
 * MainActivity. If the email is already taken, the user is asked for the password and signed in,
 * and the same registerToServer path runs. The loading dialog shown before the Firebase call is
 * dismissed by whichever callback ends the flow.
 */
package com.branoza.BranoZaOneAndroid.fragment.Auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.ForgotPasswordActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.fragment.Auth.Video.LoginNewFragment;
import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpHelper;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

/**
 * Acts as the Firebase callback for account creation and as the HTTP callback for server
 * registration.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener, FirebaseUtils.Callback, HttpHelper.HttpCall {

    private EditText etFirstName;
    private EditText etLastName;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etConfirmPwd;
    private EditText etPhone;
    private EditText etGender;
    private EditText etCode;
    private LinearLayout codeView;
    private String registrationType;        // "2" shows the code field
    FirebaseUtils firebaseUtils = FirebaseUtils.getInstance();
    private UserPreferences preferences = UserPreferences.getInstance();

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        etFirstName = view.findViewById(R.id.fragment_register_et_first_name);
        etLastName = view.findViewById(R.id.fragment_register_et_last_name);
        etEmail = view.findViewById(R.id.fragment_register_et_email);
        etPassword = view.findViewById(R.id.fragment_register_et_password);
        etConfirmPwd = view.findViewById(R.id.fragment_register_et_confirm_password);
        etPhone = view.findViewById(R.id.fragment_register_et_phone_number);
        etGender = view.findViewById(R.id.fragment_register_et_gender);
        etCode = view.findViewById(R.id.fragment_register_et_code);
        codeView = view.findViewById(R.id.layer_code);
        // Tapping the gender field opens a two-choice dialog instead of relying on typed text.
        etGender.setOnClickListener(kGenderItemClicked);

        view.findViewById(R.id.fragment_register_btn_register).setOnClickListener(this);
        view.findViewById(R.id.fragment_register_btn_login).setOnClickListener(this);

        // Must run after codeView is assigned above, since it toggles that layout's visibility.
        updateUI();
        setupUI(view);
    }

    private void updateUI() {
        // Any value other than "2", null included, hides the code row.
        if (registrationType != null && registrationType.equals("2")) {
            codeView.setVisibility(View.VISIBLE);
        } else {
            codeView.setVisibility(View.GONE);
        }
    }

    View.OnClickListener kGenderItemClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            chooseGender();
        }
    };

    private void chooseGender() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Gender");
        builder.setItems(new CharSequence[]
                        {"Male", "Female"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // `which` is the index in the items array, so cases 0 and 1 must keep the
                        // array's Male, Female order.
                        switch (which){
                            case 0:
                                etGender.setText("Male");
                                break;
                            case 1:
                                etGender.setText("Female");
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
        (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus() != null){
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);}
    }

    /**
     * Walks the view tree recursively and gives every view that is not an EditText a touch
     * listener that hides the keyboard, so tapping outside a field closes it. Returning false lets
     * the touch go on to normal handling, but any touch listener already set on those views is
     * replaced.
     */
    public void setupUI(View view) {
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_register_btn_register:
                register();
                break;
            case R.id.fragment_register_btn_login:
                navigateLogin();
                break;
            default:
                break;
        }
    }

    /**
     * The cast assumes the host is LoginActivity and throws otherwise. The video-onboarding
     * preference picks which login fragment is shown.
     */
    private void navigateLogin() {
        ((LoginActivity)getActivity()).setFragment(UserPreferences.getInstance().isVideoOnboard() ? LoginNewFragment.newInstance() : LoginFragment.newInstance());
    }

    private void register() {
        String firstName = etFirstName.getText().toString();
        String lastName = etLastName.getText().toString();
        String phoneNumber = etPhone.getText().toString();
        String gender = etGender.getText().toString();
        // Only email and code are trimmed here, and the names and phone are trimmed later in
        // registerToServer.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        String confirmPassword = etConfirmPwd.getText().toString();
        String code = etCode.getText().toString().trim();

        // verify inputs
        if (email.isEmpty()) {
            toastMessage("Please enter email address.");
            return;
        }
        // Checks run in order and stop at the first failure with a toast. For example, the
        // password "abc12" has 5 characters and shows "Please enter 6+ characters." even if later
        // fields are empty. The code field is never checked.
        if (password.isEmpty() || password.length() < 6) {
            toastMessage("Please enter 6+ characters.");
            return;
        }
        if (!password.equals(confirmPassword)) {
            toastMessage("Please enter valid password.");
            return;
        }
        if (firstName.isEmpty()) {
            toastMessage("Please enter first name.");
            return;
        }

        if (lastName.isEmpty()) {
            toastMessage("Please enter last name.");
            return;
        }

        if (phoneNumber.isEmpty()) {
            toastMessage("Please enter your phone number.");
            return;
        }

        if (gender.isEmpty()) {
            toastMessage("Please enter gender type.");
            return;
        }

        // Reached only when every check passed.
        registerOnFirebase(email, password);
    }

    private void registerOnFirebase(String email, String password) {
        // The dialog stays up until success, failed or a server callback dismisses it.
        showLoadingDialog();
        firebaseUtils.registerWithEmail(getActivity(), email, password, this);
    }

    private void registerToServer(String uuid, String email) {
        // A null or empty uid ends the flow with a failure toast and does not register.
        if (uuid != null && !uuid.isEmpty()) {
            String firstName = etFirstName.getText().toString().trim();
            String lastName = etLastName.getText().toString().trim();
            String phoneNumber = etPhone.getText().toString().trim();
            String gender = etGender.getText().toString();
            String code = etCode.getText().toString().trim();
            // The password is sent untrimmed, matching what Firebase received.
            String password = etPassword.getText().toString();

            firebaseUtils.saveNewUser(firstName, lastName, email, password, uuid);
            // Any gender text other than exactly "Male" is sent as "F". The user type "EMAIL"
            // matches what is stored in preferences below.
            HttpHelper.registerUser("EMAIL", firstName, lastName, uuid, email, CommonUtils.getDeviceToken(getActivity()), phoneNumber, gender.equals("Male") ? "M" : "F", password, code, "R", getString(R.string.bundle_id), this);
            // Preferences are written no matter whether the server later answers with onResponse
            // or onFailure.
            preferences.setUuid(uuid);
            // The FirebaseUser email may be null, and it is stored as an empty string in that
            // case.
            preferences.setEmail(email != null ? email : "");
            preferences.setFirstName(firstName);
            preferences.setLastName(lastName);
            preferences.setUserType("EMAIL");
            CommonUtils.installApp(getActivity());
        } else {
            dismissLoadingDialog();
            toastMessage("Failed, please try later");
        }
    }

    @Override
    public void success(FirebaseUser firebaseUser) {
        final String uuid = firebaseUser.getUid();
        final String email = firebaseUser.getEmail();
        // Server registration only starts once the configuration loads. If loading fails, the
        // dialog closes and a no-network dialog is shown instead.
        firebaseUtils.loadConfiguration(new CompletedLoadListener<Boolean, Boolean>() {
            @Override
            public void onLoadSuccess(Boolean ret) {
                registerToServer(uuid, email);
            }
            @Override
            public void onLoadFailed(Boolean ret) {
                dismissLoadingDialog();
                showNoNetworkDialog();
            }
        });
    }

    @Override
    public void failed(FirebaseUtils.ErrorType errorType) {
        dismissLoadingDialog();
        // Each error type gets its own message, except EMAIL_EXISTED, which opens the password
        // prompt to sign in to the existing account.
        switch (errorType) {
            case INVALID_EMAIL:
                toastMessage("Invalid email address");
                break;
            case WEAK_PASSWORD:
                toastMessage("Weak password, use stronger one.");
                break;
            case EMAIL_EXISTED:
                handleExistingEmail();
                break;
            case NETWORK:
                toastMessage(getString(R.string.no_internet_connection));
                break;
            default:
                toastMessage("Failed, please try later");
                break;
        }
    }

    private void handleExistingEmail() {
        dismissLoadingDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, because the builder attaches it through setView below.
        View dialogView = inflater.inflate(R.layout.dialog_password, null);
        final EditText etPwd = dialogView.findViewById(R.id.dialog_password_et_pwd);
        builder.setMessage("Please enter your password to verify your identity.");
        builder.setTitle("Email Address already Exists");
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The typed password goes to handleLogin, which rejects an empty one before any
                // network call.
                String pwd = etPwd.getText().toString();
                hideSoftKeyboard(getActivity());

                handleLogin(pwd);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                hideSoftKeyboard(getActivity());
            }
        });
        builder.setView(dialogView);
        builder.create().show();
    }

    /**
     * Signs in with the form's email and the given password. Unlike a new account, success goes
     * straight to registerToServer without loading the configuration first.
     */
    private void handleLogin(String pwd) {
        final String email = etEmail.getText().toString().trim();
        if (pwd == null || pwd.isEmpty()) {
            toastMessage("Empty password");
            return;
        }
        showLoadingDialog();
        FirebaseUtils.getInstance().loginWithEmail(getActivity(), email, pwd, new FirebaseUtils.Callback() {
            @Override
            public void withDatabaseRef(DataSnapshot ref) {
            }
            @Override
            public void success(FirebaseUser firebaseUser) {
                final String uuid = firebaseUser.getUid();
                registerToServer(uuid, email);
            }
            @Override
            public void failed(FirebaseUtils.ErrorType errorType) {
                dismissLoadingDialog();
                // PASSWORD_INCORRECT opens a dialog that offers a password reset, and the other
                // cases only show a toast.
                switch (errorType) {
                    case EMAIL_NOT_EXISTED:
                        toastMessage("You email address is not registered");
                        break;
                    case NETWORK:
                        toastMessage(getString(R.string.no_internet_connection));
                        break;
                    case PASSWORD_INCORRECT:
                        handleLoginError();
                        break;
                    default:
                        toastMessage("Failed, please try later");
                        break;
                }
            }
        });
    }

    /**
     * The positive button leads to ForgotPasswordActivity, and Cancel only closes the dialog.
     */
    private void handleLoginError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Error");
        builder.setMessage("The password is INVALID, Please re-enter your existing password or click on the Forgot Password link to reset this account");
        builder.setPositiveButton("Forgot Password", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                goForgotPassword();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    private void goForgotPassword() {
        // Opens the reset screen on top, leaving this activity in place so the user can come back.
        getActivity().startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
    }

    @Override
    public void onResponse() {
        // Finishing the host after starting MainActivity keeps Back from returning to the
        // registration screen.
        toastMessage("Registered Successfully.");
        dismissLoadingDialog();
        getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void onFailure() {
        // Only the dialog is closed here. The Firebase account and stored preferences from
        // registerToServer stay as they are.
        toastMessage("Failed Registration.");
        dismissLoadingDialog();
    }

    @Override
    public void withDatabaseRef(DataSnapshot ref) {

    }
}

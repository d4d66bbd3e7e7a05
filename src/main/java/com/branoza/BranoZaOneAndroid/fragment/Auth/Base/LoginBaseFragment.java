/*
 * Runs email sign-in for login screens whose subclasses supply the typed email and password.
 * login() validates both and hands them to FirebaseUtils with this fragment as callback. success()
 * then waits for the configuration load, stores a salted hash of the password and the uid, and
 * registers the user with the backend through HttpHelper. The backend result comes back through
 * this fragment's HttpCall callbacks, and onResponse() opens MainActivity. The loading dialog is
 * shown before each asynchronous step and dismissed in the callback that ends it.
 */
package com.branoza.BranoZaOneAndroid.fragment.Auth.Base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Events.EventSummaryActivity;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.ConnectGymActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.ForgotPasswordActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.fragment.Auth.RegisterFragment;
import com.branoza.BranoZaOneAndroid.fragment.Base.BaseFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.EventListHttp;
import com.branoza.BranoZaOneAndroid.http.httpHelper.HttpHelper;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import okhttp3.ResponseBody;

public abstract class LoginBaseFragment extends BaseFragment implements View.OnClickListener, FirebaseUtils.Callback, HttpHelper.HttpCall, EventListHttp.HttpCall {
    protected UserPreferences preferences = UserPreferences.getInstance();
    /**
     * Replaced wholesale, not appended to, whenever onResponseData delivers events.
     */
    protected List<EventItem> lsEvents = new ArrayList<>();

    /**
     * Subclasses override both getters with their input fields; with these null defaults login()
     * stops at the email check, because TextUtils.isEmpty treats null as empty.
     */
    protected String getEmail() {
        return null;
    }

    protected String getPassword() {
        return null;
    }

    /**
     * Returns early when no view has focus or the input method service is unavailable, since the
     * window token comes from the focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() == null || inputMethodManager == null) return;
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Walks the view tree depth-first, and ViewGroups get the listener too because they are not
     * EditText; the listener returns false so the touch is not consumed and buttons and scrolling
     * still react to it.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(requireActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Stores the uid before sending, and the loading dialog shown here stays up until an HttpCall
     * callback closes it; only uid, email, device token, password and bundle id vary between
     * calls, the rest are fixed literals.
     */
    protected void registerUser(String uuid, String email, String password) {
        showLoadingDialog();
        String deviceToken = CommonUtils.getDeviceToken(getActivity());
        preferences.setUuid(uuid);
        HttpHelper.registerUser("L", "L", "L", uuid, email, deviceToken, "", "M",
                password, "", "U", getString(R.string.bundle_id), this);
    }

    @Override
    public void onClick(View v) {
        // Routes by view id, so a subclass must set this fragment as the click listener on buttons
        // with these ids; any other id is ignored.
        switch (v.getId()) {
            case R.id.fragment_login_btn_forgot_password:
                forgotPassword();
                break;
            case R.id.fragment_login_btn_login:
                login();
                break;
            case R.id.fragment_login_btn_login_facebook:
                loginFacebook();
                break;
            case R.id.fragment_login_btn_login_google:
                loginGoogle();
                break;
            case R.id.fragment_login_btn_register:
                register();
                break;

            case R.id.fragment_connect_to_a_gym:
                connectToAGym();

            default:
                break;
        }
    }

    public void connectToAGym() {
        getActivity().startActivity(new Intent(getActivity(), ConnectGymActivity.class));
        }


    @Override
    public void onSuccess(ResponseBody responseBody) {

    }

    /**
     * Empty by default, so these buttons do nothing unless a subclass overrides the method.
     */
    protected void loginFacebook() {

    }

    protected void loginGoogle() {

    }

    /**
     * Email is checked before password, so with both empty only the email message shows; the
     * loading dialog appears only after both checks pass.
     */
    protected void login() {
        String email = getEmail();
        String password = getPassword();

        if (TextUtils.isEmpty(email)) {
            toastMessage("Please enter email address.");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            toastMessage("Please enter email password.");
            return;
        }

        showLoadingDialog();
        FirebaseUtils.getInstance().loginWithEmail(getActivity(), email, password, this);

    }

    /**
     * A null activity (detached fragment) does nothing, while a host that is not a LoginActivity
     * makes the cast throw ClassCastException.
     */
    protected void register() {
        LoginActivity activity = ((LoginActivity) getActivity());
        if (activity != null) activity.setFragment(RegisterFragment.newInstance());
    }

    protected void forgotPassword() {
        requireActivity().startActivity(new Intent(getActivity(), ForgotPasswordActivity.class));
    }

    @Override
    public void withDatabaseRef(DataSnapshot dataSnapshot) {
    }

    @Override
    public void success(FirebaseUser firebaseUser) {

        final String uuid = firebaseUser.getUid();
        final String email = firebaseUser.getEmail();
        // Registration waits for the configuration load; if it fails, only the no-network dialog
        // is shown and no registration request is sent.
        FirebaseUtils.getInstance().loadConfiguration(new CompletedLoadListener<Boolean, Boolean>() {
            @Override
            public void onLoadSuccess(Boolean aBoolean) {
                dismissLoadingDialog();
                try {
                    // Only a salted one-way hash (PBKDF2) of the password is kept, as "salt:hash".
                    byte[] salt = new byte[16];
                    new SecureRandom().nextBytes(salt);
                    byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                            .generateSecret(new PBEKeySpec(getPassword().toCharArray(), salt, 10000, 256)).getEncoded();
                    // A 16-byte salt and a 256-bit (32-byte) key encode with NO_WRAP Base64 to 24
                    // and 44 characters, so the stored value is 69 characters long.
                    String password = Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
                    preferences.setPwd(password);
                    CommonUtils.setDeviceToken(requireActivity(), FirebaseUtils.getInstance().getToken());
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                preferences.setUuid(uuid);
                // registerUser shows the loading dialog again, after it was dismissed at the top
                // of this callback.
                registerUser(uuid, email, getPassword());
            }

            @Override
            public void onLoadFailed(Boolean aBoolean) {
                dismissLoadingDialog();
                showNoNetworkDialog();

            }
        });


    }

    @Override
    public void failed(FirebaseUtils.ErrorType errorType) {
        dismissLoadingDialog();
        switch (errorType) {

            case EMAIL_NOT_EXISTED:
                toastMessage("You email address is not registered");
                break;
            case PASSWORD_INCORRECT:
                toastMessage("Your password is incorrect");
                break;
            case NETWORK:
                toastMessage(getString(R.string.no_internet_connection));
                break;
            default:
                toastMessage("Failed, please try later");
                break;
        }
    }

    @Override
    public void onResponse() {
        dismissLoadingDialog();
        goToMainActivity();
    }

    /**
     * Finishing the host activity keeps Back from returning to the login screen; any exception,
     * including one from a null activity, is only logged.
     */
    private void goToMainActivity() {
        try {
            CommonUtils.installApp(getActivity());
            getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();

        } catch (Exception e) {
            Log.d("--", e.getLocalizedMessage());
        }
    }

    private void goToWorkoutsActivity() {
        submitRetrieveEvents();
    }

    /**
     * The list arrives in onResponseData with this fragment as the callback.
     */
    private void submitRetrieveEvents() {
        EventListHttp.retrieveEventsList(this);
    }

    private void goToEventsActivity() {
        CommonUtils.installApp(getActivity());
        getActivity().startActivity(new Intent(getActivity(), EventSummaryActivity.class));
        getActivity().finish();
    }


    @Override
    public void onFailure() {
        toastMessage("Login Failed.");
        dismissLoadingDialog();
    }

    /**
     * Continues to MainActivity the same way a registration response does, after keeping the
     * received events.
     */
    @Override
    public void onResponseData(List<EventItem> events) {
        lsEvents = events;
        goToMainActivity();
    }
}

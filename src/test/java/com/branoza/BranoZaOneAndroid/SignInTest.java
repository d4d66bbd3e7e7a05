/*
 * Drives the sign-in screens end to end under Robolectric: each test starts from a fresh TestStart
 * seed, launches through TestStart, then types into and clicks real views and checks toasts,
 * dialogs, the fragment in activity_fragment_container and the next started activity. Steps that
 * wait on a server or database answer call TestStart.idle before asserting, while local form
 * checks are asserted straight after the click. Results are also checked where they land: the test
 * server's member record, Firebase users/<uuid> read back through read, and UserPreferences. The
 * helpers at the bottom cast looked-up views, so a wrong id or view type fails there.
 */
package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.ConnectGymActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.ForgotPasswordActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.WelcomeActivity;
import com.branoza.BranoZaOneAndroid.fragment.Auth.LoginFragment;
import com.branoza.BranoZaOneAndroid.fragment.Auth.RegisterFragment;
import com.branoza.BranoZaOneAndroid.fragment.Auth.Video.LoginNewFragment;
import com.branoza.BranoZaOneAndroid.fragment.Auth.Video.OnboardFragment;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

@RunWith(AppTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from a fresh seed and not from what an
        // earlier test left behind.
        TestStart.seed();
    }

    // The welcome pages lead to Sign up.
    @Test
    public void welcomePagesLeadToSignUp() throws Exception {
        // Nothing is marked installed in this test, so the launch is expected to end on
        // WelcomeActivity.
        Activity welcome = TestStart.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = welcome.findViewById(R.id.fragment_welcome_view_pager);
        // Index 2 is the third page because pages count from 0; false skips the scroll animation
        // so the page changes at once, and idle lets the label update.
        pager.setCurrentItem(2, false);
        TestStart.idle();
        // The label shows the index plus one over the page count: index 2 of 3 pages gives 3 of 3.
        assertEquals("3 of 3", text(welcome, R.id.fragment_welcome_tv_page_number));
        click(welcome, R.id.signupButton);
        // Sign up starts another activity, and its container must hold RegisterFragment.
        assertTrue(shown(TestStart.next(welcome)) instanceof RegisterFragment);
        // A rotation recreates the pages from saved state.
        Activity rotated = Robolectric.buildActivity(WelcomeActivity.class).setup().recreate().get();
        // This is a new activity that never left its first page, so after recreate its label must
        // still read 1 of 3.
        assertEquals("1 of 3", text(rotated, R.id.fragment_welcome_tv_page_number));
    }

    // Video variant: the stored flag shows OnboardFragment, whose Log in opens LoginNewFragment.
    @Test
    public void videoOnboardingShowsVideoScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before the launch reads it.
        app.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit().putBoolean("video_onboard", true).commit();
        // Builds the data source for the raw intro resource so the metadata below is keyed to that
        // URI.
        DataSource intro = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/intro"));
        // Registers a 64 by 64 video size for that source, so metadata lookups on it return values
        // in the test instead of nothing.
        ShadowMediaMetadataRetriever.addMetadata(intro, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(intro, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");

        Activity welcome = TestStart.launch();
        assertTrue(shown(welcome) instanceof OnboardFragment);
        click(welcome, R.id.fragment_onboard_btn_login);
        Activity login = TestStart.next(welcome);
        assertTrue(shown(login) instanceof LoginNewFragment);
        // In this variant the login activity hides its toolbar.
        assertEquals(View.GONE, login.findViewById(R.id.activity_fragment_toolbar).getVisibility());
    }

    // Log in refuses an empty email, an empty and a wrong password and an unknown email, then
    // opens MainActivity; a relaunch goes straight there.
    @Test
    public void loginChecksPasswordThenOpensMain() throws Exception {
        // Marking the app installed makes the launch stop at login instead of at the welcome
        // pages.
        CommonUtils.installApp(RuntimeEnvironment.getApplication());
        Activity login = TestStart.launch();
        assertTrue(shown(login) instanceof LoginFragment);
        // The login activity stays usable after starting ConnectGymActivity; every later step
        // still clicks on it.
        click(login, R.id.fragment_connect_to_a_gym);
        assertTrue(TestStart.next(login) instanceof ConnectGymActivity);

        // An empty email is checked before the password, and both checks toast at once, so no idle
        // is needed before these asserts.
        click(login, R.id.fragment_login_btn_login);
        assertEquals("Please enter email address.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.fragment_login_et_username, TestStart.MEMBER_EMAIL);
        click(login, R.id.fragment_login_btn_login);
        assertEquals("Please enter email password.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.fragment_login_et_password, "wrong-pass");
        click(login, R.id.fragment_login_btn_login);
        // A wrong password and an unknown email are only known from the server's answer, so each
        // click is followed by idle before the toast is read.
        TestStart.idle();
        assertEquals("Your password is incorrect", ShadowToast.getTextOfLatestToast());
        // Only the email changes; the unknown address is reported in place of the wrong password.
        type(login, R.id.fragment_login_et_username, "nobody@example.com");
        click(login, R.id.fragment_login_btn_login);
        TestStart.idle();
        assertEquals("You email address is not registered", ShadowToast.getTextOfLatestToast());
        // type replaces the whole text, so these overwrite the earlier wrong values.
        type(login, R.id.fragment_login_et_username, TestStart.MEMBER_EMAIL);
        type(login, R.id.fragment_login_et_password, TestStart.MEMBER_PASSWORD);
        click(login, R.id.fragment_login_btn_login);
        TestStart.idle();

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The server's member record keeps the email, method U for a login, and the password as
        // sent.
        Map<String, String> member = TestStart.server().member(TestStart.memberUid());
        assertEquals(TestStart.MEMBER_EMAIL, member.get("email_address"));
        assertEquals("U", member.get("method_type"));
        assertEquals(TestStart.MEMBER_PASSWORD, member.get("password"));
        // The password goes in the request body, not the URL, and is kept only as a one-way hash.
        assertFalse(TestStart.server().requests().toString().contains(TestStart.MEMBER_PASSWORD));
        // An empty default makes a missing pwd value fail the next check.
        String kept = RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("pwd", "");
        assertFalse(kept.isEmpty() || kept.equals(Base64.encodeToString(TestStart.MEMBER_PASSWORD.getBytes(), Base64.DEFAULT)));
        assertTrue(TestStart.launch() instanceof MainActivity);
    }

    // Form checks, gender chooser, new account with its user record and server registration; the same
    // email again asks for the password and goes on to MainActivity.
    @Test
    public void registerCreatesAccountThenExistingEmailAsksPassword() throws Exception {
        CommonUtils.installApp(RuntimeEnvironment.getApplication());
        Activity login = TestStart.launch();
        click(login, R.id.fragment_login_btn_register);
        TestStart.idle();
        // Register swaps the fragment inside the same activity rather than starting a new one, so
        // the container is checked after idle.
        assertTrue(shown(login) instanceof RegisterFragment);
        // An empty form reports the email first.
        click(login, R.id.fragment_register_btn_register);
        assertEquals("Please enter email address.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.fragment_register_et_email, "new.member@example.com");
        // 12345 is five characters, one short of the six the message asks for, so it is refused;
        // fillForm later uses newpass1, eight characters.
        type(login, R.id.fragment_register_et_password, "12345");
        type(login, R.id.fragment_register_et_confirm_password, "12345");
        click(login, R.id.fragment_register_btn_register);
        assertEquals("Please enter 6+ characters.", ShadowToast.getTextOfLatestToast());

        fillForm(login);
        click(login, R.id.fragment_register_btn_register);
        TestStart.idle();
        assertEquals("Registered Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Registration stores the new account's uuid, which keys both the Firebase users record
        // and the server member.
        String uuid = UserPreferences.getInstance().getUuid();
        DataSnapshot record = read(uuid);
        assertEquals("Mia", record.child("FirstName").getValue());
        assertEquals("new.member@example.com", record.child("UserName").getValue());
        Map<String, String> member = TestStart.server().member(uuid);
        // Female, chosen in fillForm, reaches the server as F, and a registration is recorded with
        // method R where a login gives U.
        assertEquals("F", member.get("gender"));
        assertEquals("R", member.get("method_type"));
        // Registration also fills the main menu with seven entries, the same count the splash test
        // expects after configuration.
        assertEquals(7, UserPreferences.getInstance().getMainMenu().size());

        // Log out as MainActivity does, then register again with the same email.
        FirebaseUtils.getInstance().logOut();
        // Clearing the uuid makes the next launch stop at login again instead of going to
        // MainActivity.
        UserPreferences.getInstance().setUuid("");
        login = TestStart.launch();
        click(login, R.id.fragment_login_btn_register);
        TestStart.idle();
        fillForm(login);
        // The trailing space must not make this a new address: the test expects the already-exists
        // dialog.
        type(login, R.id.fragment_register_et_email, "new.member@example.com ");
        click(login, R.id.fragment_register_btn_register);
        TestStart.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Email Address already Exists", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.dialog_password_et_pwd)).setText("newpass1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestStart.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The unchanged uuid shows that no second account was created.
        assertEquals(uuid, UserPreferences.getInstance().getUuid());
    }

    // The member's email with a wrong password in the password dialog offers Forgot Password.
    @Test
    public void registerExistingEmailWithWrongPasswordOffersForgotPassword() throws Exception {
        CommonUtils.installApp(RuntimeEnvironment.getApplication());
        Activity login = TestStart.launch();
        click(login, R.id.fragment_login_btn_register);
        TestStart.idle();
        fillForm(login);
        // MEMBER_EMAIL already belongs to the seeded member, so registering it opens the password
        // dialog.
        type(login, R.id.fragment_register_et_email, TestStart.MEMBER_EMAIL);
        click(login, R.id.fragment_register_btn_register);
        TestStart.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_password_et_pwd)).setText("wrong-pass");
        // A wrong password leads to a second dialog titled Error.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestStart.idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(offer).getTitle().toString());
        // Accepting the Error dialog's offer starts ForgotPasswordActivity.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestStart.idle();
        assertTrue(TestStart.next(login) instanceof ForgotPasswordActivity);
        // No sign-in took place, so the uuid is still empty.
        assertEquals("", UserPreferences.getInstance().getUuid());
    }

    // Forgot Password with the member's email sends the reset and closes.
    @Test
    public void forgotPasswordSendsReset() throws Exception {
        CommonUtils.installApp(RuntimeEnvironment.getApplication());
        Activity login = TestStart.launch();
        click(login, R.id.fragment_login_btn_forgot_password);
        Activity forgot = TestStart.next(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.activity_forgot_password_et_email, TestStart.MEMBER_EMAIL);
        // The send is answered asynchronously, so idle runs before the toast is read.
        click(forgot, R.id.activity_forgot_password_btn_send);
        TestStart.idle();
        assertEquals("Password Reset Email Sent, please check your email address", ShadowToast.getTextOfLatestToast());
        // After sending, the activity finishes itself.
        assertTrue(forgot.isFinishing());
    }

    /**
     * Fills every register field with valid values, newpass1 in both password fields, and picks
     * the gender from its chooser dialog, where item 1 is the second choice and shows as Female.
     * Callers may then overwrite single fields with type, as the email is.
     */
    private static void fillForm(Activity a) throws Exception {
        type(a, R.id.fragment_register_et_first_name, "Mia");
        type(a, R.id.fragment_register_et_last_name, "Kos");
        type(a, R.id.fragment_register_et_email, "new.member@example.com");
        type(a, R.id.fragment_register_et_password, "newpass1");
        type(a, R.id.fragment_register_et_confirm_password, "newpass1");
        type(a, R.id.fragment_register_et_phone_number, "0401234567");
        click(a, R.id.fragment_register_et_gender);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestStart.idle();
        assertEquals("Female", text(a, R.id.fragment_register_et_gender));
    }

    /**
     * Returns the fragment now in activity_fragment_container, or null when it is empty; the cast
     * fails for an activity that is not a FragmentActivity.
     */
    private static Object shown(Activity a) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
    }

    /**
     * Replaces the field's whole text, so typing again overwrites rather than appends.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick returns true only when a click listener ran, so a view with no listener fails
     * here instead of passing silently.
     */
    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads users/<uuid> once from Firebase and returns the snapshot. The anonymous callback
     * cannot assign a local variable, so it fills a one-element array; idle lets the answer arrive
     * before the check, and a cancelled read leaves the slot null and fails the assertion.
     */
    private static DataSnapshot read(String uuid) throws Exception {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseUtils.getInstance().getFirebaseRef().child("users").child(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        TestStart.idle();
        assertNotNull(result[0]);
        return result[0];
    }
}

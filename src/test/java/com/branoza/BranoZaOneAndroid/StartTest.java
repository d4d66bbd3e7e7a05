package com.branoza.BranoZaOneAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.LoginActivity;
import com.branoza.BranoZaOneAndroid.activity.Started.WelcomeActivity;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(AppTestRunner.class)
public class StartTest {

    // J1: SplashActivity's three ways on: fresh install, installed, signed in and authorized.
    @Test
    public void splashOpensWelcomeThenLoginThenMainWithConfiguration() throws Exception {
        TestStart.seed();
        assertTrue(TestStart.launch() instanceof WelcomeActivity);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "db.sqlite").exists());

        CommonUtils.installApp(RuntimeEnvironment.getApplication());
        assertTrue(TestStart.launch() instanceof LoginActivity);

        assertTrue(TestStart.launchSignedIn() instanceof MainActivity);
        UserPreferences preferences = UserPreferences.getInstance();
        assertEquals(TestStart.server().baseUrl(), preferences.getBaseMobileApiUrl());
        assertEquals(7, preferences.getMainMenu().size());
        assertEquals("RootEventsController", preferences.getMainMenu().get(0).getView_name());
    }
}

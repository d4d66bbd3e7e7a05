/*
 * Wraps Firebase authentication and the Realtime Database for the app behind one lazily created
 * shared object. The auth calls (register, login, password reset) turn task outcomes into an
 * ErrorType and report through the Callback interface. The database reads fetch a node once, copy
 * selected children into the UserPreferences singleton, then hand the raw snapshot to
 * Callback.withDatabaseRef. loadConfiguration chains two reads: it fetches the Android version and
 * downloads the configuration node again when that version is new or empty. The event-notification
 * and notification-move methods build their paths from the uuid stored in UserPreferences, so that
 * uuid must be set before they run.
 */
package com.branoza.BranoZaOneAndroid.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.model.MainMenu;
import com.branoza.BranoZaOneAndroid.model.User;
import com.branoza.BranoZaOneAndroid.model.classes_submenu.ClassesSubMenu;
import com.branoza.BranoZaOneAndroid.model.leaderboard_submenu.LeaderboardSubMenu;
import com.branoza.BranoZaOneAndroid.viewmodel.CompletedLoadListener;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthEmailException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;

public class FirebaseUtils {

    /**
     * Shared instance built by getInstance; volatile so the double-checked locking there publishes
     * a fully constructed object to other threads.
     */
    private static volatile FirebaseUtils instance;

    /**
     * Context passed at creation; retrieveConfigurationsInfo uses it to resolve the string
     * resources that name two configuration keys, and it is held for the lifetime of the
     * singleton.
     */
    private Context mContext;
    private FirebaseAuth mAuth;
    /**
     * Root reference that every read and write path below is built from, unless a caller passes
     * its own reference to an overload or replaces it through setFirebaseRef.
     */
    private DatabaseReference mDatabase;
    private FirebaseFirestore mFirestore;
    private FirebaseStorage mStorage;
    /**
     * Null until setFirebaseAppForConfiguration runs; until then getFirebaseInstanceId falls back
     * to the default instance.
     */
    private FirebaseInstanceId firebaseInstanceId;

    /**
     * Log tag used only by moveFirebaseRecord; the other log calls pass literal tags.
     */
    private static String TAG = "FirebaseUtils";

    /**
     * Rejects a null context up front, so the first getInstance call must be the one that supplies
     * a context; later calls may pass null because the instance already exists.
     */
    public FirebaseUtils(Context mContext) {
        if (mContext == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        this.mContext = mContext;

        initialize();
    }

    /**
     * Binds auth, database, Firestore and storage to the default Firebase app. The Facebook SDK is
     * initialised here as well, once for each instance.
     */
    private void initialize() {
        mAuth = FirebaseAuth.getInstance();
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mFirestore = FirebaseFirestore.getInstance();
        mStorage = FirebaseStorage.getInstance();
    }

    public FirebaseAuth getFirebaseAuth() {
        return mAuth;
    }

    public DatabaseReference getFirebaseRef(){
        return mDatabase;
    }

    public FirebaseFirestore getFirestore() {
        return mFirestore;
    }

    public FirebaseStorage getStorage() {
        return mStorage;
    }

    /**
     * Replaces the root used by the no-argument overloads, by loadConfiguration's version read,
     * and by the event and notification methods.
     */
    public void setFirebaseRef(DatabaseReference mDatabase) {
        this.mDatabase = mDatabase;
    }

    /**
     * Rebinds auth, Firestore, instance id and storage to the given app. The database root is not
     * part of this switch; it keeps its current value until setFirebaseRef is called.
     */
    public void setFirebaseAppForConfiguration(FirebaseApp app) {
        mAuth = FirebaseAuth.getInstance(app);
        mFirestore = FirebaseFirestore.getInstance(app);
        firebaseInstanceId = FirebaseInstanceId.getInstance(app);
        mStorage = FirebaseStorage.getInstance(app);
    }

    /**
     * Prefers the instance bound by setFirebaseAppForConfiguration, otherwise the default app's
     * instance.
     */
    public FirebaseInstanceId getFirebaseInstanceId() {
        return firebaseInstanceId != null ? firebaseInstanceId : FirebaseInstanceId.getInstance();
    }

    public String getToken() {
        return getFirebaseInstanceId().getToken();
    }

    public static FirebaseUtils getInstance() {
        return getInstance(null);
    }

    /**
     * Double-checked locking: the unsynchronised null check keeps later calls lock-free, and the
     * second check inside the lock stops two threads that both saw null from building two
     * instances. Once an instance exists the context argument is ignored; if none exists and
     * context is null, the constructor throws IllegalArgumentException.
     */
    public static FirebaseUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (FirebaseUtils.class) {
                if (instance == null)
                    instance = new FirebaseUtils(context);
            }
        }

        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return mAuth.getCurrentUser();
    }

    /**
     * Creates an account and reports the outcome through callback. The context must be an Activity
     * because it is cast to one to scope the completion listener, which the Task API removes when
     * that activity stops.
     */
    public void registerWithEmail(Context context, String email, String password, final Callback callback) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // A successful createUser call also signs the new account in, so the
                            // current user here is the one just registered.
                            callback.success(mAuth.getCurrentUser());
                        } else {
                            ErrorType errorType = ErrorType.REGISTER_FAILED;
                            // Rethrowing the task's exception lets the catch blocks sort it by
                            // type. The weak-password catch must stay above the
                            // invalid-credentials one because FirebaseAuthWeakPasswordException is
                            // a subclass of it. A null exception becomes a NullPointerException
                            // and lands in the generic REGISTER_FAILED branch.
                            try {
                                throw task.getException();
                            } catch (FirebaseAuthEmailException emailException) {
                                errorType = ErrorType.INVALID_EMAIL;
                            } catch (FirebaseAuthWeakPasswordException badPassword) {
                                errorType = ErrorType.WEAK_PASSWORD;
                            } catch (FirebaseAuthInvalidCredentialsException badEmail) {
                                errorType = ErrorType.INVALID_EMAIL;
                            } catch (FirebaseAuthUserCollisionException collisionException) {
                                errorType = ErrorType.EMAIL_EXISTED;
                            } catch (FirebaseNetworkException e) {
                                errorType = ErrorType.NETWORK;
                            } catch (Exception e) {
                                errorType = ErrorType.REGISTER_FAILED;
                            } finally {
                                // Runs after whichever catch matched, so failed is called exactly
                                // once with the last value set.
                                callback.failed(errorType);
                            }
                        }
                    }
                });
    }

    public void saveNewUser(String firstName, String lastName, String email, String password, String uuid) {
        new User(firstName, lastName, email, password, uuid).saveUser();
    }

    /**
     * Signs in and passes the user taken from the task result; as with registration, the context
     * must be an Activity for the cast.
     */
    public void loginWithEmail(Context context, String email, String password, final Callback callback) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            callback.success(task.getResult().getUser());
                        } else {
                            ErrorType errorType = ErrorType.LOGIN_FAILED;
                            // FirebaseAuthInvalidUserException covers an unknown or disabled
                            // account and becomes EMAIL_NOT_EXISTED, while invalid credentials
                            // here mean a wrong password; a wrong password for an existing address
                            // therefore ends in PASSWORD_INCORRECT.
                            try {
                                throw task.getException();
                            } catch (FirebaseAuthEmailException ex) {
                                errorType = ErrorType.EMAIL_NOT_EXISTED;
                            } catch (FirebaseAuthInvalidUserException ex) {
                                errorType = ErrorType.EMAIL_NOT_EXISTED;
                            } catch (FirebaseAuthInvalidCredentialsException e) {
                                errorType = ErrorType.PASSWORD_INCORRECT;
                            } catch (FirebaseNetworkException e) {
                                errorType = ErrorType.NETWORK;
                            } catch (Exception e) {
                                errorType = ErrorType.LOGIN_FAILED;
                            } finally {
                                callback.failed(errorType);
                            }
                        }
                    }
                });
    }

    /**
     * Sends a reset email and shows a toast on either outcome using the given context. The
     * listener is not scoped to an activity, and success passes a null user to the callback.
     */
    public void sendPasswordResetEmail(Context context, String email, final Callback callback) {
        mAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(context, "Password Reset Email Sent, please check your email address", Toast.LENGTH_SHORT).show();
                            callback.success(null);
                            return;
                        }

                        Toast.makeText(context, "Please try again.", Toast.LENGTH_SHORT).show();
                        // Every failure, whether network or unknown address, is reported as
                        // NORMAL.
                        callback.failed(ErrorType.NORMAL);
                    }
                });
    }

    /**
     * Reads version/android under the given root once. Both outcomes hide the shared progress
     * indicator before reporting; the success path hands on the raw snapshot and skips a null
     * callback.
     */
    public void checkVersionInfo(DatabaseReference mDatabase, final Callback callback) {
        final CustomProgress customProgress = CustomProgress.getInstance();
        mDatabase.child("version").child("android").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                customProgress.hideProgress();
                if (callback != null)
                    callback.withDatabaseRef(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                customProgress.hideProgress();
                callback.failed(ErrorType.NORMAL);
            }
        });
    }

    public void checkVersionInfo(final Callback callback) {
        checkVersionInfo(mDatabase, callback);
    }

    /**
     * Reads the whole configuration node once and copies each known child into UserPreferences.
     * Every key is optional: a missing child leaves the stored value as it was, so earlier
     * settings survive a partial configuration. Plain values are cast to String, so those children
     * must hold strings in the database.
     */
    public void retrieveConfigurationsInfo(DatabaseReference mDatabase, final Callback callback) {
        final CustomProgress customProgress = CustomProgress.getInstance();
        mDatabase.child("configuration").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                customProgress.hideProgress();

                String key;
                UserPreferences userPreferences = UserPreferences.getInstance();
                Log.d("******", dataSnapshot.toString());
                // The first two keys come from string resources, which is why mContext is needed
                // here; every later key is a literal.
                key = mContext.getString(R.string.base_url);
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setBaseMobileApiUrl((String) dataSnapshot.child(key).getValue());
                }

                key = mContext.getString(R.string.main_menu);
                if (dataSnapshot.child(key).exists()) {
                    // Menus are stored as one bracketed, comma-joined string built by
                    // convertMainMenusToPreferences rather than as the snapshot itself.
                    userPreferences.setMainMenu(convertMainMenusToPreferences(dataSnapshot, key));
                }

                key = "horizontal_menu";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setHorizontalMenu(convertMainMenusToPreferences(dataSnapshot, key));
                }

                key = "classes_list";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setClassesListUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "checkin_class";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setCheckInClass((String) dataSnapshot.child(key).getValue());
                }

                key = "reserve_class";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setReserveClass((String) dataSnapshot.child(key).getValue());
                }

                key = "settings_list";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setSettingListUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "home_list";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setHomeListUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "leaderboard_list";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setLeaderboardListUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "benchmark_list";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setBenchmarkListUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "workouts_list";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setWorkoutsListUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "workouts_list_multi";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setWorkoutsListMultipleUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "workouts_scores";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setWorkoutsScoresUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "workout_scores_multiple";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setSaveWorkoutScoresMultipleUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "base_more_url";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setMoreUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "base_image_url";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setBaseImageUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "classes_submenu";
                if (dataSnapshot.child(key).exists()) {
                    // The stored submenu is cleared first and then rebuilt by
                    // setSubmenusToPreferences, which chooses the setter from the key.
                    userPreferences.setClassesSubMenu("");
                    setSubmenusToPreferences(userPreferences, dataSnapshot, key);
                }

                key = "leaderboard_submenu";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setLeaderboardSubMenu("");
                    setSubmenusToPreferences(userPreferences, dataSnapshot, key);
                }

                key = "workouts_submenu";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setWorkoutsSubMenu("");
                    setSubmenusToPreferences(userPreferences, dataSnapshot, key);
                }

                key = "mid_default_program_url";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setMidDefaultProgramUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "mid_program_url";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setMidProgramUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "base_mobile_api_url_prod";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setBaseMobileApiUrlProd((String) dataSnapshot.child(key).getValue());
                }

                key = "base_url_service";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setBaseUrlService((String) dataSnapshot.child(key).getValue());
                }

                key = "header_benchmark";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setBenchmarkHeaderUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "header_leaderboard";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setLeaderboardHeaderUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "header_workout";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setTrackingWorkoutHeaderUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "series_workout_list";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setSeriesWorkoutListUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "series_workout_list_detail";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setSeriesWorkoutDetailsListUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "series_workout_list_detail_multi";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setSeriesWorkoutDetailsMultiListUrl((String) dataSnapshot.child(key).getValue());
                }

                key = "events_list";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setEventList((String) dataSnapshot.child(key).getValue());
                }

                // The callback gets the full snapshot only after all preferences are written, so
                // it can read the new values at once.
                if (callback != null)
                    callback.withDatabaseRef(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                customProgress.hideProgress();
                callback.failed(ErrorType.NORMAL);
            }
        });
    }

    public void retrieveConfigurationsInfo(final Callback callback) {
        retrieveConfigurationsInfo(mDatabase, callback);
    }

    /**
     * Joins the children under key into one string of the form [a,b,...] using each model's
     * toString. leaderboard_submenu children are read as LeaderboardSubMenu and any other key's as
     * ClassesSubMenu; one of the two lists stays empty, so the two append loops together emit a
     * single kind.
     */
    private void setSubmenusToPreferences(final UserPreferences userPreferences, DataSnapshot dataSnapshot, String key) {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<ClassesSubMenu> classesSubMenus = new ArrayList<>();
        ArrayList<LeaderboardSubMenu> leaderboardSubMenus = new ArrayList<>();
        for (DataSnapshot result : dataSnapshot.child(key).getChildren()) {
            if (key.equals("leaderboard_submenu"))
                leaderboardSubMenus.add(result.getValue(LeaderboardSubMenu.class));
            else
                classesSubMenus.add(result.getValue(ClassesSubMenu.class));
        }

        for (ClassesSubMenu submenu : classesSubMenus) {
            stringBuilder.append(submenu.toString()).append(",");
        }

        for (LeaderboardSubMenu submenu : leaderboardSubMenus) {
            stringBuilder.append(submenu.toString()).append(",");
        }

        Log.d("-----------", stringBuilder.toString());
        switch (key) {
            case "classes_submenu":
                // substring drops the trailing comma: children rendering as A and B give "A,B,"
                // and then "[A,B]". The cut expects at least one child, and a key outside these
                // three cases writes nothing.
                userPreferences.setClassesSubMenu("[" + stringBuilder.toString().substring(0, stringBuilder.length() - 1) + "]");
                break;
            case "workouts_submenu":
                userPreferences.setWorkoutsSubMenu("[" + stringBuilder.toString().substring(0, stringBuilder.length() - 1) + "]");
                break;
            case "leaderboard_submenu":
                userPreferences.setLeaderboardSubMenu("[" + stringBuilder.toString().substring(0, stringBuilder.length() - 1) + "]");
                break;
        }
    }

    /**
     * Same join as for submenus, applied to MainMenu entries: two children rendering as X and Y
     * return "[X,Y]". The node needs at least one child for the trailing-comma cut.
     */
    private String convertMainMenusToPreferences(DataSnapshot dataSnapshot, String key) {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<MainMenu> mainMenus = new ArrayList<>();
        for (DataSnapshot result : dataSnapshot.child(key).getChildren()) {
            mainMenus.add(result.getValue(MainMenu.class));
        }

        for (MainMenu mainMenu : mainMenus) {
            stringBuilder.append(mainMenu.toString()).append(",");
        }

        Log.d("-----------", stringBuilder.toString());
        return "[" + stringBuilder.toString().substring(0, stringBuilder.length() - 1) + "]";
    }

    /**
     * Loads users/<uuid> for the uuid already stored in UserPreferences and copies the profile
     * fields into it, leaving any absent field unchanged. Each value is cast to String, so these
     * children must be stored as strings.
     */
    public void retrieveUserInfo(final Callback callback) {
        final CustomProgress customProgress = CustomProgress.getInstance();
        String uuid = UserPreferences.getInstance().getUuid();
        mDatabase.child("users").child(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                customProgress.hideProgress();
                String key;
                UserPreferences userPreferences = UserPreferences.getInstance();

                key = "FirstName";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setFirstName((String) dataSnapshot.child(key).getValue());
                }

                key = "LastName";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setLastName((String) dataSnapshot.child(key).getValue());
                }

                key = "UserName";
                // The UserName child feeds the stored email; no separate user name is kept.
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setEmail((String) dataSnapshot.child(key).getValue());
                }

                key = "UserType";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setUserType((String) dataSnapshot.child(key).getValue());
                }

                key = "Programs";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setPrograms((String) dataSnapshot.child(key).getValue());
                }

                key = "DefaultProgram";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setDefaultProgram((String) dataSnapshot.child(key).getValue());
                }

                key = "Locations";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setLocations((String) dataSnapshot.child(key).getValue());
                }

                key = "Mid";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setMid((String) dataSnapshot.child(key).getValue());
                }

                key = "Roles";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setRoles((String) dataSnapshot.child(key).getValue());
                }

                key = "QRText";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setQRText((String) dataSnapshot.child(key).getValue());
                }

                key = "ProgramsEnable";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setProgramsEnabled((String) dataSnapshot.child(key).getValue());
                }

                key = "Series";
                if (dataSnapshot.child(key).exists()) {
                    userPreferences.setSeries((String) dataSnapshot.child(key).getValue());
                }

                // Reached only after every field is copied; a null callback is skipped on this
                // path.
                if (callback != null)
                    callback.withDatabaseRef(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.failed(ErrorType.NORMAL);
            }
        });
    }

    /**
     * Marks the current user as subscribed to an event by writing uuid, event id and creation time
     * under event_notifications/<eventId>/<uuid>. The three values go out as three separate writes
     * rather than one update.
     */
    public void createEventNotification(int eventId) {
        String uuid = UserPreferences.getInstance().getUuid();
        // Creation time is whole seconds since the epoch, kept as a string: 12345678 ms becomes
        // "12345".
        String dateCreated = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        // Concatenating with the empty string turns the int id into the String path segment that
        // child requires.
        mDatabase.child("event_notifications").child("" + eventId).child(uuid).child("uuid").setValue(uuid);
        mDatabase.child("event_notifications").child("" + eventId).child(uuid).child("event_id").setValue(eventId);
        mDatabase.child("event_notifications").child("" + eventId).child(uuid).child("date_created").setValue(dateCreated);
    }

    /**
     * Removes the whole per-user node, which is exactly what getEventNotificationStatus checks
     * for.
     */
    public void deleteEventNotification(int eventId) {
        String uuid = UserPreferences.getInstance().getUuid();
        mDatabase.child("event_notifications").child("" + eventId).child(uuid).removeValue();
    }

    /**
     * Answers yes or no: success(null) when the user's node under the event has any child, and
     * failed(NORMAL) when the node is absent or the read is cancelled.
     */
    public void getEventNotificationStatus(int eventId, final Callback callback) {
        String uuid = UserPreferences.getInstance().getUuid();
        mDatabase.child("event_notifications").child("" + eventId).child(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChildren()) {
                    callback.success(null);
                } else {
                    callback.failed(ErrorType.NORMAL);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.failed(ErrorType.NORMAL);
            }
        });
    }

    /**
     * Moves one notification from unread to read for the current user: it reads the entry once,
     * writes it to the read path, and removes the unread copy only inside the write's completion
     * listener after a successful write, so a failed copy keeps the original. A cancelled read
     * does nothing.
     */
    public void moveFirebaseRecord(final String notificationId) {
        String uuid = UserPreferences.getInstance().getUuid();
        final DatabaseReference fromPath = mDatabase.child("notifications").child("receivers").child(uuid).child("unread").child(notificationId);
        final DatabaseReference toPath = mDatabase.child("notifications").child("receivers").child(uuid).child("read").child(notificationId);

        fromPath.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If the unread entry is missing, its value is null, and writing null to the read
                // path clears that location.
                toPath.setValue(dataSnapshot.getValue(), new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                        if (firebaseError != null) {
                            Log.e(TAG, "copy failed");
                        } else {
                            Log.e(TAG, "success");
                            fromPath.removeValue();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Decides whether configuration must be downloaded again by comparing the database's version
     * string with the one in UserPreferences. An equal version reports success with no further
     * read. A different one is stored and configuration is reloaded. An empty or missing version
     * skips the comparison and always reloads. Any failed read reports onLoadFailed(false).
     */
    public void loadConfiguration(final CompletedLoadListener<Boolean, Boolean> listener) {
        // The version read uses this object's database root, while the configuration read below
        // uses the shared instance's root.
        getInstance().checkVersionInfo(mDatabase, new Callback() {

            @Override
            public void withDatabaseRef(DataSnapshot dataSnapshot) {
                String version = "";
                // getValue is null when the node is missing, which leaves version empty; a
                // non-string value would fail the cast.
                if (dataSnapshot.getValue() != null)
                    version = (String) dataSnapshot.getValue();

                if (!TextUtils.isEmpty(version)) {
                    if (version.equals(UserPreferences.getInstance().getVersion())) {
                        listener.onLoadSuccess(true);
                        return;
                    } else {
                        // The new version is saved before the configuration request starts, not
                        // after it completes.
                        UserPreferences.getInstance().setVersion(version);
                    }
                }
                getInstance().retrieveConfigurationsInfo(new Callback() {
                    @Override
                    public void withDatabaseRef(DataSnapshot dataSnapshot) {
                        listener.onLoadSuccess(true);
                    }

                    @Override
                    public void failed(ErrorType errorType) {
                        listener.onLoadFailed(false);
                    }

                    // Database reads never call success, so this body is left empty.
                    @Override
                    public void success(FirebaseUser user) {

                    }
                });
            }

            @Override
            public void failed(ErrorType errorType) {
                listener.onLoadFailed(false);
            }

            // Not called by checkVersionInfo; present only to satisfy the interface.
            @Override
            public void success(FirebaseUser user) {

            }
        });
    }

    /**
     * Signs out of Firebase Auth only; values held in UserPreferences stay in place.
     */
    public void logOut(){
        Log.d("_----------","logOut()");
        mAuth.signOut();
    }

    /**
     * Reasons passed to Callback.failed. Registration uses the first four plus REGISTER_FAILED.
     * Login uses NETWORK, EMAIL_NOT_EXISTED, PASSWORD_INCORRECT and LOGIN_FAILED. Database reads
     * and the reset email use NORMAL.
     */
    public enum ErrorType {
        INVALID_EMAIL, WEAK_PASSWORD, EMAIL_EXISTED, NETWORK,
        EMAIL_NOT_EXISTED, PASSWORD_INCORRECT,
        REGISTER_FAILED, LOGIN_FAILED, NORMAL;
    }

    /**
     * One listener type for every operation: the auth methods and the event status check answer
     * through success or failed, and the database reads through withDatabaseRef or failed, so
     * implementers leave the unused method empty.
     */
    public interface Callback {
        void success(FirebaseUser user);

        void failed(ErrorType errorType);

        /**
         * Receives the snapshot that was read, after any copying into UserPreferences has
         * finished.
         */
        void withDatabaseRef(DataSnapshot dataSnapshot);
    }
}

// Stand-in for Firebase Auth: email/password accounts kept in this process, one signed-in user for every app.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps accounts and passwords in static maps for the whole process, and each call returns a task
 * that is already complete. Firebase Auth instead finishes its tasks later, after a server round
 * trip.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, FirebaseUser> users = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (FirebaseAuth.class) {
            String key = key(email);
            if (key == null) return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
            if (users.containsKey(key)) return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
            if (password == null || password.length() < 6) return Tasks.forException(new FirebaseAuthWeakPasswordException("Password should be at least 6 characters"));
            users.put(key, new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), key));
            passwords.put(key, password);
            return signedIn(users.get(key));
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (FirebaseAuth.class) {
            String key = key(email);
            if (key == null) return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
            if (!users.containsKey(key)) return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
            if (!passwords.get(key).equals(password)) return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
            return signedIn(users.get(key));
        }
    }

    /** No mail leaves this process; the task fails as the real one does for an address with no account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        synchronized (FirebaseAuth.class) {
            String key = key(email);
            return key != null && users.containsKey(key) ? Tasks.forResult(null)
                    : Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
    }

    private static Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    private static String key(String email) {
        // A null address, or one that fails this pattern, gives null, so callers fail with the
        // badly-formatted error. The real service checks addresses on its server.
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? email.toLowerCase() : null;
    }
}

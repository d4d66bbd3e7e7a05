package com.branoza.BranoZaOneAndroid.model;

import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.google.firebase.database.DatabaseReference;

/**
 * A newly registered member's record, saved under users/<uuid> with the keys that
 * FirebaseUtils.retrieveUserInfo reads.
 */
public class User {

    private String firstName;
    private String lastName;
    private String email;
    private String uuid;

    // The password stays with the sign-in service; it is not written to the record.
    public User(String firstName, String lastName, String email, String password, String uuid) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.uuid = uuid;
    }

    // Sets only these keys, so an existing member keeps the rest of the record.
    public void saveUser() {
        DatabaseReference userRef = FirebaseUtils.getInstance().getFirebaseRef().child("users").child(uuid);
        userRef.child("FirstName").setValue(firstName);
        userRef.child("LastName").setValue(lastName);
        userRef.child("UserName").setValue(email);
        userRef.child("UserType").setValue("EMAIL");
    }
}

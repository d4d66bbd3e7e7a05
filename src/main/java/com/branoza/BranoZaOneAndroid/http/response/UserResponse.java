package com.branoza.BranoZaOneAndroid.http.response;

/**
 * The club API's answer to a user registration (uuid.php).
 */
public class UserResponse {

    public String status;

    public boolean isSuccess() {
        return "success".equals(status);
    }
}

/*
 * Holds a token and the User model, or per-field message lists for email and password.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.user.User;

import java.util.List;

public class JWTLoginJSONResponse extends BaseJSONResponse {

    public String token;

    public User user;
    public List<String> email;
    public List<String> password;

}

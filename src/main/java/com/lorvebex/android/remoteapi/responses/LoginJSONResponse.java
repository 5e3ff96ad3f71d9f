/*
 * Holds a token, or per-field message lists for email and password.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class LoginJSONResponse extends BaseJSONResponse {

    public String token;
    public List<String> email;
    public List<String> password;

}

/*
 * Holds a token and key, or per-field message lists for each registration input: names, email,
 * username, both password fields, phone number and terms acceptance.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class RegistrationJSONResponse extends BaseJSONResponse {

    public String token;
    public String key;

    public List<String> first_name;
    public List<String> last_name;
    public List<String> email;
    public List<String> username;
    public List<String> password1;
    public List<String> password2;
    public List<String> phone_number;

    public List<String> tos_acceptance;


}

/*
 * Holds a Facebook login result: a User with pk, names and email plus a key string, or message
 * lists for access_token and email.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class FacebookLoginJSONResponse extends BaseJSONResponse {

    public List<String> access_token;
    public List<String> email;

    public static class User {
        public long pk;
        public String first_name;
        public String last_name;
        public String email;
    }

    public User user;
    public String key;

}

/*
 * Holds the message list for the email field of a password reset.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class ResetPasswordJSONResponse extends BaseJSONResponse {

    public List<String> email;

}

/*
 * Password-change body: the constructor copies one password into both fields, so they always
 * match.
 */
package com.lorvebex.android.remoteapi.requests;

public class ChangePasswordRequest {

    public String new_password1;

    public String new_password2;

    public ChangePasswordRequest(String password)
    {
        this.new_password1 =password;
        this.new_password2 =new_password1;
    }
}

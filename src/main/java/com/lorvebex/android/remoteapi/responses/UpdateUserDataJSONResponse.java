/*
 * Per-field message lists for a profile update: names, birth date, email, phone number, gender,
 * shirt size and avatar.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class UpdateUserDataJSONResponse extends BaseJSONResponse {

    public List<String> first_name;
    public List<String> last_name;
    public List<String> birth_date;
    public List<String> email;
    public List<String> phone_number;
    public List<String> gender;
    public List<String> tshirt_size;

    public List<String> avatar;

}

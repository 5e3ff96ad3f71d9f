/*
 * Request body for updating a user's personal details, in which a null field means no value was
 * given. The constructor copies the twelve values. It then fills in country or state from
 * UserPreferences when only the other one is supplied. isEmpty reports whether any field is left
 * to send.
 */
package com.lorvebex.android.remoteapi.requests;

import w7.UserPreferences;

public class UpdateUserPersonalInfoRequest {
    public String first_name;
    public String last_name;
    public String tshirt_size;
    public String gender;
    public String phone_number;
    public String birth_date;
    public String address_1;
    public String address_2;
    public String city;
    public String country;
    public String state;
    public String zip_code;

    /**
     * The parameters list state before country, the reverse of the field order, so callers must
     * pass them in that order.
     */
    public UpdateUserPersonalInfoRequest(
            UserPreferences userPreferences,
            String first_name,
            String last_name,
            String tshirt_size,
            String gender,
            String phone_number,
            String birth_date,
            String address_1,
            String address_2,
            String city,
            String state,
            String country,
            String zip_code) {
        this.first_name = first_name;
        this.last_name = last_name;
        this.tshirt_size = tshirt_size;
        this.gender = gender;
        this.phone_number = phone_number;
        this.birth_date = birth_date;
        this.address_1 = address_1;
        this.address_2 = address_2;
        this.city = city;
        this.country = country;
        this.state = state;
        this.zip_code = zip_code;

        // fill in the missing half of country/state from the stored user data
        if (country != null && state == null) {
            this.state = userPreferences.getUserState();
        } else if (country == null && state != null) {
            this.country = userPreferences.getUserCountry();
        }
    }

    public boolean isEmpty() {
        // True only when all twelve fields are null, including any country or state filled in from
        // preferences.
        return first_name == null
                && last_name == null
                && tshirt_size == null
                && gender == null
                && phone_number == null
                && birth_date == null
                && address_1 == null
                && address_2 == null
                && city == null
                && country == null
                && state == null
                && zip_code == null;
    }
}

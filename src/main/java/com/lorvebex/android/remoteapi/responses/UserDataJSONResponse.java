/*
 * Holds a user's profile: identity, contact, avatar, address fields, approval status and the list
 * of participations. toString prints the scalar fields as name: value pairs, and isEmpty checks
 * whether any core contact data came back.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.user.User;

import java.util.List;

public class UserDataJSONResponse extends BaseJSONResponse {

    public String email;
    public long id;
    public String username;
    public String first_name;
    public String last_name;
    public String birth_date;
    public String phone_number;
    public String gender;
    public String tshirt_size;
    public String avatar;
    public String avatar_thumbnail;

    public String address_1;
    public String address_2;
    public String city;
    public String country;
    public String state;
    public String zip_code;

    public String approval_status;
    public List<User.Participation> participations;



    /**
     * Leaves out the participations list and all inherited fields; each null field prints as null.
     */
    @Override
    public String toString() {
        String myString = "id: "+this.id;
        myString += ", username: "+this.username;
        myString += ", email: "+this.email;
        myString += ", first_name: "+this.first_name;
        myString += ", last_name: "+this.last_name;
        myString += ", birth_date: "+this.birth_date;
        myString += ", phone_number: "+this.phone_number;
        myString += ", gender: "+this.gender;
        myString += ", tshirt_size: "+this.tshirt_size;
        myString += ", avatar: "+this.avatar;
        myString += ", avatar_thumbnail: "+this.avatar_thumbnail;
        myString += ", address_1: "+this.address_1;
        myString += ", address_2: "+this.address_2;
        myString += ", city: "+this.city;
        myString += ", country: "+this.country;
        myString += ", state: "+this.state;
        myString += ", zip_code: "+this.zip_code;
        myString += ", approval_status: "+this.approval_status;


        return myString;
    }

    /**
     * True only when email, phone_number, first_name and last_name are all null; e.g. an object
     * with only id set is empty, while one with just a phone number is not. An empty string counts
     * as present.
     */
    public boolean isEmpty() {
        return  (email == null) && (phone_number == null) && (first_name == null) && (last_name == null);
    }

}

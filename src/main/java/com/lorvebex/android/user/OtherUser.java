/*
 * Represents a user other than the signed-in one, built from field values, from an existing User,
 * or from a Parcel. Most accessors make the protected User getters and setters public by
 * delegating to the superclass, so the data stays in User's fields. It adds a separate avatar
 * string that is parceled after all User fields and is what getPhotoUri returns. Its token cannot
 * be replaced through setToken, and approval status is null for objects built from fields.
 */
package com.lorvebex.android.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorvebex.android.utils.Emailable;

import java.io.Serializable;

public class OtherUser extends User implements Serializable, Emailable {
    public static final Creator<OtherUser> CREATOR = new Parcelable.Creator<OtherUser>()
    {
        @Override
        public OtherUser createFromParcel(Parcel parcel)
        {
            return new OtherUser(parcel);
        }

        @Override
        public OtherUser[] newArray(int size)
        {
            return new OtherUser[size];
        }
    };
    
    /**
     * Kept apart from the inherited avatar URI: only setAvatarStr or a parcel sets it, so it stays
     * null after either field-based constructor.
     */
    private String avatar;

    /**
     * Passes null as approval status; participations and force-stage flags are not arguments but
     * are loaded from UserPreferences inside the User constructor.
     */
    public OtherUser(Long id, String first_name, String last_name, String username, String email,
               String phone_number, String token, String address_1, String address_2,
               String city, String country, String state, String zip_code, String birth_date,
               String tshirt_size, String gender, String avatarUri, String avatarThumbnail)
    {
        super(id, first_name, last_name, username, email, phone_number, token, address_1, address_2, city, country,
                state, zip_code, birth_date, tshirt_size, gender, avatarUri, avatarThumbnail, null);
    }

    /**
     * Joins the two address lines with one space, for example "12 Main St" and "Apt 4" give "12
     * Main St Apt 4"; a null second line yields the first line alone.
     */
    public String getAddress() {
        String result = super.getAddress1();

        if (super.getAddress2() != null)
            result = result + " " + super.getAddress2();

        return result;
    }

    public String getAddress1() {
        return super.getAddress1();
    }

    public String getAddress2() {
        return super.getAddress2();
    }

    public String getAvatar() {
        return super.getAvatar();
    }

    public String getBirthdate() {
        return super.getBirthdate();
    }

    public String getCity() {
        return super.getCity();
    }

    public String getCountry() {
        return super.getCountry();
    }

    @Override
    public String getEmail() {
        return super.getEmail();
    }

    public String getFirstName() {
        return super.getFirstName();
    }

    public String getFullName() {
        return super.getFullName();
    }

    public String getGender() {
        return super.getGender();
    }

    public Long getId() {
        return super.getId();
    }

    public String getLastName() {
        return super.getLastName();
    }

    /**
     * Unlike getFullName, there is no "No name" fallback; the two parts are always joined with one
     * space.
     */
    @Override
    public String getName() {
        return getFirstName() + " " + getLastName();
    }

    public String getPhoneNumber() {
        return super.getPhoneNumber();
    }

    public String getState() {
        return super.getState();
    }

    public String getToken() {
        return super.getToken();
    }

    public String getTshirtSize() {
        return super.getTshirtSize();
    }

    public String getUsername() {
        return super.getUsername();
    }

    public String getZipCode() {
        return super.getZipCode();
    }

    public void setAddress1(String address_1) {
        super.setAddress1(address_1);
    }

    public void setAddress2(String address_2) {
        super.setAddress2(address_2);
    }

    public void setAvatar(String avatarUri) {
        super.setAvatar(avatarUri);
    }

    public void setBirthdate(String birth_date) {
        super.setBirthdate(birth_date);
    }

    public void setCity(String city) {
        super.setCity(city);
    }

    public void setCountry(String country) {
        super.setCountry(country);
    }

    public void setEmail(String email) {
        super.setEmail(email);
    }

    public void setFirstName(String first_name) {
        super.setFirstName(first_name);
    }

    public void setGender(String gender) {
        super.setGender(gender);
    }

    public void setId(Long id) {
        super.setId(id);
    }

    public void setLastName(String last_name) {
        super.setLastName(last_name);
    }

    public void setPhoneNumber(String phone_number) {
        super.setPhoneNumber(phone_number);
    }

    public void setState(String state) {
        super.setState(state);
    }

    /**
     * Overrides the User setter, so a call here leaves the stored token unchanged.
     */
    public void setToken(String token) {
        // DO Nothing for other users !!!!!!!
    }

    public void setTshirtSize(String tshirt_size) {
        super.setTshirtSize(tshirt_size);
    }

    public void setUsername(String username) {
        super.setUsername(username);
    }

    public void setZipCode(String zip_code) {
        super.setZipCode(zip_code);
    }

    /**
     * Appends the avatar string after every User field; the Parcel constructor reads it in the
     * same position, so both orders must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(avatar);
    }

    /**
     * Copies through getters, so a host-relative thumbnail arrives already resolved to an absolute
     * URL, approval status becomes null, and participations and force-stage flags are reloaded
     * from UserPreferences instead of copied. The extra avatar string starts null.
     */
    public OtherUser(User user) {
        this(user.getId(), user.getFirstName(),
                user.getLastName(),
                user.getUsername(),
                user.getEmail(),
                user.getPhoneNumber(),
                user.getToken(),
                user.getAddress1(),
                user.getAddress2(),
                user.getCity(),
                user.getCountry(),
                user.getState(),
                user.getZipCode(),
                user.getBirthdate(),
                user.getTshirtSize(),
                user.getGender(),
                user.getAvatar(),
                user.getAvatarThumbnail()
        );
    }

    public OtherUser(Parcel parcel)
    {
        super(parcel);
        avatar = parcel.readString();
    }

    public String getAvatarStr() {
        return avatar;
    }

    /**
     * Returns the separate avatar string, not the inherited URI from getAvatar, so it is null
     * unless set through setAvatarStr or a parcel.
     */
    @Override
    public String getPhotoUri() {
        return avatar;
    }

    public void setAvatarStr(String avatar) {
        this.avatar = avatar;
    }

}

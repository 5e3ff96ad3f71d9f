/*
 * Holds one user's profile fields and passes them between Android components as a Parcelable.
 * Field-based construction also pulls the user's participations and three force-stage flags from
 * UserPreferences, while parcel-based construction restores the flags from the parcel and leaves
 * participations null, since they are never written. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, and OtherUser appends its own data after them. Most
 * accessors are protected so that subclasses choose which ones to expose.
 */
package com.lorvebex.android.user;

import android.os.Parcel;
import android.os.Parcelable;

import api.client.ApiUrls;
import w7.UserPreferences;

import java.util.List;

public class User implements Parcelable {

    private Long id;
    private String username;

    private String email;
    private String first_name;
    private String last_name;
    private String phone_number;
    private String address_1;
    private String address_2;
    private String city;
    private String country;
    private String state;

    private String zip_code;

    private String birth_date;
    private String tshirt_size;
    private String gender;
    private String avatarUri;
    /**
     * May hold a host-relative path starting with a slash; getAvatarThumbnail resolves it when
     * read.
     */
    private String avatarThumbnailUri;

    private String token;
    private String approval_status;
    /**
     * Loaded by the field constructor and left out of the parcel, so a User rebuilt from a parcel
     * has null here until setParticipations is called.
     */
    private List<Participation> participations;

    /**
     * Stores every argument as given, with no validation or null checks, before reading stored
     * preferences.
     */
    protected User(Long id, String first_name, String last_name, String username, String email,
                   String phone_number, String token, String address_1, String address_2,
                   String city, String country, String state, String zip_code, String birth_date,
                   String tshirt_size, String gender, String avatarUri, String avatarThumbnailUri,
                   String approval_status
    ) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.username = username;
        this.email = email;
        this.phone_number = phone_number;
        this.token = token;
        this.address_1 = address_1;
        this.address_2 = address_2;
        this.city = city;
        this.country = country;
        this.state = state;
        this.zip_code = zip_code;
        this.birth_date = birth_date;
        this.tshirt_size = tshirt_size;
        this.gender = gender;
        this.avatarUri = avatarUri;
        this.approval_status = approval_status;
        this.avatarThumbnailUri = avatarThumbnailUri;

        // A new UserPreferences is created on each construction; its current participations and
        // flags replace the false defaults, which Java assigns before this body runs even though
        // those fields are declared at the end of the class.
        UserPreferences userPreferences = new UserPreferences();
        this.participations = userPreferences.getUserParticipations();
        this.forceStage = userPreferences.isForceStage();
        this.forceStage2 = userPreferences.isForceStage2();
        this.forceStage3 = userPreferences.isForceStage3();
    }

    protected String getAddress1() {
        return address_1;
    }

    protected String getAddress2() {
        return address_2;
    }

    public String getApproval_status() {
        return approval_status;
    }

    public String getAvatar() {
        return avatarUri;
    }

    /**
     * Example: a stored "/media/t.jpg" comes back as the API host origin followed by
     * "/media/t.jpg"; values not starting with a slash, and null, are returned unchanged.
     */
    public String getAvatarThumbnail() {
        // Relative paths are resolved against the API host
        if (avatarThumbnailUri != null && avatarThumbnailUri.startsWith("/"))
            return ApiUrls.getHostOrigin() + avatarThumbnailUri;
        else
            return avatarThumbnailUri;
    }

    protected String getBirthdate() {
        return birth_date;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    protected String getEmail() {
        return email;
    }

    /**
     * Returns the stored first name as is, null included; no default is substituted.
     */
    protected String getFirstName() {
        if (first_name != null)
            return first_name;
        else
            return null;
    }

    /**
     * Needs both parts: first "A" and last "B" give "A B", while a null in either gives the fixed
     * text "No name".
     */
    protected String getFullName() {
        if (first_name == null || last_name == null)
            return "No name";
        else
            return first_name + " " + last_name;
    }

    protected String getGender() {
        return gender;
    }

    public Long getId() {
        return id;
    }

    protected String getLastName() {
        if (last_name != null)
            return last_name;
        else
            return null;
    }

    public List<Participation> getParticipations() {
        return participations;
    }

    protected String getPhoneNumber() {
        return phone_number;
    }

    public String getState() {
        return state;
    }

    protected String getToken() {
        return token;
    }

    protected String getTshirtSize() {
        return tshirt_size;
    }

    protected String getUsername() {
        return username;
    }

    public String getZipCode() {
        return zip_code;
    }

    public boolean isForceStage() {
        return forceStage;
    }

    public boolean isForceStage2() {
        return forceStage2;
    }

    public boolean isForceStage3() {
        return forceStage3;
    }

    protected void setAddress1(String address_1) {
        this.address_1 = address_1;
    }

    protected void setAddress2(String address_2) {
        this.address_2 = address_2;
    }

    protected void setAvatar(String avatarUri) {
        this.avatarUri = avatarUri;
    }

    protected void setAvatarThumbnai(String avatarThumbnailUri) {
        this.avatarThumbnailUri = avatarThumbnailUri;
    }

    protected void setBirthdate(String birth_date) {
        this.birth_date = birth_date;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    protected void setEmail(String email) {
        this.email = email;
    }

    protected void setFirstName(String first_name) {
        this.first_name = first_name;
    }

    protected void setGender(String gender) {
        this.gender = gender;
    }

    protected void setId(Long id) {
        this.id = id;
    }

    protected void setLastName(String last_name) {
        this.last_name = last_name;
    }

    /* package */
    void setParticipations(List<Participation> participations) {
        this.participations = participations;
    }

    protected void setPhoneNumber(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setState(String state) {
        this.state = state;
    }

    protected void setToken(String token) {
        this.token = token;
    }
    protected void setTshirtSize(String tshirt_size) {
        this.tshirt_size = tshirt_size;
    }

    protected void setUsername(String username) {
        this.username = username;
    }

    public void setZipCode(String zip_code) {
        this.zip_code = zip_code;
    }

    @Override
    public String toString() {
        return "[" + id + "] " + first_name + " " + last_name + " " + email;
    }



    public static final Creator<User> CREATOR = new Parcelable.Creator<User>()
    {
        @Override
        public User createFromParcel(Parcel parcel)
        {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size)
        {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one by one; adding,
     * removing or reordering a write without the matching read shifts every later value.
     * Participations are not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // writeLong takes a primitive, so id must be non-null here or unboxing throws
        // NullPointerException.
        parcel.writeLong(id);
        parcel.writeString(username);
        parcel.writeString(email);
        parcel.writeString(first_name);
        parcel.writeString(last_name);
        parcel.writeString(phone_number);
        parcel.writeString(address_1);
        parcel.writeString(address_2);
        parcel.writeString(city);
        parcel.writeString(country);
        parcel.writeString(state);
        parcel.writeString(zip_code);
        parcel.writeString(birth_date);
        parcel.writeString(tshirt_size);
        parcel.writeString(gender);
        parcel.writeString(avatarUri);
        parcel.writeString(avatarThumbnailUri);

        parcel.writeString(token);
        // Booleans are written as ints, 1 for true and 0 for false, matching the reader's
        // comparison with 1.
        parcel.writeInt(forceStage ?  1 : 0);
        parcel.writeInt(forceStage2 ?  1 : 0);
        parcel.writeInt(forceStage3 ?  1 : 0);
        parcel.writeString(approval_status);
    }

    /**
     * Used by CREATOR and by OtherUser's parcel constructor; it does not consult UserPreferences,
     * so the flags come from the parcel and participations stay null.
     */
    protected User(Parcel parcel)
    {
        id = parcel.readLong();
        username = parcel.readString();
        email = parcel.readString();
        first_name = parcel.readString();
        last_name = parcel.readString();
        phone_number = parcel.readString();
        address_1 = parcel.readString();
        address_2 = parcel.readString();
        city = parcel.readString();
        country = parcel.readString();
        state = parcel.readString();
        zip_code = parcel.readString();
        birth_date = parcel.readString();
        tshirt_size = parcel.readString();
        gender = parcel.readString();
        avatarUri = parcel.readString();
        avatarThumbnailUri = parcel.readString();

        token = parcel.readString();
        forceStage = parcel.readInt() == 1;
        forceStage2 = parcel.readInt() == 1;
        forceStage3 = parcel.readInt() == 1;

        approval_status = parcel.readString();
    }

    /**
     * One participation record with public fields; division is a boxed Long and may be null, while
     * id and tournament default to 0.
     */
    public static class Participation {
        public long id;
        public long tournament;
        public Long division;
        public String create_date;

        /**
         * Example: id 3, tournament 7, no division and create date X give "id: 3 t: 7 d: null
         * create_date: X".
         */
        @Override
        public String toString() {
            return "id: " + id + " t: " + tournament + " d: " + division + " create_date: " + create_date;
        }
    }

    /**
     * Default to false, but both constructors overwrite them, from UserPreferences or from the
     * parcel.
     */
    private boolean forceStage = false;
    private boolean forceStage2 = false;
    private boolean forceStage3 = false;
}

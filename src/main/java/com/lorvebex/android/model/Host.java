/*
 * Holds a host record with names, email, phone, logo and member ids, and carries it between
 * components through a Parcel. A host can be built from plain fields, from contact-provider ids or
 * from any Emailable. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, with members sent as a JSON array of longs. containUser answers membership from a HashSet
 * built lazily from members, which setMembersArray discards so it is rebuilt from the new list.
 */
package com.lorvebex.android.model;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import com.lorvebex.android.utils.Emailable;
import com.lorvebex.android.utils.GsonFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Host implements Serializable, Emailable {

    private long id;
    private String firstName, lastName, name, email, phone, logo, avatar;
    private List<Long> members;
    /**
     * Lookup cache derived from members; null means it has not been built yet.
     */
    private Set<Long> membersSet;
    private Long photo_contact_id;

    private Long rawContactId;
    private Long contacts_photo_id;

    /**
     * Rebuilds a Host through the Parcel constructor and sizes arrays for bulk unparceling.
     */
    public static final Parcelable.Creator<Host> CREATOR = new Parcelable.Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return new Host(in);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };

    public boolean containUser(Long id) {
        // A null id or a null member list answers false before any set is built.
        if (id == null) return false;
        List<Long> members = getMembers();
        if (members == null) return false;
        Set<Long> set = this.membersSet;
        // Built on the first call and reused afterwards; for members [5, 9], asking for 9 gives
        // true without scanning the list.
        if (set == null) {
            set = new HashSet<>(members);
            this.membersSet = set;
        }
        return set.contains(id);
    }

    @Override
    public String getPhotoUri() {
        // A contact photo id wins over the stored avatar: id 42 gives
        // ContactsContract.Contacts.CONTENT_URI with 42 as its last path segment.
        if (this.photo_contact_id != null) {
            Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, this.photo_contact_id);
            if (contact == null) {
                return null;
            }
            return contact.toString();
        }
        return this.avatar;
    }

    private long[] getMembersArray() {
        List<Long> members = this.members;
        // Null and empty lists both give a zero-length array rather than null.
        if (members == null || members.size() == 0) {
            return new long[0];
        }
        long[] res = new long[members.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = members.get(i);
        }
        return res;
    }

    public void setMembersArray(long[] values) {
        // Drops the lookup cache so containUser rebuilds it from the new list.
        this.membersSet = null;
        if (values == null || values.length == 0) {
            // Null or empty input leaves an empty list, never null, so getMembers returns a list
            // afterwards.
            this.members = new ArrayList<>();
            return;
        }
        List<Long> members = new ArrayList<>(values.length);
        for (long value : values) {
            members.add(value);
        }
        this.members = members;
    }

    public Host(String fn, String ln, String em, String p) {
        this.firstName = fn;
        this.lastName = ln;
        this.email = em;
        this.phone = p;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Host host = (Host) o;

        // Compares id, the names, email, phone, logo, members and the three contact ids; avatar
        // and the lookup set play no part.
        if (id != host.id) return false;
        if (getFirstName() != null ? !getFirstName().equals(host.getFirstName()) : host.getFirstName() != null)
            return false;
        if (getLastName() != null ? !getLastName().equals(host.getLastName()) : host.getLastName() != null)
            return false;
        // Uses getName, so a host without a name is compared by its joined first and last names.
        if (getName() != null ? !getName().equals(host.getName()) : host.getName() != null)
            return false;
        if (getEmail() != null ? !getEmail().equals(host.getEmail()) : host.getEmail() != null)
            return false;
        if (getPhone() != null ? !getPhone().equals(host.getPhone()) : host.getPhone() != null)
            return false;
        if (getLogo() != null ? !getLogo().equals(host.getLogo()) : host.getLogo() != null)
            return false;
        if (members != null ? !members.equals(host.members) : host.members != null)
            return false;

        if (getRawContactId() != null ? !getRawContactId().equals(host.getRawContactId()) : host.getRawContactId() != null)
            return false;
        if (getContacts_photo_id() != null ? !getContacts_photo_id().equals(host.getContacts_photo_id()) : host.getContacts_photo_id() != null)
            return false;
        return getPhoto_contact_id() != null ? getPhoto_contact_id().equals(host.getPhoto_contact_id()) : host.getPhoto_contact_id() == null;

    }

    @Override
    public String getName() {
        String nm = this.name;
        if (nm != null) {
            return nm;
        }
        // With no name set, joins first and last name with a space; a missing part shows as the
        // text "null".
        return this.firstName + " " + this.lastName;
    }

    @Override
    public int hashCode() {
        // Folds the fields equals compares, in the same order and with the 31 multiplier, so equal
        // hosts hash alike; the id is reduced to 32 bits by XOR of its halves.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (getFirstName() != null ? getFirstName().hashCode() : 0);
        result = 31 * result + (getLastName() != null ? getLastName().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
        result = 31 * result + (getPhone() != null ? getPhone().hashCode() : 0);
        result = 31 * result + (getLogo() != null ? getLogo().hashCode() : 0);
        result = 31 * result + (members != null ? members.hashCode() : 0);
        result = 31 * result + (getRawContactId() != null ? getRawContactId().hashCode() : 0);
        result = 31 * result + (getContacts_photo_id() != null ? getContacts_photo_id().hashCode() : 0);
        result = 31 * result + (getPhoto_contact_id() != null ? getPhoto_contact_id().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getName() + " " + getEmail();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the wire format: the id, six texts from firstName to logo, the members
        // JSON, then the three nullable ids, written with writeValue so that a null survives.
        dest.writeLong(this.id);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.logo);
        // Members go as JSON text from the shared Gson; the Parcel constructor parses it back as
        // long[].
        dest.writeString(GsonFactory.createGson().toJson(this.members));
        dest.writeValue(this.photo_contact_id);
        dest.writeValue(this.rawContactId);
        dest.writeValue(this.contacts_photo_id);
    }

    public Host(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public Host(Long rawContactId,
                String name,
                String email,
                Long contacts_photo_id,
                Long photo_contact_id) {
        this.rawContactId = rawContactId;
        this.name = name;
        this.email = email;
        this.contacts_photo_id = contacts_photo_id;
        this.photo_contact_id = photo_contact_id;
    }

    public Host(Emailable emailable) {
        this.firstName = emailable.getFirstName();
        this.lastName = emailable.getLastName();
        this.email = emailable.getEmail();
        // Only the names, email and photo uri are copied; the Emailable's photo uri becomes this
        // host's avatar.
        this.avatar = emailable.getPhotoUri();
    }

    public Host(Parcel in) {
        this.id = in.readLong();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.logo = in.readString();
        String membersStr = in.readString();
        // setMembersArray turns the parsed array into a list and clears the lookup cache; if
        // parsing yields null, members becomes an empty list.
        this.setMembersArray(GsonFactory.parseJson(membersStr, long[].class));
        // readValue with the Long class loader matches writeValue and returns null where null was
        // written.
        this.photo_contact_id = (Long) in.readValue(Long.class.getClassLoader());
        this.rawContactId = (Long) in.readValue(Long.class.getClassLoader());
        this.contacts_photo_id = (Long) in.readValue(Long.class.getClassLoader());
    }

    Long getRawContactId() {
        return rawContactId;
    }

    Long getContacts_photo_id() {
        return contacts_photo_id;
    }

    public Long getPhoto_contact_id() {
        return photo_contact_id;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    public String getLogo() {
        return logo;
    }

    public List<Long> getMembers() {
        return members;
    }

    public String getPhone() {
        return phone;
    }
}

/*
 * Stand-in for the app's REST backend, which can't be had here: the in-memory data model.
 * Fields are public so tests can read (and, for seeding, adjust) what the server stored.
 */
package standin;

import java.time.*;
import java.util.*;

public final class Model {
    private Model() {
    }

    public static final class User {
        public long id;
        public String email, username, passwordHash, token;
        /** Profile text by JSON key: first_name, last_name, phone_number, birth_date, gender, tshirt_size,
         *  address_1, address_2, city, country, state, zip_code. */
        public final Map<String, String> profile = new LinkedHashMap<>();
        /** "ap" for an approved host; null otherwise. */
        public String approvalStatus;
        public Long avatarMediaId;
        public Instant created = Instant.now();

        public String get(String key) {
            return profile.get(key);
        }
    }

    public static final class Division {
        public long id;
        public String name;
    }

    public static final class Species {
        public long id;
        public String name;
    }

    public static final class Tournament {
        public long id;
        public String name;
        /** Contact and place text by JSON key: first_name, last_name, phone, email, body_of_water, zip_code,
         *  state, country, city, address_1, address_2, overview, rules. */
        public final Map<String, String> info = new LinkedHashMap<>();
        public Double latitude, longitude;
        public Instant start, end, created = Instant.now();
        public String type = "standard";
        public boolean hostAsAngler = true, lateJoin = true, promoted;
        public Long maxEntries;
        /** "ap" approved, "p" pending. */
        public String approvalStatus = "p";
        public long hostUserId;
        /** User ids with host rights (Host.members in the app). */
        public List<Long> hostMembers = new ArrayList<>();
        public Long rehostParent;
        /** Division id to entry fee in dollars, in display order. */
        public Map<Long, Double> divisionFees = new LinkedHashMap<>();
        public List<Long> species = new ArrayList<>();
        public List<Sponsor> sponsors = new ArrayList<>();
        public List<Prize> prizes = new ArrayList<>();
        /** Media ids of the tournament's photos. */
        public List<Long> photos = new ArrayList<>();
    }

    /** A tournament's sponsor; the stand-in keeps no logos, as it keeps no tournament logos. */
    public static final class Sponsor {
        public long id;
        public String name, description;
    }

    /** A tournament's prize; the app lists prizes by their order. */
    public static final class Prize {
        public String name, description;
        public int order;
    }

    public static final class Category {
        public long id, tournament;
        public String name, type;
        public List<Long> species = new ArrayList<>();
        public Integer quantity;
        public boolean dailyLeaderboards;
        public List<Round> rounds = new ArrayList<>();
        public List<Timespan> timespans = new ArrayList<>();
        /** For categories copied by a rehost: the category id in the parent tournament. */
        public Long copiedFrom;
        public Instant created = Instant.now(), updated = Instant.now();
    }

    public static final class Round {
        public long id, category;
        public String name;
        public int capacity;
        public Instant start, end;
    }

    public static final class Timespan {
        public long id;
        public String name;
        public Instant start, end;
    }

    public static final class Participation {
        public long id, tournament, user, division;
        public Long checkout;
        public Instant created = Instant.now();
    }

    public static final class Checkout {
        public long id, tournament, user, division;
        /** Division fee, the total the app said it would pay, and what is due after the promo code. */
        public double fee, clientTotal, amountDue;
        public String promoCode;
        public Double amountOff, percentOff;
        public boolean paid;
        public Long participation;
        public Instant created = Instant.now();
    }

    public static final class PromoCode {
        public long tournament;
        public String code;
        public Double amountOff, percentOff;
    }

    public static final class Submission {
        public long id, tournament, participation, user, species;
        /** Id of the first submission of this catch; copies made by submit-to-another share it. */
        public long origin;
        public double measuredValue;
        public String unit, publicComment;
        /** true verified, false awaiting the host, null denied. */
        public Boolean verified = false;
        public Instant mobileCreated, created = Instant.now();
        public List<Long> photos = new ArrayList<>(), videos = new ArrayList<>();
    }

    /** An uploaded file: avatar, fish photo, fish video or tournament photo, with the text parts sent along. */
    public static final class Media {
        public long id, owner;
        public String kind, fileName, contentType, checksum, validationStatus, mobileCreateDate;
        public Double latitude, longitude;
        public byte[] bytes;
        public Map<String, String> textParts = new LinkedHashMap<>();
        public Instant created = Instant.now();
    }

    public static final class PushToken {
        public long id, user;
        public String deviceId, token, platform;
    }

    public static final class Invitation {
        public long id, tournament, inviter;
        /** "email" (invitations/), "email_all" or "text_all". */
        public String channel;
        /** An e-mail address, or a phone number for text_all. */
        public String recipient;
        public String subject, message;
        public Instant created = Instant.now();
    }

    public static final class PasswordReset {
        public String email;
        public boolean knownUser;
        public Instant created = Instant.now();
    }
}

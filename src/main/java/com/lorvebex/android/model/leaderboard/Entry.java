/*
 * Holds one leaderboard row with its nested participation and user records, and exposes the user's
 * contact and location details through getters that never return null for a missing link. Entry's
 * getters walk from participation to user and return "" when either is null, while User's avatar
 * getters turn paths starting with "/" into absolute URLs. equals and hashCode cover rank, score,
 * species, category, verified, participation and submission ids. They leave out rs_rank, rs_order
 * and the pending flag. The pending flag starts false and changes only through setPending.
 */
package com.lorvebex.android.model.leaderboard;

import com.lorvebex.android.model.Specie;

import java.util.List;

import api.client.ApiUrls;

@SuppressWarnings("unused")
public class Entry {

    private long rank;

    private Participation participation;
    private float score;
    private Specie species;
    private long category;

    private List<Long> submission_ids;
    private Boolean verified;
    private Integer rs_rank;
    private Integer rs_order;
    /**
     * Local flag outside equals and hashCode, so toggling it never changes how entries compare or
     * hash.
     */
    private boolean isPending = false;

    /**
     * The user link may be null; the city and state getters then fall back to "", but a user whose
     * own city or state is null still yields null.
     */
    public static class Participation {
        private User user;
        private long id;
        private long tournament;
        private long division;

        public String getCity() {
            return (user != null) ? user.getCity() : "";
        }

        public String getState() {
            return (user != null) ? user.getState() : "";
        }

        public long getDivision() {
            return division;
        }

        public long getId() {
            return id;
        }

        public long getTournament() {
            return tournament;
        }

        public User getUser() {
            return user;
        }
    }

    public static class User {
        private String first_name;
        private String last_name;
        private String email;
        private String phone_number;
        private String state;
        private String city;
        private String avatar;
        private String avatar_thumbnail;

        /**
         * Package-level static readers that Entry's getEmail, getName and getPhone use after they
         * have checked the user for null.
         */
        static String phoneNumberOf(User user) {
            return user.phone_number;
        }

        static String emailOf(User user) {
            return user.email;
        }

        static String firstNameOf(User user) {
            return user.first_name;
        }

        static String lastNameOf(User user) {
            return user.last_name;
        }

        // relative paths are resolved against the API base URL
        public String getAvatar() {
            // Example: an avatar of "/media/a.jpg" becomes the base URL followed by
            // "/media/a.jpg". A full URL or a null avatar is returned as it stands.
            if (avatar != null && avatar.startsWith("/")) {
                return ApiUrls.getBaseUrl() + avatar;
            } else {
                return avatar;
            }
        }

        public String getAvatarThumbnail() {
            // Applies the same "/" prefix rule as getAvatar, but to the thumbnail path.
            if (avatar_thumbnail != null && avatar_thumbnail.startsWith("/")) {
                return ApiUrls.getBaseUrl() + avatar_thumbnail;
            } else {
                return avatar_thumbnail;
            }
        }

        /**
         * Plain concatenation turns null parts into the text "null": a first name of null and a
         * last name of "Smith" give "null Smith".
         */
        public String getFullName() {
            return first_name + " " + last_name;
        }

        public String getCity() {
            return city;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return first_name;
        }

        public String getLastName() {
            return last_name;
        }

        public String getPhoneNumber() {
            return phone_number;
        }

        public String getState() {
            return state;
        }
    }

    /**
     * Entries that differ only in rs_rank, rs_order or the pending flag count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Entry entry = (Entry) o;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike the ==
        // operator.
        if (Float.compare(entry.score, score) != 0) return false;
        if (category != entry.category) return false;
        if (rank != entry.rank) return false;
        if (verified != entry.verified) return false;
        if (participation != null ? !participation.equals(entry.participation) : entry.participation != null)
            return false;
        if (species != null ? !species.equals(entry.species) : entry.species != null) return false;
        return submission_ids != null ? submission_ids.equals(entry.submission_ids) : entry.submission_ids == null;
    }

    public String getCity() {
        if (participation != null) {
            return participation.getCity();
        } else {
            return "";
        }
    }

    public String getEmail() {
        if (participation != null) {
            User user = participation.getUser();
            if (user != null) {
                return User.emailOf(user);
            }
        }
        return "";
    }

    /**
     * Builds the name the same way as User.getFullName, so a null name part shows as "null".
     * Returns "" only when participation or user is missing.
     */
    public String getName() {
        if (participation != null) {
            User user = participation.getUser();
            if (user != null) {
                return User.firstNameOf(user) + " " + User.lastNameOf(user);
            }
        }
        return "";
    }

    public String getPhone() {
        if (participation != null) {
            User user = participation.getUser();
            if (user != null) {
                return User.phoneNumberOf(user);
            }
        }
        return "";
    }

    /**
     * Returns "" when species is null; otherwise returns the species' own name.
     */
    public String getSpeciesName() {
        if (species != null) {
            return species.getName();
        } else {
            return "";
        }
    }

    public String getState() {
        if (participation != null) {
            return participation.getState();
        } else {
            return "";
        }
    }

    /**
     * Hashes the same fields that equals compares, so equal entries produce equal hashes.
     */
    @Override
    public int hashCode() {
        int result = participation != null ? participation.hashCode() : 0;
        // +0.0f maps to 0 and any other score uses its bit pattern, so -0.0f hashes differently,
        // matching Float.compare in equals.
        result = 31 * result + (score != +0.0f ? Float.floatToIntBits(score) : 0);
        result = 31 * result + (species != null ? species.hashCode() : 0);
        // Folds each long into an int by XOR of its high and low halves. Example: category (1L <<
        // 32) | 5 gives (1L << 32) | 4, and the int cast keeps 4.
        result = 31 * result + (int) (category ^ (category >>> 32));
        result = 31 * result + (int) (rank ^ (rank >>> 32));
        // Only Boolean.TRUE adds 1; null and FALSE both add 0.
        result = 31 * result + (Boolean.TRUE.equals(verified) ? 1 : 0);
        result = 31 * result + (submission_ids != null ? submission_ids.hashCode() : 0);
        return result;
    }

    public long getCategory() {
        return category;
    }

    public Participation getParticipation() {
        return participation;
    }

    public long getRank() {
        return rank;
    }

    public Integer getRs_order() {
        return rs_order;
    }

    public Integer getRs_rank() {
        return rs_rank;
    }

    public float getScore() {
        return score;
    }

    public Specie getSpecies() {
        return species;
    }

    public List<Long> getSubmissionIds() {
        return submission_ids;
    }

    public Boolean getVerified() {
        return verified;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public void setPending(boolean isPending) {
        this.isPending = isPending;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setRs_order(Integer rs_order) {
        this.rs_order = rs_order;
    }

    public void setRs_rank(Integer rs_rank) {
        this.rs_rank = rs_rank;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }
}

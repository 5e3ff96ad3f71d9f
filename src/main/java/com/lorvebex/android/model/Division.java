/*
 * Holds one tournament division with its fee texts and derives a numeric fee from them.
 * getFeeNumber parses entry_fee and caches a positive result in fee_number, which setEntry_fee
 * clears. toCustomString builds a label from final_fee or entry_fee, taking its number from
 * parseFee or getFeeNumber. Identity rests on the id alone.
 */
package com.lorvebex.android.model;

import java.util.Locale;

public class Division {

    /**
     * Stays -1 until setId is called, so two divisions without ids compare equal and share one
     * hash.
     */
    private long id = -1;
    private String entry_fee;
    private String final_fee = null;
    private String refundable_fee = null;
    private String nonrefundable_fee = null;
    private String name;
    private long tournament;
    private boolean isOpen = false;
    private float fee_number = -1;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Division division = (Division) o;

        return getId() == division.getId();
    }

    public float getFeeNumber() {

        String fee = entry_fee;
        float fn = this.fee_number;
        // No fee counts as 0. Only a positive result is cached, so a zero fee is parsed again on
        // every call.
        if (fee == null) return 0;
        if (fn > 0) return fn;

        // Dollar signs and spaces are dropped first, so "$ 25" becomes "25" and parses to 25.0,
        // which is then cached. Text that still fails, such as "free", gives 0 and is not cached.
        fee = fee.replace("$", "").replace(" ", "");
        try{
            fn = Float.valueOf(fee);
        } catch (NumberFormatException nfe) {
            return 0.0f;
        }

        this.fee_number = fn;
        return fn;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its halves, matching equals, which uses only
        // the id.
        return (int) (getId() ^ (getId() >>> 32));
    }

    public String toCustomString() {
        String toParse = final_fee != null ? final_fee : entry_fee;
        // Text that already shows a dollar sign is used as written, so final_fee "$30" gives
        // "Open: $30".
        if (toParse != null && toParse.contains("$")) {
            return name + ": " + toParse;
        }
        // The number comes from final_fee when set, otherwise from getFeeNumber, which gives 0 when
        // no fee is set; English locale keeps the decimal point, so 25 becomes "25.00".
        float number = final_fee != null ? parseFee(final_fee) : getFeeNumber();
        return name + ": $ " + String.format(Locale.ENGLISH, "%.2f", number);
    }

    private static float parseFee(String fee) {
        try {
            // Reached from toCustomString only for final_fee text without "$", so only spaces are
            // stripped; "3 0" parses as 30.
            return Float.valueOf(fee.replace(" ", ""));
        } catch (NumberFormatException nfe) {
            return 0.0f;
        }
    }

    @Override
    public String toString() {
        // Concatenation turns a null name into the text "null".
        return name + "";
    }

    public Division(String name, String entry_fee) {
        this.name = name;
        this.entry_fee = entry_fee;
    }

    public Division(String name, String entry_fee, boolean isOpen) {
        this.name = name;
        this.entry_fee = entry_fee;
        this.isOpen = isOpen;
    }

    public String getEntry_fee() {
        return entry_fee;
    }

    public String getFinal_fee() {
        return final_fee;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNonrefundable_fee() {
        return nonrefundable_fee;
    }

    public String getRefundable_fee() {
        return refundable_fee;
    }

    public long getTournament() {
        return tournament;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setEntry_fee(String entry_fee) {
        this.fee_number = -1;
        this.entry_fee = entry_fee;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public void setTournament(long tournament) {
        this.tournament = tournament;
    }
}

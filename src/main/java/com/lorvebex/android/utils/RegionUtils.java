/*
 * Builds three things from app resources and the JVM's ISO country table: a short tournament
 * country list, a full profile country list and per-country state lists, all held in static fields
 * shared by every caller. initCountries and initProfileCountries fill them, and until they run the
 * getters return empty lists. Lookups go through the synchronized getters and match codes ignoring
 * case. They return null for a null code or an index out of range.
 */
package com.lorvebex.android.utils;

import android.content.Context;

import com.lorvebex.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Countries and their states, as picked in tournaments and in the user profile. A country's index
 * is its position in its list. States come from the states_* arrays; a country without its own
 * list has the single state "OT" (Other).
 */
public final class RegionUtils {

    /**
     * Declaration order sets the tournament list order, so each value's ordinal is its index
     * there: USA 0, CANADA 1, AUSTRALIA 2, OTHER 3.
     */
    public enum CountryCode {
        USA("US"), CANADA("CA"), AUSTRALIA("AU"), OTHER("OT");

        public final String code;

        CountryCode(String code) {
            this.code = code;
        }
    }

    public static class Country {
        private final int index;
        private final String code;
        private final String name;

        Country(int index, String code, String name) {
            this.index = index;
            this.code = code;
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A country's state: its index and code within the country's list, and the country's code. */
    public static class State extends Country {
        private final String countryCode;

        State(int index, String code, String name, String countryCode) {
            super(index, code, name);
            this.countryCode = countryCode;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }

    /**
     * Handed out only as unmodifiable views, so a later init call changes what earlier callers
     * see.
     */
    private static final List<Country> countries = new ArrayList<>();
    private static final List<Country> profileCountries = new ArrayList<>();
    /**
     * Keyed by upper-case country code; filled by initCountries and extended lazily by getStates.
     */
    private static final Map<String, List<State>> states = new HashMap<>();
    /**
     * Empty until initCountries reads states_other, so before that an unknown country gets no
     * states.
     */
    private static String[] otherStates = new String[0];

    private RegionUtils() {
    }

    /** Tournament countries: the ones with a state list, then Other. Also loads the states. */
    public static synchronized void initCountries(Context context) {
        // Clearing also drops lists that getStates cached for other countries, so they are rebuilt
        // from the fresh Other array.
        states.clear();
        loadStates(context, CountryCode.USA.code, R.array.states_us);
        loadStates(context, CountryCode.CANADA.code, R.array.states_ca);
        loadStates(context, CountryCode.AUSTRALIA.code, R.array.states_au);
        otherStates = context.getResources().getStringArray(R.array.states_other);
        countries.clear();
        for (CountryCode code : CountryCode.values()) {
            String name = code == CountryCode.OTHER ? context.getString(R.string.country_other) : displayName(code.code);
            countries.add(new Country(countries.size(), code.code, name));
        }
    }

    /** Profile countries: every ISO country, the United States and Canada first. */
    public static synchronized void initProfileCountries(Context context) {
        // A modifiable copy is needed because the list from Arrays.asList cannot remove or insert.
        List<String> codes = new ArrayList<>(Arrays.asList(Locale.getISOCountries()));
        codes.remove(CountryCode.USA.code);
        codes.remove(CountryCode.CANADA.code);
        // Sorting by English display name rather than code keeps the picker alphabetical. The two
        // inserts at 0 then put US at index 0 and CA at index 1.
        Collections.sort(codes, (a, b) -> displayName(a).compareTo(displayName(b)));
        codes.add(0, CountryCode.CANADA.code);
        codes.add(0, CountryCode.USA.code);
        profileCountries.clear();
        for (String code : codes) {
            profileCountries.add(new Country(profileCountries.size(), code, displayName(code)));
        }
    }

    private static String displayName(String code) {
        // An empty language gives a region-only locale, so for "CA" this yields "Canada", always
        // in US English.
        return new Locale("", code).getDisplayCountry(Locale.US);
    }

    private static void loadStates(Context context, String countryCode, int arrayId) {
        states.put(countryCode, parseStates(context.getResources().getStringArray(arrayId), countryCode));
    }

    private static List<State> parseStates(String[] items, String countryCode) {
        List<State> list = new ArrayList<>();
        for (String item : items) {
            // Each item must be "code|name". The limit of 2 keeps any further '|' inside the name,
            // and an item with no '|' throws at parts[1].
            String[] parts = item.split("\\|", 2);
            list.add(new State(list.size(), parts[0], parts[1], countryCode));
        }
        return list;
    }

    public static synchronized List<Country> getCountries() {
        return Collections.unmodifiableList(countries);
    }

    public static synchronized List<Country> getProfileCountries() {
        return Collections.unmodifiableList(profileCountries);
    }

    /** The states of a country; a country without its own list gets the Other state. */
    public static synchronized List<State> getStates(String countryCode) {
        if (countryCode == null) {
            return Collections.emptyList();
        }
        // Upper-casing lets "us" find the list stored under "US".
        String key = countryCode.toUpperCase(Locale.US);
        List<State> list = states.get(key);
        // A code with no list, e.g. "FR", gets the Other entries tagged with its own code. They
        // are cached so later calls return the same list.
        if (list == null) {
            list = parseStates(otherStates, key);
            states.put(key, list);
        }
        return list;
    }

    public static Country getCountryByCode(String code) {
        return findCountry(getCountries(), code);
    }

    public static Country getProfileCountryByCode(String code) {
        return findCountry(getProfileCountries(), code);
    }

    public static Country getProfileCountryByIndex(int index) {
        List<Country> list = getProfileCountries();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static Country findCountry(List<Country> list, String code) {
        if (code == null) {
            return null;
        }
        for (Country country : list) {
            if (country.code.equalsIgnoreCase(code)) {
                return country;
            }
        }
        return null;
    }

    public static State getStateByCode(String code, String countryCode) {
        if (code == null) {
            return null;
        }
        // A null countryCode yields the empty list here, so the result is null.
        for (State state : getStates(countryCode)) {
            if (state.getCode().equalsIgnoreCase(code)) {
                return state;
            }
        }
        return null;
    }

    public static State getStateByCode(String code, Country country) {
        return country == null ? null : getStateByCode(code, country.code);
    }

    public static State getStateByIndex(String countryCode, int index) {
        List<State> list = getStates(countryCode);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}

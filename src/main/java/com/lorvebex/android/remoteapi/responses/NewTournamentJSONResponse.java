/*
 * Holds per-field error lists for a new-tournament request, with nested errors for each species
 * and division entry. SpecieError and DivisionErrorContainer implement ErrorReadable and flatten
 * their lists into one string through AppUtils.formatLines; the container also folds in its
 * DivisionError.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.utils.AppUtils;

import java.util.List;

public class NewTournamentJSONResponse extends BaseJSONResponse {


    public interface ErrorReadable {
        String mergeErrors();
    }

    public static class SpecieError implements ErrorReadable {
        public List<String> name;
        public List<String> id;

        public String mergeErrors() {
            return AppUtils.formatLines(name) + AppUtils.formatLines(id);
        }


    }

    /**
     * Has mergeErrors but does not implement ErrorReadable, so it can't be passed where an
     * ErrorReadable is expected and is merged through its container instead.
     */
    public static class DivisionError  {
        public List<String> name;
        public List<String> id;

        public String mergeErrors() {
            return AppUtils.formatLines(name) + AppUtils.formatLines(id);
        }

    }

    public static class DivisionErrorContainer implements ErrorReadable {
        public DivisionError division;
        public List<String> non_field_errors;
        public List<String> entry_fee;

        /**
         * Order is entry_fee, then the division's name and id, then non_field_errors; a null
         * division adds nothing.
         */
        public String mergeErrors() {

            String errorMessage = AppUtils.formatLines(entry_fee);
            if (division != null) {
                errorMessage += division.mergeErrors();
            }
            errorMessage += AppUtils.formatLines(non_field_errors);

            return errorMessage;
        }
    }



    public List<String> name;
    public List<String> start_date;
    public List<String> end_date;
    public List<SpecieError> species;
    public List<String> email;
    public List<String> phone;
    public List<String> state;
    public List<String> body_of_water;
    public List<String> zip;

    public List<String> tournament;

    public List<DivisionErrorContainer> divisions;

}

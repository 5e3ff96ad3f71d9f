/*
 * Enumerates twelve form inputs covering contact, address, shirt size and fish length.
 */
package app.form;

public enum FormField {
    TShirtSize,
    Gender,
    Email,
    MobileNumber,
    Birthdate,
    Address1,
    Address2,
    City,
    State,
    Country,
    ZipCode,
    FishLength
}

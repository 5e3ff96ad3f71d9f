/*
 * Mutable holder for a card's holder name, card number, security code and expiry, filled through
 * setters and read back through getters with no checks or formatting. The number and security code
 * are kept as strings, while the expiry month and year are ints that stay 0 until set.
 */
package com.lorvebex.android.model.payment;

public class CreditCardInfo {

    private String firstName;
    private String lastName;
    private String securityCode;
    private String creditCardNumber;
    /**
     * No range check on month or year; whatever int is passed to the setter is stored.
     */
    private int expMonth;
    private int expYear;

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public int getExpiryMonth() {
        return expMonth;
    }

    public int getExpiryYear() {
        return expYear;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    public void setExpiryMonth(int expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpiryYear(int expYear) {
        this.expYear = expYear;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}

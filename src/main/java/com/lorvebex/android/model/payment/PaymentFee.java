package com.lorvebex.android.model.payment;

import com.lorvebex.android.model.Division;

import java.util.List;

/**
 * The divisions chosen to join and the fee they add up to.
 */
public class PaymentFee {
    private List<Division> divisions;
    private float totalPrice;

    public List<Division> getDivisions() {
        return divisions;
    }

    public void setDivisions(List<Division> divisions) {
        this.divisions = divisions;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }
}

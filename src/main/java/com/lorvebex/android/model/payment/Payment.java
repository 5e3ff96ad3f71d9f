/*
 * Holds a payment's participant list and an optional fee. Its getters return null or an empty list
 * instead of failing when the participant list is missing.
 */
package com.lorvebex.android.model.payment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Payment {
    private List<Participant> participants;
    /**
     * Payment fee might be null.
     */
    private PaymentFee paymentFee;

    /**
     * Returns the element at size - 1, so three participants give index 2. Returns null for a null
     * or empty list.
     */
    public Participant getLastParticipant() {
        if (participants != null && participants.size() != 0) {
            return participants.get(participants.size() - 1);
        }
        return null;
    }

    /**
     * A null list yields a new empty ArrayList on each call. Adding to that list does not store it
     * in this Payment.
     */
    public List<Participant> getParticipants() {
        if (participants != null) {
            return participants;
        } else {
            return new ArrayList<>();
        }
    }
    public void setParticipants(List<Participant> participants) {
        this.participants = participants;
    }

    public PaymentFee getPaymentFee() {
        return paymentFee;
    }
    public void setPaymentFee(PaymentFee paymentFee) {
        this.paymentFee = paymentFee;
    }
}

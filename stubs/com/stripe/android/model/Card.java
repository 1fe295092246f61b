/*
 * Stand-in for Stripe's Android SDK (billing): the card data to tokenize, with the local check of
 * that data done before any request.
 */
package com.stripe.android.model;

import java.util.Calendar;

/**
 * Keeps the card fields as given and checks them locally: validateCard tests number, expiry and
 * CVC in that order, stopping at the first failure. Spaces and hyphens are dropped from the
 * number, which needs 12 to 19 digits, and expiry is compared with the device clock's current
 * month.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private final String name;
    private final String addressLine1;
    private final String addressLine2;
    private final String addressCity;
    private final String addressState;
    private final String addressZip;
    private final String addressCountry;

    public Card(String number, Integer expMonth, Integer expYear, String cvc, String name,
            String addressLine1, String addressLine2, String addressCity, String addressState,
            String addressZip, String addressCountry) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.name = name;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressCity = addressCity;
        this.addressState = addressState;
        this.addressZip = addressZip;
        this.addressCountry = addressCountry;
    }

    /**
     * True when the number passes the Luhn check, the expiry month has not passed and the CVC has
     * 3 or 4 digits. A two-digit year counts from 2000.
     */
    public boolean validateCard() {
        return validateNumber() && validateExpiry() && validateCvc();
    }

    private boolean validateNumber() {
        if (number == null) {
            return false;
        }
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    private boolean validateExpiry() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        int year = expYear < 100 ? 2000 + expYear : expYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return year > thisYear || (year == thisYear && expMonth >= thisMonth);
    }

    private boolean validateCvc() {
        return cvc != null && cvc.trim().matches("\\d{3,4}");
    }
}

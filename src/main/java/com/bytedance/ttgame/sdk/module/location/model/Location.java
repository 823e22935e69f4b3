/*
 * An immutable value: the country code is fixed in the constructor and read only through the
 * getter.
 */
package com.bytedance.ttgame.sdk.module.location.model;

public class Location {
    private final String countryCode;

    public Location(String countryCode) {
        this.countryCode = countryCode;
    }

    /** ISO 3166 country code, upper case. */
    public String getCountryCode() {
        return countryCode;
    }
}

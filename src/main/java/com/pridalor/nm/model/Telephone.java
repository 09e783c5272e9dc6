/*
 * Pairs a telephone number with its label, both stored exactly as passed in.
 */
package com.pridalor.nm.model;

/**
 * One telephone number of an address book contact; description is its type label ("Mobile").
 */
public class Telephone {
    public String description;
    public String number;

    public Telephone(String descriptionArg, String numberArg) {
        description = descriptionArg;
        number = numberArg;
    }
}

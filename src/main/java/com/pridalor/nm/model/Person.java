/*
 * Collects a contact's name together with lists of its phone numbers and email addresses.
 */
package com.pridalor.nm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An address book contact as read by Lib.getPersonFromIntent. Either name may be null.
 */
public class Person {
    /**
     * Start as empty lists rather than null.
     */
    public List<Telephone> telephones = new ArrayList<Telephone>();
    public List<Email> emails = new ArrayList<Email>();
    /**
     * These fields are package-private; code outside the package reads them through the getters.
     */
    String firstName;
    String lastName;

    public Person(String firstNameArg, String lastNameArg) {
        firstName = firstNameArg;
        lastName = lastNameArg;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}

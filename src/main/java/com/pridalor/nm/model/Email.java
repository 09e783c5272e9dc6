/*
 * Pairs an email address with its label, both stored as given without checks or trimming.
 */
package com.pridalor.nm.model;

/**
 * One email address of an address book contact; type is its type label ("Home").
 */
public class Email {
    public String type;
    public String address;

    public Email(String typeArg, String addressArg) {
        type = typeArg;
        address = addressArg;
    }
}

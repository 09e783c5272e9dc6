/*
 * Plain holder of one invitee's names and contact details; all fields are null until set.
 */
package com.pridalor.nm.model;

/**
 * A recipient entered by hand or picked from the address book. Empty or null email, telephone
 * and language are left out of the invite messages.
 */
public class InvitationItem {
    public String firstName;
    public String lastName;
    public String email;
    public String telephone;
    public String language;
}

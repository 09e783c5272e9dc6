/*
 * Serializable record of one member's contact details, role, language, country and dates, with a
 * copy constructor.
 */
package com.pridalor.nm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class MemberItem implements Serializable {

    /**
     * Fixed serialVersionUID: serialized forms stay readable only while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public int memberId;
    public String firstName;
    public String lastName;
    public ArrayList<String> interestTypes = null;
    public String email;
    public String telephone;
    public String notes;
    public String country;
    public String language;
    public int role;
    public String memberHistoryText = null;
    public Calendar joinDate = null;
    public Calendar reminderScheduleDateTime = null;

    public MemberItem() {

    }

    /**
     * Copies every field by assignment, so the interestTypes list and both Calendar objects are
     * shared with other rather than duplicated. A change made through either copy shows in both.
     */
    public MemberItem(MemberItem other) {

        interestTypes = other.interestTypes;
        joinDate = other.joinDate;
        memberHistoryText = other.memberHistoryText;
        telephone = other.telephone;
        email = other.email;
        notes = other.notes;
        reminderScheduleDateTime = other.reminderScheduleDateTime;
        memberId = other.memberId;
        firstName = other.firstName;
        lastName = other.lastName;
        role = other.role;
        language = other.language;
        country = other.country;

    }


}

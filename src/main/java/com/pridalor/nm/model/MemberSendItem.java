/*
 * Adds selection and event-attending state to a member for the send list.
 */
package com.pridalor.nm.model;

/**
 * A member offered as a recipient in the send screen's list; checked marks the chosen ones.
 */
public class MemberSendItem extends MemberItem {

    private static final long serialVersionUID = 1L;

    public boolean checked = false;
    public Types.EventAttendingType attending;

    public MemberSendItem() {

    }

    /**
     * The superclass copies the member's own fields; checked starts false and attending starts
     * null.
     */
    public MemberSendItem(MemberItem other) {
        super(other);
    }
}

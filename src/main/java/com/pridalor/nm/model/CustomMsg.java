/*
 * Plain holder of the text message, email subject and email body; all three start null.
 */
package com.pridalor.nm.model;

/**
 * The template texts as edited on the preview edit screen; InviteMessage sends them as
 * CustomTemplate.
 */
public class CustomMsg {
    public String textMsg;
    public String emailSubject;
    public String emailContent;
}

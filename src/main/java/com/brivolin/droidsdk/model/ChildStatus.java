/*
 * Item of the getChildStatus list. Gson fills the fields by matching JSON keys, and every value,
 * ids and flags included, stays a string.
 */
package com.brivolin.droidsdk.model;

/**
 * A child of a parent with its check-in status ("1" in, "0" out). A record with empty
 * checkinStatus, childId and activeChild carries only an errorMessage.
 */
public class ChildStatus {
    public String childId;
    public String firstName;
    public String lastName;
    public String sex;
    public String imageUrl;
    public String activeChild;
    public String checkinStatus;
    public String roomId;
    public String roomLabel;
    public String progType;
    public String errorMessage;
}

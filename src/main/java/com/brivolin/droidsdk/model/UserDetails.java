/*
 * Answer of getUserDetails and getUserByEmail. ManualEmailActivity treats only status "1" as a
 * found user and shows errorMessage for any other answer.
 */
package com.brivolin.droidsdk.model;

/** A user of the gallery: status "1" with the user's details, or "0" with errorMessage. */
public class UserDetails {
    public String status;
    public String userId;
    public String pin;
    public String firstName;
    public String lastName;
    public String notice;
    public String type;
    public String errorMessage;
}

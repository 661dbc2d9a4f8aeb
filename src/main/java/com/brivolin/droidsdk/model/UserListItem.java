/*
 * Item of getUserList, which Gson fills from keys of the same names.
 */
package com.brivolin.droidsdk.model;

/** A parent of the location. */
public class UserListItem {
    public String userId;
    public String firstName;
    public String lastName;
}

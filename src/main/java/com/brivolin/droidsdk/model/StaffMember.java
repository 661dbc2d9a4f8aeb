/*
 * Item of getStaffList, which Gson fills from keys of the same names.
 */
package com.brivolin.droidsdk.model;

/** A staff member of the location. */
public class StaffMember {
    public String userId;
    public String firstName;
    public String lastName;
}

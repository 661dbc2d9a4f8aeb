/*
 * Answer of the login route. All fields are strings, and any key missing from the JSON leaves its
 * field null.
 */
package com.brivolin.droidsdk.model;

/** Sign-in answer: status "1" with the user's role and the location, or "0" with errorMessage. */
public class LoginResponse {
    public String status;
    public String role;
    public String setting;
    public String accountName;
    public String locationId;
    public String locationName;
    public String timeZone;
    public String errorMessage;
}

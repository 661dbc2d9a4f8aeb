/*
 * Body of the login route, which Gson sends as username and password.
 */
package com.brivolin.droidsdk.model;

/** Station or user sign-in: a username or e-mail and its password. */
public class LoginRequest {
    public String username;
    public String password;
}

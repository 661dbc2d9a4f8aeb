/*
 * Answer of verifyQrCode; unlike UserDetails, it gives the user's kind as userType rather than
 * type.
 */
package com.brivolin.droidsdk.model;

/** QR verification answer: status "1" with the key's user, else "0". */
public class QrCodeResponse {
    public String status;
    public String firstName;
    public String lastName;
    public String userId;
    public String notice;
    public String userType;
}

/*
 * Body of updateUserPin; the gallery goes under galleryName here, while QrCodeRequest uses
 * gallery.
 */
package com.brivolin.droidsdk.model;

/** A new PIN for a user of the gallery. */
public class UserPinRequest {
    public String galleryName;
    public String userId;
    public String pin;
}

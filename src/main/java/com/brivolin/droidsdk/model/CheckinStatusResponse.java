/*
 * Answer of updateCheckinStatus; Gson fills status from the JSON key of the same name.
 */
package com.brivolin.droidsdk.model;

/** Check-in status answer: "1" when recorded, else "0". */
public class CheckinStatusResponse {
    public String status;
}

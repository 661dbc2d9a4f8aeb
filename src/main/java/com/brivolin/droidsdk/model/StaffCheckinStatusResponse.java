/*
 * Answer of the staff update route; only the status key is read.
 */
package com.brivolin.droidsdk.model;

/** Staff check-in status answer: "1" when recorded, else "0". */
public class StaffCheckinStatusResponse {
    public String status;
}

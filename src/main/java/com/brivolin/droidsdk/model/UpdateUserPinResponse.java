/*
 * Answer of the PIN update route; its flag is named updateStatus rather than status.
 */
package com.brivolin.droidsdk.model;

/** PIN update answer: updateStatus "1", or "0" with errorMessage. */
public class UpdateUserPinResponse {
    public String updateStatus;
    public String errorMessage;
}

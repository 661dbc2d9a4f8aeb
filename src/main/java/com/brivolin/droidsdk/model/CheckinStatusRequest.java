/*
 * Body of both check-in update routes. Gson writes each field under its own name and, with its
 * default settings, leaves out null fields, so fields left unset are not sent.
 */
package com.brivolin.droidsdk.model;

import java.util.List;

/**
 * A check-in or check-out (action "checkin" or "checkout") by a parent for childIds, or by a
 * staff member for roomId.
 */
public class CheckinStatusRequest {
    public String customSubdomains;
    public String locationId;
    public String roomId;
    public String actionTime;
    public String action;
    public String userId;
    public String progType;
    public List<Integer> childIds;
    public String timeZone;
    public String currentRoomId;
    public String visitingRoomId;
    public String signature;
}

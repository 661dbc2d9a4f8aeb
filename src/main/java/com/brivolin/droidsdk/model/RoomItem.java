/*
 * Room entry from getRoomList; StaffCheckActivity shows its name and sends its id.
 */
package com.brivolin.droidsdk.model;

/** A room of the location. */
public class RoomItem {
    public String id;
    public String name;
}

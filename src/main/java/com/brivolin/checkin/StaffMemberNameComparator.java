/*
 * Orders StaffMember objects by "firstName lastName" ignoring case, so staff lists sort
 * alphabetically by full name.
 */
package com.brivolin.checkin;

import com.brivolin.droidsdk.model.StaffMember;

import java.util.Comparator;

public final class StaffMemberNameComparator implements Comparator {

    final StaffMembersActivity activity;

    public StaffMemberNameComparator(StaffMembersActivity mainActivity){
        activity = mainActivity;
    }

    public final int compare(Object a, Object b){

        StaffMember o1 = (StaffMember)a;
        StaffMember o2 = (StaffMember)b;

        // For example, "zoe ash" against "Zoe Bay" differs first at 'a' versus 'b', so Zoe Ash
        // sorts first. A null name takes part as the text "null".
        return (o1.firstName + " " + o1.lastName).compareToIgnoreCase(o2.firstName + " " + o2.lastName);
    }
}

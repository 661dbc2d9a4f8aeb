/*
 * Orders UserListItem objects by "firstName lastName" ignoring case, so the new-user list sorts
 * alphabetically by full name.
 */
package com.brivolin.checkin;

import com.brivolin.droidsdk.model.UserListItem;

import java.util.Comparator;

public final class NewUserNameComparator implements Comparator {

    final NewUserActivity activity;

    public NewUserNameComparator(NewUserActivity mainActivity){
        activity = mainActivity;
    }

    public final int compare(Object a, Object b){

        UserListItem o1 = (UserListItem)a;
        UserListItem o2 = (UserListItem)b;

        // For example, "ann lee" against "Ann Bell" differs first at 'l' versus 'b', so Ann Bell
        // sorts first. A null name takes part as the text "null".
        return (o1.firstName + " " + o1.lastName).compareToIgnoreCase(o2.firstName + " " + o2.lastName);
    }
}

/*
 * Feeds a RecyclerView from the activity's users list and turns taps on a row into a pending
 * choice stored on the activity. Binding shows a remove button only for users whose userId appears
 * in the activity's subjectIds. Tapping that button, or the row itself, writes selectedIndex and
 * pendingEnroll back to the activity and shows its warning layout, so the activity acts on those
 * two fields once the warning is answered. The adapter keeps no list of its own and reads the
 * activity's fields on every call.
 */
package com.brivolin.checkin;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivolin.droidsdk.model.UserListItem;

public final class NewUserAdapter extends RecyclerView.Adapter {

    /**
     * Source of users and subjectIds and the target of every click; the adapter reads through it
     * on each call and stores nothing else.
     */
    final NewUserActivity activity;

    public NewUserAdapter(NewUserActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before users has been
        // filled.
        return activity.users == null ? 0 : activity.users.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row to itself later.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_newuser, parent, false);
        return new NewUserViewHolder(this, view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        NewUserViewHolder viewHolder = ((NewUserViewHolder)holder);
        UserListItem item = activity.users.get(position);

        viewHolder.nameText.setText(item.firstName + " " + item.lastName);
        // Hidden on every bind because holders are recycled; without this, a row reused from a
        // matching user would keep a visible button.
        viewHolder.removeButton.setVisibility(View.INVISIBLE);

        if (activity.subjectIds != null)  {
            for (int i = 0; i < activity.subjectIds.length(); i++) {
                try {
                    // The first match shows the button and breaks the loop. For example, with
                    // subjectIds ["a7","b2"] and userId "b2", it matches at i = 1. An exception
                    // from one lookup is caught, and the loop moves on to the next index.
                    if (item.userId.equals(activity.subjectIds.getString(i))) {
                        viewHolder.removeButton.setVisibility(View.VISIBLE);
                        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // The position is captured at bind time, so the list must be
                                // rebound after users changes, or a tap records a stale index.
                                activity.selectedIndex = position;
                                // false here and true in the row tap below are how the activity
                                // tells the two actions apart.
                                activity.pendingEnroll = false;
                                activity.layoutWarning.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                    }
                }
                catch (Exception ex) {
                }
            }
        }

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                activity.selectedIndex = position;
                activity.pendingEnroll = true;
                activity.layoutWarning.setVisibility(View.VISIBLE);
            }
        });
    }
}

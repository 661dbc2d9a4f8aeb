/*
 * Holds the row views of the staff list and sizes, pads and fonts them once, when the holder is
 * created. Binding only changes text, visibility and listeners, so this styling carries over to
 * every recycled row. Every UiHelper call here goes through adapter.activity, which must be an
 * Activity because the scaling helpers read display metrics through that cast.
 */
package com.brivolin.checkin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class StaffMemberViewHolder extends RecyclerView.ViewHolder {

    final StaffMembersAdapter adapter;
    RelativeLayout container;
    Button removeButton;
    TextView nameText;

    public StaffMemberViewHolder(StaffMembersAdapter mainAdapter, View view) {
        super(view);
        adapter = mainAdapter;
        container = view.findViewById(R.id.rlContainer);
        nameText = view.findViewById(R.id.txtName);
        removeButton = view.findViewById(R.id.btnRemove);

        // The cast requires container's layout params to be RelativeLayout.LayoutParams, otherwise
        // it throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
        // The height is 50 on UiHelper's 900-pixel reference, so on a 1800-pixel-high display it
        // is 100 pixels.
        params.height = UiHelper.scaleHeight(adapter.activity, 50);
        container.setLayoutParams(params);
        // The left padding uses screenType 1, so it is never multiplied for phones. The right
        // padding uses type 3, which gives a 1.8 multiplier on phones.
        container.setPadding(UiHelper.scaleWidth(adapter.activity, 15, 1), 0, UiHelper.scaleWidth(adapter.activity, 25, 3), 0);

        removeButton.setPadding(UiHelper.scaleWidth(adapter.activity, 10, 1),
                UiHelper.scaleWidth(adapter.activity, 6, 1),
                UiHelper.scaleWidth(adapter.activity, 10, 1),
                UiHelper.scaleWidth(adapter.activity, 6, 1));

        // The name uses screenType 2 (2.0 on phones) and the button uses 0, which falls to the 2.5
        // default.
        UiHelper.applyFontStyle(adapter.activity, nameText, 18, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(adapter.activity, removeButton, 9, "Roboto-Light.ttf", 0);

        UiHelper.applyTransparentBox(adapter.activity, removeButton);
        removeButton.setText(adapter.activity.getString(R.string.remove_record));
    }
}

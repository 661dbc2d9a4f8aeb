/*
 * Lists staff members in a one-column grid so one can be enrolled or removed from the face
 * gallery. onCreate builds and sizes the layout, shows the loading dialog, and enqueues the
 * staff-list request, using this activity as its Retrofit callback. onResponse sorts the returned
 * members, then fetches the gallery so subjectIds is filled before the grid is redrawn. The
 * warning buttons drive removal through resultCallback. The selected member is read from
 * selectedIndex, and pendingEnroll decides whether removal then leads to the enroll screen.
 * clickAlpha scrolls the grid to the first member whose full name sorts at or after a tapped
 * letter.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.recognition.RecognitionCallback;
import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.model.StaffMember;
import com.brivolin.util.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class StaffMembersActivity extends BaseActivity implements Callback<List<StaffMember>> {

    LoadingDialog loadingDialog;

    RelativeLayout warningLayout;

    private GridLayoutManager layoutManager;

    private RecyclerView recyclerView;

    List<StaffMember> staffMembers;

    /**
     * Starts at -1, which is not a valid position. openEnrollActivity, OnClickContinueWarning and
     * resultCallback.onSuccess all index staffMembers with it, so it must hold a real position
     * before any of them runs.
     */
    int selectedIndex = -1;

    /**
     * When true, both outcomes of the removal call, and any exception thrown while starting it,
     * end on the enroll screen instead of updating the grid.
     */
    boolean pendingEnroll = false;

    StaffMembersAdapter adapter;

    /**
     * Holds the gallery's subject ids as strings. It stays null until a viewGallery answer with
     * status "complete" arrives, and resultCallback removes entries from it in place.
     */
    JSONArray subjectIds;

    // No spacing between grid items.
    private class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * userId is parsed as an int, so a non-numeric id throws NumberFormatException here. For
     * example, userId "42" with first name "Alpha" and last name "One" sends subjectId 42,
     * username "Alpha One" and usertype "staff".
     */
    final void openEnrollActivity() {
        // Navigate to enroll staff member screen.
        StaffMember staffMember = staffMembers.get(selectedIndex);

        Intent newIntent = new Intent(this, EnrollActivity.class);
        newIntent.putExtra("subjectId", Integer.parseInt(staffMember.userId));
        newIntent.putExtra("username", staffMember.firstName + " " + staffMember.lastName);
        newIntent.putExtra("usertype", "staff");
        startActivity(newIntent);
    }

    public void OnClickCancel(View view) {
        this.finish();
    }

    /**
     * Hides the warning, shows the loading dialog and starts the removal, whose answer goes to
     * resultCallback. All four catch blocks do the same thing: hide the dialog, continue to
     * enrollment if pendingEnroll is set, and print the trace.
     */
    public void OnClickContinueWarning(View view) {
        warningLayout.setVisibility(View.GONE);
        loadingDialog.show();

        try {
            StaffMember staffMember = staffMembers.get(selectedIndex);
            UiHelper.apiClient.removeSubject(staffMember.userId, UiHelper.galleryId, resultCallback);
        } catch (UnsupportedEncodingException e) {
            loadingDialog.hide();
            if (pendingEnroll)
                openEnrollActivity();
            e.printStackTrace();
        } catch (JSONException e) {
            loadingDialog.hide();
            if (pendingEnroll)
                openEnrollActivity();
            e.printStackTrace();
        } catch (NullPointerException e) {
            loadingDialog.hide();
            if (pendingEnroll)
                openEnrollActivity();
            e.printStackTrace();
        } catch (Exception e) {
            loadingDialog.hide();
            if (pendingEnroll)
                openEnrollActivity();
            e.printStackTrace();
        }
    }

    public void OnClickWarningCancelWarning(View view) {
        warningLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newuser);

        loadingDialog = new LoadingDialog(this);

        warningLayout = (RelativeLayout) findViewById(R.id.layoutWarning);
        warningLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.listview);

        staffMembers = new ArrayList<>();

        // A span count of 1 gives a single column, so the grid behaves like a vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        adapter = new StaffMembersAdapter(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemOffsetDecoration());

        RelativeLayout.LayoutParams lp_pageheader = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageHeader).getLayoutParams();
        lp_pageheader.height = UiHelper.scaleHeight(this, 73);
        findViewById(R.id.layoutPageHeader).setLayoutParams(lp_pageheader);

        RelativeLayout.LayoutParams lp_pagebottom = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageBottom).getLayoutParams();
        lp_pagebottom.height = UiHelper.scaleHeight(this, 83);
        findViewById(R.id.layoutPageBottom).setLayoutParams(lp_pagebottom);

        RelativeLayout.LayoutParams lp_LogoArea = (RelativeLayout.LayoutParams) findViewById(R.id.llLogo).getLayoutParams();
        // The logo area is as wide as the header is tall, which makes it square.
        lp_LogoArea.width = lp_pageheader.height;
        findViewById(R.id.llLogo).setLayoutParams(lp_LogoArea);

        RelativeLayout.LayoutParams lp_sep = (RelativeLayout.LayoutParams) findViewById(R.id.rlLogoSeparator).getLayoutParams();
        lp_sep.width = UiHelper.scaleHeight(this, 3);
        findViewById(R.id.rlLogoSeparator).setLayoutParams(lp_sep);

        UiHelper.applyFontStyle(StaffMembersActivity.this, (TextView) findViewById(R.id.txtHeader), 20, "Roboto-Light.ttf", 2);
        if (!UiHelper.isTablet(this)) {
            findViewById(R.id.txtHeader).setPadding(UiHelper.scaleWidth(this, 60, 1), 0, 0, 0);
        }
        RelativeLayout.LayoutParams lp_pagecenter = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageCenter).getLayoutParams();
        lp_pagecenter.topMargin = UiHelper.scaleHeight(this, 3);
        lp_pagecenter.bottomMargin = lp_pagecenter.topMargin;
        findViewById(R.id.layoutPageCenter).setLayoutParams(lp_pagecenter);

        FrameLayout.LayoutParams lp_btnCancel = (FrameLayout.LayoutParams) findViewById(R.id.btnCancel).getLayoutParams();
        lp_btnCancel.width = UiHelper.scaleWidth(StaffMembersActivity.this, 151, 1);
        // Height keeps the 151:59 design ratio. For example, a width of 302 gives 302 * 59 / 151 =
        // 118.
        lp_btnCancel.height = (int) (lp_btnCancel.width * 59.0F / 151.0F);
        findViewById(R.id.btnCancel).setLayoutParams(lp_btnCancel);
        UiHelper.applyColoredBox(this, findViewById(R.id.btnCancel), this.getColor(R.color.colorGray1));

        UiHelper.applyFontStyle(StaffMembersActivity.this, (TextView) findViewById(R.id.txtSelectUser), 19, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(StaffMembersActivity.this, (Button) findViewById(R.id.btnCancel), 14, "Roboto-Medium.ttf", 2);

        UiHelper.applyFontStyle(StaffMembersActivity.this, (TextView) findViewById(R.id.txtWarningTitle), 16, "Roboto-Medium.ttf", 0);
        UiHelper.applyFontStyle(StaffMembersActivity.this, (TextView) findViewById(R.id.txtWarning), 13, "Roboto-Light.ttf", 0);
        UiHelper.applyFontStyle(StaffMembersActivity.this, (Button) findViewById(R.id.btnerrorpopupicon1), 13, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(StaffMembersActivity.this, (Button) findViewById(R.id.btnerrorpopupicon2), 13, "Roboto-Light.ttf", 2);

        LinearLayout.LayoutParams lp_btn1 = (LinearLayout.LayoutParams) findViewById(R.id.btnerrorpopupicon1).getLayoutParams();
        lp_btn1.width = UiHelper.scaleWidth(StaffMembersActivity.this, 108, 0);
        // Same idea at 108:34. For example, a width of 216 gives 216 * 34 / 108 = 68, and the
        // second popup button copies both values.
        lp_btn1.height = (int) (lp_btn1.width * 34.0F / 108.0F);
        findViewById(R.id.btnerrorpopupicon1).setLayoutParams(lp_btn1);
        LinearLayout.LayoutParams lp_btn2 = (LinearLayout.LayoutParams) findViewById(R.id.btnerrorpopupicon2).getLayoutParams();
        lp_btn2.width = lp_btn1.width;
        lp_btn2.height = lp_btn1.height;
        findViewById(R.id.btnerrorpopupicon2).setLayoutParams(lp_btn2);

        ((ImageView) findViewById(R.id.imgLogo)).setImageResource(R.drawable.iconstaff);
        ((TextView) findViewById(R.id.txtHeader)).setText(getString(R.string.addupdatestafftitle));

        // Any exception from showing the dialog is swallowed, so loading continues without it.
        try {
            loadingDialog.show();
        } catch (Exception e) {

        }

        // The background task only enqueues the call. The request itself runs asynchronously and
        // reports to onResponse or onFailure on this activity.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Call<List<StaffMember>> staffGalleryCall = ClientProvider.getClient().getStaffListGalleryLocIdGet(UiHelper.galleryId, UiHelper.locationId);
                staffGalleryCall.enqueue(StaffMembersActivity.this);
                return null;
            }
        };
        asyncTask.execute();
    }

    @Override
    public void onFailure(Call<List<StaffMember>> call, Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.hide();

                String errorMsg = t.getMessage();
                // Any message containing "timeout", in any case, is replaced with a friendly
                // sentence. Other messages are shown as they are, and a null message goes to
                // setMessage unchanged.
                if (errorMsg != null && errorMsg.toLowerCase().contains("timeout")) {
                    errorMsg = "Oops! Your request has timed out.  Please try again.";
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(StaffMembersActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                // The OK handler is empty, so the button only dismisses the dialog and the user
                // stays on this screen.
                alertDialog.setTitle("Error")
                        .setMessage(errorMsg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * Result of removeSubject. With pendingEnroll set, success goes straight to enrollment and
     * subjectIds is left alone. Otherwise the member's id is removed and the grid redrawn. onError
     * never changes subjectIds.
     */
    RecognitionCallback resultCallback = new RecognitionCallback() {
        @Override
        public final void onSuccess(String strResult) {
            Log.d("KAIROS DEMO", strResult);

            loadingDialog.hide();

            if (pendingEnroll) {
                openEnrollActivity();
                return;
            }

            // On success, the selected member's id is looked up by string equality. Only the first
            // match is removed, and the break also stops the loop from reading indexes that
            // shifted after the removal. An exception on any single entry is ignored and the scan
            // moves on.
            StaffMember staffMember = staffMembers.get(selectedIndex);

            if (subjectIds != null) {
                for (int i = 0; i < subjectIds.length(); i++) {
                    try {
                        if (staffMember.userId.equals(subjectIds.getString(i))) {
                            subjectIds.remove(i);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public final void onError(String strResult) {
            Log.d("KAIROS DEMO", strResult);

            loadingDialog.hide();

            // A failed removal still leads to enrollment when pendingEnroll is set. Otherwise
            // nothing changes, and the grid keeps showing the member as enrolled.
            if (pendingEnroll) {
                openEnrollActivity();
            }
        }
    };

    @Override
    public void onResponse(Call<List<StaffMember>> call, Response<List<StaffMember>> response) {
        loadingDialog.hide();

        // This replaces the empty list made in onCreate. A null body leaves staffMembers null,
        // which clickAlpha checks before scanning.
        staffMembers = response.body();

        try {
            if (staffMembers != null) {
                // Sorting happens before the gallery request, so positions are final by the time
                // the grid redraws. clickAlpha finds the right row only if this order is ascending
                // by "first last" name.
                Collections.sort(staffMembers, new StaffMemberNameComparator(this));

                // Get gallery.
                UiHelper.apiClient.viewGallery(UiHelper.galleryId, new RecognitionCallback() {
                    @Override
                    public final void onSuccess(String strResult) {
                        loadingDialog.hide();

                        try {
                            JSONObject faceGallery = new JSONObject(strResult);

                            // The status is compared in lower case. Any status other than
                            // "complete", or a parse error, leaves subjectIds at its previous
                            // value, but the grid is still redrawn below.
                            String status = faceGallery.getString("status").toLowerCase();
                            if (status.equals("complete")) {
                                subjectIds = faceGallery.getJSONArray("subject_ids");
                            }
                        } catch (Exception ex) {

                        }

                        // runOnUiThread keeps the adapter refresh on the main thread, whichever
                        // thread delivers the gallery callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public final void onError(String strResult) {
                        // Without the gallery the grid still shows, with no remove buttons.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                // An error status has no body; it is shown as a failed request.
                onFailure(call, new HttpException(response));
            }
        } catch (Exception ex) {
            // Exceptions from sorting or from starting the gallery request are only printed. The
            // loading dialog was already hidden above.
            ex.printStackTrace();
        }
    }

    /**
     * Scrolls to the first member whose full name is at or after the tapped letter, ignoring case.
     * For example, with "M" and the names "Alpha One", "Mike Two" and "Zulu Three", "M" sorts
     * before "Mike Two" as its prefix, so the grid scrolls to position 1. If no name qualifies,
     * nothing scrolls.
     */
    public void clickAlpha(View v) {
        if (staffMembers == null)
            return;

        TextView letterItem = (TextView) v;
        String letter = letterItem.getText().toString();

        for (int i = 0; i < staffMembers.size(); i++){
            StaffMember item = staffMembers.get(i);
            if (letter.compareToIgnoreCase(item.firstName + " " + item.lastName) <= 0) {
                layoutManager.scrollToPosition(i);
                break;
            }
        }
    }
}

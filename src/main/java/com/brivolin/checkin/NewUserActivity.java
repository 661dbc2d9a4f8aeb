/*
 * Lists a location's users so the selected user's subject can be removed from the recognition
 * gallery and, when requested, enrollment started. onCreate sizes the screen, shows the loading
 * dialog and enqueues the user-list request with this activity as its Retrofit callback.
 * onResponse sorts the list, asks the gallery which subject ids it already holds, then refreshes
 * the adapter. The warning panel's continue button sends a remove request, and its result goes to
 * the shared callback field, which either drops the id from subjectIds or opens EnrollActivity.
 * This code reads selectedIndex and pendingEnroll but never sets them.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.recognition.RecognitionCallback;
import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.droidsdk.ParentcheckinClient;
import com.brivolin.droidsdk.model.UserListItem;
import com.brivolin.util.LoadingDialog;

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

public class NewUserActivity extends BaseActivity implements Callback<List<UserListItem>> {

    LoadingDialog progressDialog;
    /**
     * onResponse replaces this list with the response body, so it becomes null after an error
     * response; clickAlpha checks for that.
     */
    List<UserListItem> users;
    NewUserAdapter adapter;
    RelativeLayout layoutWarning;
    /**
     * Subject ids from a gallery reply whose status is "complete". It stays null until then, and
     * also when the gallery request fails.
     */
    JSONArray subjectIds;
    /**
     * Position in users of the user the warning refers to, with -1 meaning none. users.get(-1)
     * throws, and OnClickContinueWarning's catch blocks absorb that.
     */
    int selectedIndex = -1;
    /**
     * When true, startEnrollment runs after every outcome of the remove request, including an
     * exception while sending it.
     */
    boolean pendingEnroll = false;

    private GridLayoutManager layoutManager;
    private RecyclerView listView;

    /**
     * Receives the removeSubject result. Both paths hide the loading dialog before anything else.
     */
    RecognitionCallback callback = new RecognitionCallback() {
        @Override
        public void onSuccess(String s) {
            Log.d("KAIROS DEMO", s);

            progressDialog.hide();

            //go straight to enrollment if requested
            if (pendingEnroll) {
                startEnrollment();
            } else {

                // Scans subjectIds for the selected user's id, removes the first match and redraws
                // the list. A JSON error on one entry is skipped and the scan moves on; no match
                // leaves the array unchanged.
                UserListItem u = users.get(selectedIndex);

                if (subjectIds != null) {

                    for (int i = 0; i < subjectIds.length(); i++) {

                        try {

                            if (u.userId.equals(subjectIds.getString(i))) {
                                //the user was removed from the gallery, so drop its id and refresh the list
                                subjectIds.remove(i);
                                adapter.notifyDataSetChanged();
                                return;
                            }

                        } catch (Exception ex) {

                        }
                    }
                }

            }
        }

        // A failed removal leaves subjectIds untouched, and without a pending enrollment nothing
        // else happens.
        @Override
        public void onError(String s) {

            Log.d("KAIROS DEMO", s);

            progressDialog.hide();

            //go straight to enrollment if requested
            if (pendingEnroll) {
                startEnrollment();
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newuser);

        progressDialog = new LoadingDialog(this);

        layoutWarning = (RelativeLayout) findViewById(R.id.layoutWarning);
        layoutWarning.setVisibility(View.GONE);

        listView = (RecyclerView) findViewById(R.id.listview);
        users = new ArrayList<UserListItem>();

        // A grid with one column lays out as a plain vertical list; clickAlpha scrolls through
        // this manager.
        layoutManager = new GridLayoutManager(this, 1);

        adapter = new NewUserAdapter(this);

        listView.setAdapter(adapter);
        listView.setLayoutManager(layoutManager);
        // Zero offsets on every side, so items sit edge to edge.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 0);
            }
        });

        RelativeLayout.LayoutParams params;
        FrameLayout.LayoutParams flParams;
        LinearLayout.LayoutParams llParams;


        //header
        params = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageHeader).getLayoutParams();
        params.height = UiHelper.scaleHeight(this, 73.0F);
        findViewById(R.id.layoutPageHeader).setLayoutParams(params);

        //bottom
        params = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageBottom).getLayoutParams();
        params.height = UiHelper.scaleHeight(this, 83.0F);
        findViewById(R.id.layoutPageBottom).setLayoutParams(params);

        //logo
        params = (RelativeLayout.LayoutParams) findViewById(R.id.llLogo).getLayoutParams();
        // The logo box takes the header's scaled height as its width, which makes it square.
        params.width = findViewById(R.id.layoutPageHeader).getLayoutParams().height;
        findViewById(R.id.llLogo).setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) findViewById(R.id.rlLogoSeparator).getLayoutParams();
        params.width = UiHelper.scaleHeight(this, 3.0F);
        findViewById(R.id.rlLogoSeparator).setLayoutParams(params);


        UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtHeader), 20.0F, "Roboto-Light.ttf", 2);
        if(!UiHelper.isTablet(this)){
            findViewById(R.id.txtHeader).setPadding(UiHelper.scaleWidth(this, 60.0F, 1), 0, 0, 0);
        }

        //body
        params = (RelativeLayout.LayoutParams) findViewById(R.id.layoutPageCenter).getLayoutParams();
        params.topMargin = UiHelper.scaleHeight(this, 3.0F);
        params.bottomMargin = params.topMargin;
        findViewById(R.id.layoutPageCenter).setLayoutParams(params);

        flParams = (FrameLayout.LayoutParams) findViewById(R.id.btnCancel).getLayoutParams();
        flParams.width = UiHelper.scaleWidth(this, 151.0F, 1);
        // Height follows width at 59:151, so the button keeps its proportions at any scale. For
        // example, a 302-pixel width gives 302 * 59 / 151 = 118.
        flParams.height = (int) (flParams.width * 59.0F / 151.0F);
        findViewById(R.id.btnCancel).setLayoutParams(flParams);
        UiHelper.applyColoredBox(this, findViewById(R.id.btnCancel), getColor(R.color.colorGray1));

        UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtSelectUser), 19.0F, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (Button) findViewById(R.id.btnCancel), 14.0F, "Roboto-Medium.ttf", 2);

        UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtWarningTitle), 16.0F, "Roboto-Medium.ttf", 0);
        UiHelper.applyFontStyle(this, (TextView) findViewById(R.id.txtWarning), 13.0F, "Roboto-Light.ttf", 0);

        UiHelper.applyFontStyle(this, (Button) findViewById(R.id.btnerrorpopupicon1), 13.0F, "Roboto-Light.ttf", 2);
        UiHelper.applyFontStyle(this, (Button) findViewById(R.id.btnerrorpopupicon2), 13.0F, "Roboto-Light.ttf", 2);

        llParams = (LinearLayout.LayoutParams) findViewById(R.id.btnerrorpopupicon1).getLayoutParams();
        llParams.width = UiHelper.scaleWidth(this, 108.0F, 0);
        // Same approach at 34:108; a 216-pixel width gives a height of 68.
        llParams.height = (int) (llParams.width * 34.0F / 108.0F);
        findViewById(R.id.btnerrorpopupicon1).setLayoutParams(llParams);

        llParams = (LinearLayout.LayoutParams) findViewById(R.id.btnerrorpopupicon2).getLayoutParams();
        // The second popup button copies the first one's final size, so the two always match.
        llParams.width = findViewById(R.id.btnerrorpopupicon1).getLayoutParams().width;
        llParams.height = findViewById(R.id.btnerrorpopupicon1).getLayoutParams().height;
        findViewById(R.id.btnerrorpopupicon2).setLayoutParams(llParams);

        // Any exception from showing the dialog is swallowed, so the list request below is still
        // sent.
        try {

            if (!progressDialog.isShowing())
                progressDialog.show();

        } catch (Exception ex) {

        }

        // The background task only enqueues the request; the result arrives in onResponse or
        // onFailure on this activity.
        AsyncTask processTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {

                ParentcheckinClient client = ClientProvider.getClient();

                client.getUserListGalleryLocIdGet(UiHelper.galleryId, UiHelper.locationId).enqueue(NewUserActivity.this);

                return null;
            }
        };
        processTask.execute();
    }


    public void OnClickCancel(View view) {
        finish();
    }

    /**
     * Hides the panel, shows the loading dialog and asks the recognition client to remove the
     * selected user from the gallery. Each catch, including the one reached by an out-of-range
     * selectedIndex, hides the dialog and still starts enrollment when pendingEnroll is set, so a
     * failed send does not block it.
     */
    public void OnClickContinueWarning(View view) {

        layoutWarning.setVisibility(View.GONE);

        progressDialog.show();
        try {
            UserListItem u = users.get(selectedIndex);
            UiHelper.apiClient.removeSubject(u.userId, UiHelper.galleryId, callback);

        } catch (java.io.UnsupportedEncodingException uee) {
            progressDialog.hide();
            if (pendingEnroll) {
                startEnrollment();
            }
            uee.printStackTrace();
        } catch (JSONException je) {
            progressDialog.hide();
            if (pendingEnroll) {
                startEnrollment();
            }
            je.printStackTrace();
        } catch (NullPointerException npe) {
            progressDialog.hide();
            if (pendingEnroll) {
                startEnrollment();
            }
            npe.printStackTrace();
        } catch (Exception ex) {
            progressDialog.hide();
            if (pendingEnroll) {
                startEnrollment();
            }
            ex.printStackTrace();

        }


    }

    public void OnClickWarningCancelWarning(View view) {
        layoutWarning.setVisibility(View.GONE);
    }

    /**
     * Opens EnrollActivity for the selected user as a parent. selectedIndex must be a valid
     * position, and userId must be a decimal integer, or Integer.parseInt throws
     * NumberFormatException.
     */
    void startEnrollment() {

        UserListItem u = users.get(selectedIndex);

        Intent intent = new Intent(this, EnrollActivity.class);
        intent.putExtra("subjectId", Integer.parseInt(u.userId));
        intent.putExtra("username", u.firstName + " " + u.lastName);
        intent.putExtra("usertype", "parent");
        startActivity(intent);
    }

    /**
     * Scrolls to the first user whose full name sorts at or after the tapped letter, ignoring
     * case. With "M" and the names "Alice Smith" and "Mark Jones", "M" sorts after "Alice Smith"
     * and before "Mark Jones" because it is a shorter prefix, so index 1 is chosen. If every name
     * sorts before the letter, index stays -1 and nothing scrolls.
     */
    public void clickAlpha(View v) {

        if (users == null)
            return;

        String letter = ((TextView) v).getText().toString();
        int index = -1;

        for (int i = 0; i < users.size(); i++) {

            UserListItem u = users.get(i);
            if (letter.compareToIgnoreCase(u.firstName + " " + u.lastName) <= 0) {
                index = i;
                break;
            }
        }

        if (index > -1) {
            layoutManager.scrollToPosition(index);
        }

    }

    @Override
    public void onResponse(Call<List<UserListItem>> call, Response<List<UserListItem>> response) {

        // An error status has a null body; that case skips sorting and goes to onFailure below.
        users = response.body();

        try {
            if (users != null) {
                // The list is sorted before either gallery callback refreshes the adapter.
                Collections.sort(users, new NewUserNameComparator(this));

                //fetch the subject ids already in the gallery
                UiHelper.apiClient.viewGallery(UiHelper.galleryId, new RecognitionCallback() {

                    @Override
                    public void onSuccess(String response) {

                        progressDialog.hide();

                        try {
                            JSONObject jobj = new JSONObject(response);
                            String status = jobj.getString("status");

                            // Status is lowercased before comparing, so "Complete" also matches.
                            // Any other status leaves subjectIds as it was, and a JSON parse error
                            // is swallowed while the list still refreshes.
                            if ("complete".equals(status.toLowerCase())) {

                                subjectIds = jobj.getJSONArray("subject_ids");
                            }

                        } catch (Exception ex) {

                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                adapter.notifyDataSetChanged();

                            }
                        });

                    }

                    @Override
                    public void onError(String response) {
                        progressDialog.hide();
                        // Without the gallery the list still shows, with no remove buttons.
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
            // Exceptions from sorting or from sending the gallery request are printed and not
            // shown to the user.
            ex.printStackTrace();
        }
    }

    /**
     * The dialog work runs on the UI thread. A message containing "timeout" in any case gets a
     * fixed retry text; otherwise the throwable's own message is shown. OK only dismisses the
     * dialog and leaves this screen open.
     */
    @Override
    public void onFailure(Call<List<UserListItem>> call, final Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.hide();

                String msg = "";

                if (t.getMessage() != null && t.getMessage().toLowerCase().contains("timeout")) {
                    msg = "Oops! Your request has timed out.  Please try again.";
                } else {
                    msg = t.getMessage();
                }
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(NewUserActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                builder.setTitle("Error")
                        .setMessage(msg)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
            }
        });
    }
}

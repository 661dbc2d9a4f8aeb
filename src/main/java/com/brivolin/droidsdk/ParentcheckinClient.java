/*
 * Declares the server's HTTP routes for Retrofit, and ClientProvider creates the implementation.
 * Each method returns an unsent Call, which runs only when the caller executes or enqueues it.
 * Gson maps the JSON bodies to and from the model classes.
 */
package com.brivolin.droidsdk;

import com.brivolin.droidsdk.model.CheckinStatusRequest;
import com.brivolin.droidsdk.model.CheckinStatusResponse;
import com.brivolin.droidsdk.model.ChildStatus;
import com.brivolin.droidsdk.model.LoginRequest;
import com.brivolin.droidsdk.model.LoginResponse;
import com.brivolin.droidsdk.model.QrCodeRequest;
import com.brivolin.droidsdk.model.QrCodeResponse;
import com.brivolin.droidsdk.model.RoomItem;
import com.brivolin.droidsdk.model.StaffCheckinStatusResponse;
import com.brivolin.droidsdk.model.StaffMember;
import com.brivolin.droidsdk.model.UpdateUserPinResponse;
import com.brivolin.droidsdk.model.UserDetails;
import com.brivolin.droidsdk.model.UserListItem;
import com.brivolin.droidsdk.model.UserPinRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The check-in server's routes. Each method's name is its path followed by its HTTP verb; the
 * gallery is the account name.
 */
public interface ParentcheckinClient {
    @POST("authenticate/v1/login")
    Call<LoginResponse> authenticateV1LoginPost(@Body LoginRequest body);

    /**
     * Path values are filled in by name rather than by position, and Retrofit percent-encodes
     * them.
     */
    @GET("getRoomList/{gallery}/{locId}")
    Call<List<RoomItem>> getRoomListGalleryLocIdGet(@Path("gallery") String gallery, @Path("locId") String locId);

    @GET("getUserDetails/{uid}/{gallery}")
    Call<UserDetails> getUserDetailsUidGalleryGet(@Path("uid") String uid, @Path("gallery") String gallery);

    /**
     * The e-mail the user typed becomes a path segment, so any characters not allowed in a path
     * are percent-encoded.
     */
    @GET("getUserByEmail/{email}/{gallery}")
    Call<UserDetails> getUserByEmailEmailGalleryGet(@Path("email") String email, @Path("gallery") String gallery);

    @GET("getChildStatus/{gallery}/{uid}")
    Call<List<ChildStatus>> getChildStatusGalleryUidGet(@Path("uid") String uid, @Path("gallery") String gallery);

    @GET("getUserList/{gallery}/{locId}")
    Call<List<UserListItem>> getUserListGalleryLocIdGet(@Path("gallery") String gallery, @Path("locId") String locId);

    @GET("getStaffList/{gallery}/{locId}")
    Call<List<StaffMember>> getStaffListGalleryLocIdGet(@Path("gallery") String gallery, @Path("locId") String locId);

    /**
     * The path has no placeholders, so the user and the PIN travel only in the JSON body.
     */
    @POST("updateUserPin/uid/pin")
    Call<UpdateUserPinResponse> updateUserPinUidPinPost(@Body UserPinRequest body);

    /**
     * Parent and staff updates send the same request type to different paths and read different
     * answer types.
     */
    @POST("updateCheckinStatus")
    Call<CheckinStatusResponse> updateCheckinStatusPost(@Body CheckinStatusRequest body);

    @POST("updateCheckinStatus/staff")
    Call<StaffCheckinStatusResponse> updateCheckinStatusStaffPost(@Body CheckinStatusRequest body);

    @POST("verifyQrCode")
    Call<QrCodeResponse> verifyQrCodePost(@Body QrCodeRequest body);
}

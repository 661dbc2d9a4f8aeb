/*
 * Stand-in for the check-in server (the Parentcheckin API behind com.brivolin.droidsdk), which
 * cannot be had. A small HTTP server on a loopback port serving every route of
 * ParentcheckinClient from the seed data file checkin-seed.json, keeping changes in memory for
 * the run. Start it in-process and point the client at it:
 *     CheckinServer server = CheckinServer.start();
 *     ClientProvider.baseUrl = server.url();
 *     ...
 *     server.stop();
 */
package com.brivolin.server;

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
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckinServer {

    /** The seed data and, while the server runs, its current state. */
    public static class Data {
        public Account account;
        public List<RoomItem> rooms;
        public List<User> users;
        public List<Child> children;
        public List<QrKey> qrKeys;
    }

    /** The account (its name is the gallery) and its one location. */
    public static class Account {
        public String name;
        public String setting;
        public String locationId;
        public String locationName;
        public String timeZone;
    }

    /** type is "admin", "parent" or "staff"; roomStatus holds a staff member's status per room id. */
    public static class User {
        public String userId;
        public String username;
        public String email;
        public String password;
        public String pin;
        public String role;
        public String type;
        public String firstName;
        public String lastName;
        public String notice;
        public Map<String, String> roomStatus = new HashMap<>();
    }

    /** checkinStatus is "1" (in) or "0" (out); actionTime and signature come from the last update. */
    public static class Child {
        public String childId;
        public String parentId;
        public String firstName;
        public String lastName;
        public String sex;
        public String imageUrl;
        public boolean active;
        public String roomId;
        public String progType;
        public String checkinStatus;
        public String actionTime;
        public String signature;
    }

    /** A QR time key issued for a user, valid until expires (an ISO-8601 instant). */
    public static class QrKey {
        public String timeKey;
        public String userId;
        public String expires;
    }

    public final Data data;
    private final HttpServer http;
    private final Gson gson = new Gson();

    private CheckinServer(Data data, HttpServer http) {
        this.data = data;
        this.http = http;
    }

    /** Loads the seed data and serves it on an ephemeral loopback port. */
    public static CheckinServer start() throws IOException {
        Data data;
        try (Reader reader = new InputStreamReader(CheckinServer.class.getResourceAsStream("/checkin-seed.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CheckinServer server = new CheckinServer(data, http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String json;
        try {
            Object answer = route(exchange);
            if (answer == null) {
                code = 404;
            }
            json = gson.toJson(answer);
        } catch (Exception e) {
            code = 500;
            json = gson.toJson(e.toString());
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        switch (exchange.getRequestMethod() + " " + path) {
            case "POST /authenticate/v1/login":
                return login(read(exchange, LoginRequest.class));
            case "POST /updateUserPin/uid/pin":
                return updatePin(read(exchange, UserPinRequest.class));
            case "POST /updateCheckinStatus":
                return updateCheckin(read(exchange, CheckinStatusRequest.class));
            case "POST /updateCheckinStatus/staff":
                return updateStaffCheckin(read(exchange, CheckinStatusRequest.class));
            case "POST /verifyQrCode":
                return verifyQrCode(read(exchange, QrCodeRequest.class));
        }
        String[] p = path.substring(1).split("/");
        if (!exchange.getRequestMethod().equals("GET") || p.length != 3) {
            return null;
        }
        switch (p[0]) {
            case "getRoomList":
                return roomList(p[1], p[2]);
            case "getUserDetails":
                return userDetails(findUser(p[2], p[1], null));
            case "getUserByEmail":
                return userDetails(findUser(p[2], null, p[1]));
            case "getChildStatus":
                return childStatus(p[1], p[2]);
            case "getUserList":
                return userList(p[1], p[2]);
            case "getStaffList":
                return staffList(p[1], p[2]);
        }
        return null;
    }

    private <T> T read(HttpExchange exchange, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    private boolean isLocation(String gallery, String locId) {
        return data.account.name.equals(gallery) && data.account.locationId.equals(locId);
    }

    /** The user with that id (or, with id null, that e-mail) in the gallery, or null. */
    private User findUser(String gallery, String id, String email) {
        if (!data.account.name.equals(gallery)) {
            return null;
        }
        for (User u : data.users) {
            if (id != null ? u.userId.equals(id) : u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private Child findChild(Integer childId) {
        for (Child c : data.children) {
            if (c.childId.equals(String.valueOf(childId))) {
                return c;
            }
        }
        return null;
    }

    private String roomName(String roomId) {
        for (RoomItem room : data.rooms) {
            if (room.id.equals(roomId)) {
                return room.name;
            }
        }
        return null;
    }

    private LoginResponse login(LoginRequest request) {
        LoginResponse response = new LoginResponse();
        for (User u : data.users) {
            if ((u.username.equals(request.username) || u.email.equalsIgnoreCase(request.username))
                    && u.password.equals(request.password)) {
                response.status = "1";
                response.role = u.role;
                response.setting = data.account.setting;
                response.accountName = data.account.name;
                response.locationId = data.account.locationId;
                response.locationName = data.account.locationName;
                response.timeZone = data.account.timeZone;
                response.errorMessage = "";
                return response;
            }
        }
        response.status = "0";
        response.errorMessage = "Invalid username or password.";
        return response;
    }

    private List<RoomItem> roomList(String gallery, String locId) {
        return isLocation(gallery, locId) ? data.rooms : new ArrayList<RoomItem>();
    }

    private List<UserListItem> userList(String gallery, String locId) {
        List<UserListItem> list = new ArrayList<>();
        for (User u : data.users) {
            if (isLocation(gallery, locId) && u.type.equals("parent")) {
                UserListItem item = new UserListItem();
                item.userId = u.userId;
                item.firstName = u.firstName;
                item.lastName = u.lastName;
                list.add(item);
            }
        }
        return list;
    }

    private List<StaffMember> staffList(String gallery, String locId) {
        List<StaffMember> list = new ArrayList<>();
        for (User u : data.users) {
            if (isLocation(gallery, locId) && u.type.equals("staff")) {
                StaffMember member = new StaffMember();
                member.userId = u.userId;
                member.firstName = u.firstName;
                member.lastName = u.lastName;
                list.add(member);
            }
        }
        return list;
    }

    private UserDetails userDetails(User u) {
        UserDetails details = new UserDetails();
        if (u == null) {
            details.status = "0";
            details.errorMessage = "This user was not found at this location.";
            return details;
        }
        details.status = "1";
        details.userId = u.userId;
        details.pin = u.pin;
        details.firstName = u.firstName;
        details.lastName = u.lastName;
        details.notice = u.notice;
        details.type = u.type;
        details.errorMessage = "";
        return details;
    }

    private List<ChildStatus> childStatus(String gallery, String uid) {
        List<ChildStatus> list = new ArrayList<>();
        User parent = findUser(gallery, uid, null);
        if (parent == null || !parent.type.equals("parent")) {
            ChildStatus error = new ChildStatus();
            error.childId = "";
            error.firstName = "";
            error.lastName = "";
            error.sex = "";
            error.imageUrl = "";
            error.activeChild = "";
            error.checkinStatus = "";
            error.roomLabel = "";
            error.errorMessage = "No children were found for this parent.";
            list.add(error);
            return list;
        }
        for (Child c : data.children) {
            if (c.parentId.equals(uid)) {
                ChildStatus status = new ChildStatus();
                status.childId = c.childId;
                status.firstName = c.firstName;
                status.lastName = c.lastName;
                status.sex = c.sex;
                status.imageUrl = c.imageUrl;
                status.activeChild = c.active ? "1" : "0";
                status.checkinStatus = c.checkinStatus;
                status.roomId = c.roomId;
                status.roomLabel = roomName(c.roomId);
                status.progType = c.progType;
                status.errorMessage = c.active ? "" : "Not active at this location";
                list.add(status);
            }
        }
        return list;
    }

    private UpdateUserPinResponse updatePin(UserPinRequest request) {
        UpdateUserPinResponse response = new UpdateUserPinResponse();
        User u = findUser(request.galleryName, request.userId, null);
        if (u == null) {
            response.updateStatus = "0";
            response.errorMessage = "This user was not found at this location.";
            return response;
        }
        u.pin = request.pin;
        response.updateStatus = "1";
        response.errorMessage = "";
        return response;
    }

    /** "checkin" gives "1", "checkout" "0", anything else null. */
    private static String statusOf(String action) {
        return "checkin".equals(action) ? "1" : "checkout".equals(action) ? "0" : null;
    }

    private CheckinStatusResponse updateCheckin(CheckinStatusRequest request) {
        CheckinStatusResponse response = new CheckinStatusResponse();
        response.status = "0";
        String status = statusOf(request.action);
        if (status == null || !data.account.name.equals(request.customSubdomains)
                || request.childIds == null || request.childIds.isEmpty()) {
            return response;
        }
        for (Integer id : request.childIds) {
            if (findChild(id) == null) {
                return response;
            }
        }
        for (Integer id : request.childIds) {
            Child c = findChild(id);
            c.checkinStatus = status;
            c.actionTime = request.actionTime;
            c.signature = request.signature;
        }
        response.status = "1";
        return response;
    }

    private StaffCheckinStatusResponse updateStaffCheckin(CheckinStatusRequest request) {
        StaffCheckinStatusResponse response = new StaffCheckinStatusResponse();
        response.status = "0";
        User u = findUser(request.customSubdomains, request.userId, null);
        String status = statusOf(request.action);
        if (u != null && u.type.equals("staff") && roomName(request.roomId) != null && status != null) {
            u.roomStatus.put(request.roomId, status);
            response.status = "1";
        }
        return response;
    }

    private QrCodeResponse verifyQrCode(QrCodeRequest request) {
        QrCodeResponse response = new QrCodeResponse();
        response.status = "0";
        for (QrKey key : data.qrKeys) {
            if (key.timeKey.equals(request.timeKey) && Instant.now().isBefore(Instant.parse(key.expires))) {
                User u = findUser(request.gallery, key.userId, null);
                if (u != null) {
                    response.status = "1";
                    response.firstName = u.firstName;
                    response.lastName = u.lastName;
                    response.userId = u.userId;
                    response.notice = u.notice;
                    response.userType = u.type;
                }
            }
        }
        return response;
    }
}

/*
 * Hands out one Retrofit client that uses Gson, and builds a new one whenever baseUrl no longer
 * equals the URL the current client was built for.
 */
package com.brivolin.droidsdk;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the check-in server's client. The client is built for the current baseUrl and built again
 * when baseUrl changes.
 */
public class ClientProvider {
    public static String baseUrl = "http://127.0.0.1:8080/";

    private static ParentcheckinClient client;
    private static String clientUrl;

    public static synchronized ParentcheckinClient getClient() {
        // A new value assigned to baseUrl, as the tests do for each server, takes effect on the
        // next getClient; synchronized keeps two callers from building a client at the same time.
        if (client == null || !baseUrl.equals(clientUrl)) {
            client = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ParentcheckinClient.class);
            clientUrl = baseUrl;
        }
        return client;
    }
}

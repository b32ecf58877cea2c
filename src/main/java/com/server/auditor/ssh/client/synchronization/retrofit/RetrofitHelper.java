/*
 * Every client shares one OkHttp base client and differs only in its API key, its handling of
 * nulls in JSON bodies and whether a 401 is broadcast. build derives a client from the base with
 * one interceptor that stamps each request and watches its response. It then pairs that client
 * with a Gson converter. Each public factory calls build anew, so each call returns a new Retrofit
 * instance.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.synchronization.SyncConstants;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.utils.AppUtils;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the clients of the sync server's API (SyncRestInterface) for its base address
 * (SyncConstants.getBaseUrl()). Every request names the app's version, which the server answers
 * with 490 when it is too old; requests of an account carry its API key.
 */
public final class RetrofitHelper {

    /**
     * Built once with a 30 s connect timeout and 60 s read and write timeouts. Clients derived
     * from it with newBuilder share its connection pool and dispatcher, as OkHttp does.
     */
    private static final OkHttpClient sHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private RetrofitHelper() {
    }

    /**
     * Read from the app's context each time build runs; the version name follows the slash.
     */
    private static String userAgent() {
        return "Torsano Android/" + AppUtils.getAppVersionName(AppSettings.getInstance().getContext());
    }

    private static Retrofit build(final ApiKey apiKey, boolean serializeNulls,
                                  boolean reportUnauthorized) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Gson leaves null fields out of the JSON by default; serializeNulls writes them as
        // explicit nulls instead.
        if (serializeNulls) {
            gsonBuilder.serializeNulls();
        }
        Gson gson = gsonBuilder.create();
        // Computed once per built client, outside the interceptor, so every request of that client
        // sends the same value.
        final String userAgent = userAgent();
        OkHttpClient.Builder client = sHttpClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws java.io.IOException {
                // header() replaces any User-Agent the request already carried instead of adding a
                // second one.
                Request.Builder request = chain.request().newBuilder()
                        .header("User-Agent", userAgent);
                if (apiKey != null) {
                    // The credential takes the form ApiKey username:key; for example, username u
                    // and key k give ApiKey u:k.
                    request.header("Authorization",
                            String.format("ApiKey %s:%s", apiKey.getUsername(), apiKey.getKey()));
                }
                Response response = chain.proceed(request.build());
                // The event is only a notice: the 401 response is still returned to the caller
                // unchanged.
                if (reportUnauthorized && response.code() == 401) {
                    EventBusProvider.getBus().post(new UnauthorizedApiResponseEvent());
                }
                return response;
            }
        });
        // Every client built here targets the base address that SyncConstants returns when build
        // runs.
        return new Retrofit.Builder()
                .baseUrl(SyncConstants.getBaseUrl())
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * The client without a key; also the one whose converters read error bodies.
     */
    public static Retrofit getRetrofit() {
        return build(null, true, false);
    }

    public static SyncRestInterface getRegularSyncRestInterface() {
        return getRetrofit().create(SyncRestInterface.class);
    }

    public static SyncRestInterface getAuthSyncRestInterface(ApiKey apiKey) {
        // Like the keyless client, but it sends the given key; nulls are still written into
        // request bodies.
        return build(apiKey, true, false).create(SyncRestInterface.class);
    }

    /**
     * Leaves unset fields out of the request body.
     */
    public static SyncRestInterface getAuthSyncRestInterfaceWithoutSerializeNulls(ApiKey apiKey) {
        return build(apiKey, false, false).create(SyncRestInterface.class);
    }

    /**
     * The two-factor calls, with the stored key. Their callers see only the response, so a 401 is
     * also posted as an UnauthorizedApiResponseEvent, on which the main screen asks for the
     * password again.
     */
    public static SyncRestInterface getRestInterfacev3() {
        // The key is read from settings each time this is called; if none is stored, the null
        // check in build sends no Authorization header.
        return build(AppSettings.getInstance().getApiKey(), true, true)
                .create(SyncRestInterface.class);
    }
}

/*
 * Declares the Retrofit interfaces for the app's REST endpoints (users, tokens, projects and
 * panos, shares, accounts, images and audio) and hands out one cached proxy per interface. Each
 * Get* accessor creates its proxy on first use from a single shared Retrofit instance. That
 * instance is itself built lazily from sBaseUrl, on an OkHttp client that uses the platform trust
 * store, 30 second timeouts and basic logging. SetBaseUrl drops the Retrofit instance and every
 * cached proxy, so the next accessor call rebuilds them against the new URL. The public accessors
 * and SetBaseUrl synchronize on the class, which keeps that shared static state consistent.
 */
package com.zenvetia.asteroom.retrofit;

import android.util.Log;

import com.zenvetia.asteroom.activity.Global;
import com.zenvetia.asteroom.def.AppDef;
import com.zenvetia.asteroom.retrofit.model.JwtModel;
import com.zenvetia.asteroom.retrofit.model.NewProjectModel;
import com.zenvetia.asteroom.retrofit.model.PanoModel;
import com.zenvetia.asteroom.retrofit.model.SetUserDataModel;
import com.zenvetia.asteroom.retrofit.model.ShareModel;
import com.zenvetia.asteroom.retrofit.model.UpdatePanoModel;
import com.zenvetia.asteroom.retrofit.model.UpdateProjectModel;
import com.zenvetia.asteroom.retrofit.model.UserModel;
import com.zenvetia.asteroom.retrofit.result.AddImageResult;
import com.zenvetia.asteroom.retrofit.result.AddPanoResult;
import com.zenvetia.asteroom.retrofit.result.AudioResult;
import com.zenvetia.asteroom.retrofit.result.DeleteResult;
import com.zenvetia.asteroom.retrofit.result.ForgetPasswordResult;
import com.zenvetia.asteroom.retrofit.result.GetProjectResult;
import com.zenvetia.asteroom.retrofit.result.JwtResult;
import com.zenvetia.asteroom.retrofit.result.NewProjectResult;
import com.zenvetia.asteroom.retrofit.result.ProjectResult;
import com.zenvetia.asteroom.retrofit.result.ResendConfirmEmailResult;
import com.zenvetia.asteroom.retrofit.result.SetUserDataResult;
import com.zenvetia.asteroom.retrofit.result.ShareResult;
import com.zenvetia.asteroom.retrofit.result.UpdateResult;
import com.zenvetia.asteroom.retrofit.result.UserDataResult;
import com.zenvetia.asteroom.retrofit.result.UserResult;
import com.zenvetia.asteroom.util.StringUtil;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class RestfulClient {
    /**
     * Log tag for this class, built from the app-wide prefix.
     */
    private static String TAG = AppDef.LOG_TAG + "/restful";
    /**
     * Built on the first GetRetrofit call and reset to null by SetBaseUrl; every proxy below comes
     * from this instance.
     */
    private static Retrofit sRetrofit = null;
    /**
     * Read once from Global.baseUrl when the class loads; later changes must go through
     * SetBaseUrl.
     */
    private static String sBaseUrl = Global.baseUrl;

    /**
     * Cached proxies, one per interface; null means it has not been created since the last
     * SetBaseUrl.
     */
    private static User sUser = null;
    private static Jwt sJwt = null;
    private static Account sAccount = null;
    private static Project sProject = null;
    private static Share sShare = null;
    private static Image sImage = null;
    private static Audio sAudio = null;

    /**
     * HTTP status codes that callers can compare against a response code, plus 406, which is used
     * here for an upload limit.
     */
    public static final int ERROR_CODE_IS_SUCCESSFUL = 200;
    public static final int ERROR_CODE_DATA_TYPE_ERROR = 400;
    public static final int ERROR_CODE_UNAUTHORIZED = 401;
    public static final int ERROR_CODE_RESOURCE_NOT_FOUND = 404;
    public static final int ERROR_CODE_INTERNAL_SERVER_ERROR = 500;
    public static final int ERROR_CODE_BAD_GATEWAY = 502;
    public static final int ERROR_CODE_UPLOAD_LIMIT = 406;

    /**
     * Negative codes cannot clash with real HTTP statuses, so they can mark local failures such as
     * a timeout.
     */
    public static final int ERROR_CODE_TIME_EXCEED = -1;
    public static final int ERROR_AUTHENTICATION = -4;

    /*
interact with the user table
     */
    public interface User {
        // register
        @Headers("Accept: application/json;charset=UTF-8")
        @POST("api/{culture}/User")
        Call<UserResult> RegisterUser(
                @Path("culture") String culture,
                @Body UserModel body
        );

        // update user data
        @Headers("Accept: application/json;charset=UTF-8")
        @PUT("api/{culture}/User/{id}")
        Call<SetUserDataResult> SetUserData(
                @Path("culture") String culture,
                @Path("id") String id,
                @Header("Authorization") String auth,
                @Body SetUserDataModel body
        );

        /**
         * Reads one user's data by id; the Authorization header carries the caller's token.
         */
        @GET("api/{culture}/User/{id}")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<UserDataResult> GetUserData(
                @Path("culture") String culture,
                @Path("id") String id,
                @Header("Authorization") String auth
        );
    }

    /**
     * Posts a JwtModel body to request a token, and sends no Authorization header.
     */
    public interface Jwt {
        /**
         * Requests a JWT
         * @param culture culture code
         */
        @Headers("Accept: application/json;charset=UTF-8")
        @POST("api/{culture}/Jwt")
        Call<JwtResult> Jwt(
                @Path("culture") String culture,
                @Body JwtModel body
        );
    }

    /**
     * Project endpoints all live under api/{culture}/Project; each call sends the token in the
     * Authorization header.
     */
    public interface Project {
        /**
         * Create a project
         *
         * @param culture culture code
         * @param auth    Authorization key
         */
        @Headers("Accept: application/json;charset=UTF-8")
        @POST("api/{culture}/Project")
        Call<NewProjectResult> NewProject(
                @Path("culture") String culture,
                @Header("Authorization") String auth,
                @Body NewProjectModel body
        );

        /**
         * Search projects in the data.
         *
         * @param culture culture code
         * @param auth    Authorization key
         */
        @Headers("Accept: application/json;charset=UTF-8")
        @GET("api/{culture}/Project")
        Call<ProjectResult> SearchProject(
                @Path("culture") String culture,
                @Header("Authorization") String auth,
                @Query("query") String query,
                @Query("startPage") String startPage,
                @Query("pageSize") String pageSize,
                @Query("orderBy") String orderBy,
                @Query("ascending") String ascending
        );

        /**
         * Change a project
         * @param culture culture code
         * @param projectId Project ID
         * @param auth Authorization key
         */
        @Headers("Accept: application/json;charset=UTF-8")
        @PUT("api/{culture}/Project/{project_id}")
        Call<UpdateResult> UpdateProject(
                @Path("culture") String culture,
                @Path("project_id") String projectId,
                @Header("Authorization") String auth,
                @Body UpdateProjectModel body
        );

        /**
         * Delete a Project
         * @param culture culture code
         * @param projectId Project ID
         * @param auth Authorization key
         */
        @Headers("Accept: application/json;charset=UTF-8")
        @DELETE("api/{culture}/Project/{project_id}")
        Call<DeleteResult> DeleteProject(
                @Path("culture") String culture,
                @Path("project_id") String projectId,
                @Header("Authorization") String auth
        );

        /**
         * Create a pano
         *
         * @param culture culture code
         * @param projectId project id
         * @param auth Authorization key
         */
        @Headers("Accept: application/json;charset=UTF-8")
        @POST("api/{culture}/Project/{project_id}/pano")
        Call<AddPanoResult> Pano(
                @Path("culture") String culture,
                @Path("project_id") String projectId,
                @Header("Authorization") String auth,
                @Body PanoModel body
        );

        /**
         * Updates an existing pano with a PUT and returns the same result type as creating one.
         */
        @Headers("Accept: application/json;charset=UTF-8")
        @PUT("api/{culture}/Project/{project_id}/pano/{pano_id}")
        Call<AddPanoResult> UpdatePano(
                @Path("culture") String culture,
                @Path("project_id") String projectId,
                @Path("pano_id") String panoId,
                @Header("Authorization") String auth,
                @Body UpdatePanoModel body
        );

        /**
         * Fetches a single project by id.
         */
        @GET("api/{culture}/Project/{project_id}")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<GetProjectResult> GetProject(
                @Path("culture") String culture,
                @Path("project_id") String projectId,
                @Header("Authorization") String auth
        );
    }

    /**
     * Posts a ShareModel with the caller's token.
     */
    public interface Share {
        @Headers("Accept: application/json;charset=UTF-8")
        @POST("api/{culture}/Share")
        Call<ShareResult> GetShare(
                @Path("culture") String culture,
                @Header("Authorization") String auth,
                @Body ShareModel body
        );
    }

    /**
     * Account endpoints send no Authorization header; the user is named only by the userAccount
     * query parameter.
     */
    public interface Account {
        /**
         * Starts the forgotten-password flow for the given account.
         */
        @GET("api/{culture}/Account/forget_password")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<ForgetPasswordResult> ForgetPassword(@Path("culture") String culture,
                                                  @Query("userAccount") String userAccount
        );

        /**
         * Asks the server to send the confirmation mail again for the given account.
         */
        @GET("api/{culture}/Account/resend_confirm_mail")
        @Headers("Accept: application/json;charset=UTF-8")
        Call<ResendConfirmEmailResult> ResendConfirmEmail(@Path("culture") String culture,
                                                          @Query("userAccount") String userAccount
        );
    }

    /**
     * Multipart upload: the file part carries its own form name, and a second part is sent under
     * the name uploadedFile.
     */
    public interface Image {
        @Headers("Accept: application/json;charset=UTF-8")
        @Multipart
        @POST("api/{culture}/Image")
        Call<AddImageResult> image(
                @Path("culture") String culture,
                @Header("Authorization") String auth,
                @Part MultipartBody.Part file,
                @Part("uploadedFile") RequestBody requestBody
        );
    }

    /**
     * Same multipart shape as Image, posted to the Audio endpoint.
     */
    public interface Audio {
        @Headers("Accept: application/json;charset=UTF-8")
        @Multipart
        @POST("api/{culture}/Audio")
        Call<AudioResult> audio(
                @Path("culture") String culture,
                @Header("Authorization") String auth,
                @Part MultipartBody.Part file,
                @Part("uploadedFile") RequestBody requestBody
        );
    }

    /**
     * A proxy stays bound to the Retrofit instance that created it, so all cached proxies are
     * cleared along with sRetrofit; otherwise they would keep calling the old URL. Nothing is
     * rebuilt here, the next Get* call does that.
     */
    public static synchronized void SetBaseUrl(String baseUrl) {
        sRetrofit = null; // Cleanup
        sBaseUrl = baseUrl;

        // Re create api
        sUser = null;
        sJwt = null;
        sAccount = null;
        sProject = null;
        sShare = null;
        sImage = null;
        sAudio = null;
    }

    /**
     * Each accessor creates its proxy if it is missing and stores it back, so later calls reuse
     * the same object until SetBaseUrl runs.
     */
    public static synchronized Audio GetAudio() {
        return (sAudio = getApi(sAudio, Audio.class));
    }

    public static synchronized Image GetImage() {
        return (sImage = getApi(sImage, Image.class));
    }

    public static synchronized Account GetAccount() {
        return (sAccount = getApi(sAccount, Account.class));
    }

    public static synchronized Share GetShare() {
        return (sShare = getApi(sShare, Share.class));
    }

    public static synchronized Project GetProject() {
        return (sProject = getApi(sProject, Project.class));
    }

    public static synchronized Jwt GetJwt() {
        return (sJwt = getApi(sJwt, Jwt.class));
    }

    public static synchronized User GetUser() {
        return (sUser = getApi(sUser, User.class));
    }

    /**
     * Builds an OkHttp builder whose TLS checks use the platform's default certificate
     * authorities. Any exception is logged and null is returned, which GetRetrofit treats as a
     * signal to skip the custom client.
     */
    private static OkHttpClient.Builder getOkHttpClientBuilder() {
        try {
            // Validate certificate chains against the platform's default trust store
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default trusted
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Assumes the first trust manager from the default algorithm is an X509 one; OkHttp
            // needs it next to the socket factory.
            final X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

            // The context is seeded with the same trust managers and no key managers, so no client
            // certificate is presented.
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp requires the trust manager here as well as the factory, so it can clean
            // certificate chains consistently.
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            return builder;
        } catch (final NoSuchAlgorithmException e) {
            Log.d(TAG, "NoSuchAlgorithmException: " + e.getMessage());
            e.printStackTrace();
        } catch (final KeyManagementException e) {
            Log.d(TAG, "KeyManagementException: " + e.getMessage());
            e.printStackTrace();
        } catch (final Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the shared Retrofit instance only when none exists and sBaseUrl passes
     * StringUtil.isValid, then returns it. It returns null when the URL is not valid, so a valid
     * base URL must be set before any Get* accessor is used.
     */
    private static Retrofit GetRetrofit() {
        if (sRetrofit == null) {
            if (StringUtil.isValid(sBaseUrl)) {
                // Retrofit tries converters in the order they are added: Scalars handles String
                // and primitive bodies as plain text, and Gson maps everything else to and from
                // JSON. Endpoint paths such as api/{culture}/User are resolved relative to this
                // base URL.
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                        .baseUrl(sBaseUrl)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create());


                // If building the TLS setup failed, no client is set; Retrofit then uses its own
                // default client without these timeouts or logging.
                OkHttpClient.Builder builder = getOkHttpClientBuilder();
                if (builder != null) {
                    // For example, a server that accepts the connection but sends nothing for 30
                    // seconds causes the call to fail with a timeout.
                    builder.readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS);
                    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                    // BASIC logs the request line plus the response code, time and size, without
                    // headers or bodies.
                    httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC); // Show log!
                    builder.addInterceptor(httpLoggingInterceptor);
                    retrofitBuilder.client(builder.build());
                }

                // Only reached when the base URL is valid, so sRetrofit is left null otherwise.
                sRetrofit = retrofitBuilder.build();
            }
        }
        // Logs the base URL when no instance could be built, to help trace why it is missing.
        if (sRetrofit == null) {
            Log.i(TAG, String.format(Locale.US, "baseUrl = %s", sBaseUrl));
        }
        return sRetrofit;
    }

    /**
     * Reuses the given proxy when it is non-null, otherwise creates one from the shared Retrofit
     * instance; the caller stores the result in its static field.
     */
    private static <T> T getApi(T api, Class<T> apiClass) {
        return (api == null) ? GetRetrofit().create(apiClass) : api;
    }
}

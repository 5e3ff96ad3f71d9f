/*
 * The Retrofit endpoints and the factory that builds them. apiService() creates an OkHttp client
 * whose interceptor adds the sign-in token. It then builds a Retrofit instance with a Gson
 * converter and an RxJava2 call adapter. Each endpoint returns a cold Single, and the request is
 * sent only when it is subscribed. Most endpoints wrap their body in Response, so a non-2xx status
 * reaches the caller as a value that can be checked, not as an error. confirmCheckout returns the
 * raw ResponseBody, so a non-2xx status fails its Single instead.
 */
package api.client;

import com.lorvebex.android.remoteapi.requests.CheckoutConfirmationRequest;
import com.lorvebex.android.remoteapi.requests.JoinCheckoutRequest;
import com.lorvebex.android.remoteapi.requests.SubmitToAnotherRequest;
import com.lorvebex.android.remoteapi.requests.SubmitToAnotherResponse;
import com.lorvebex.android.remoteapi.responses.ParticipationCheckoutResponse;
import com.lorvebex.android.remoteapi.responses.ParticipationInfoResponse;
import com.lorvebex.android.remoteapi.responses.TournamentListJSONResponse;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.GsonFactory;

import io.reactivex.Single;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The server calls made through Retrofit: the checkout and submitting a catch to another
 * tournament. Same base URL and token header as HttpRequests.
 */
public interface ApiService {

    /**
     * The paths have no leading slash, so they resolve below the path of the base URL instead of
     * replacing it.
     */
    @GET("v1/tournaments/{tournament}/participation-info/")
    Single<Response<ParticipationInfoResponse>> paymentStatus(@Path("tournament") long tournamentId);

    @POST("v1/tournaments/{tournament}/participation-checkout/")
    Single<Response<ParticipationCheckoutResponse>> joinCheckout(@Path("tournament") long tournamentId,
                                                                 @Body JoinCheckoutRequest request);

    @POST("v1/tournaments/{tournament}/participation-checkout/{checkout}/confirm/")
    Single<ResponseBody> confirmCheckout(@Path("tournament") long tournamentId,
                                         @Path("checkout") long checkoutParticipationId,
                                         @Body CheckoutConfirmationRequest request);

    @GET("v1/fish-submissions/{submission}/non-submitted-tournaments/")
    Single<Response<TournamentListJSONResponse>> getNonSubmitted(@Path("submission") long submissionId);

    @POST("v1/fish-submissions/{submission}/submit-to-another/")
    Single<Response<SubmitToAnotherResponse>> submitToAnother(@Path("submission") long submissionId,
                                                             @Body SubmitToAnotherRequest request);

    /** Built on each call, so the current base URL and sign-in apply. */
    static ApiService apiService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder request = chain.request().newBuilder();
                    // The interceptor reads the token each time a request runs. Without a token,
                    // the request goes out with no Authorization header.
                    if (UserManager.getToken() != null) {
                        // The header has the form "Token <value>", so the scheme word and the
                        // space are part of what the server receives.
                        request.addHeader("Authorization", "Token " + UserManager.getToken());
                    }
                    // The rebuilt request, with any added header, goes on down the chain.
                    // Proceeding with the original request would drop the header.
                    return chain.proceed(request.build());
                })
                .build();
        // Retrofit rejects a base URL whose path does not end in a slash, so ApiUrls.getBaseUrl()
        // must return one that does.
        return new Retrofit.Builder()
                .baseUrl(ApiUrls.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.createGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}

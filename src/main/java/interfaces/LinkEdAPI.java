/*
 * Retrofit declaration of two GET calls. Each sends its arguments as query parameters and hands
 * the raw response to the given callback.
 */
package interfaces;

import retrofit.ResponseCallback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface LinkEdAPI {

    @GET("/ChangeEmail")
    void changeEmail(@Query("UserId")int pUserID, @Query("Email") String pEmail,ResponseCallback responseCallback);

    @GET("/GetGuardianKids")
    void getGuardianKids(@Query("GuardianId") int pGuardianId, ResponseCallback responseCallback);
}

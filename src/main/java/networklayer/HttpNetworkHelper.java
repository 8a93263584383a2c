/*
 * Wraps a Retrofit client for the app's service and acts as the callback for every request it
 * makes. getHttpClient returns the shared instance and replaces the stored context. Each request
 * method shows a progress dialog, stores the listener and starts the call. success calls the
 * listener only when Response.Code is 1 and otherwise shows an alert, while failure shows the
 * error. Because the listener field is shared, a second request started before the first replies
 * takes over the first one's listener.
 */
package networklayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.brasanor.linked.app.R;

import com.brasanor.linked.util.Loaders;
import helpers.MyAlertDialog;

import interfaces.LinkEdAPI;
import interfaces.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;
import retrofit.ResponseCallback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class HttpNetworkHelper extends ResponseCallback {

    private static HttpNetworkHelper mInstance;
    private static Context mContext;
    private static final String TAG = "HttpNetworkHelper";
    final String TAG_BASE_URL = System.getProperty("service.url", "https://appserver.example/service/appservice.svc");

    private final String AUTH_USERNAME = "YOUR_AUTH_USERNAME";
    private final String AUTH_PASSWORD = "YOUR_AUTH_PASSWORD";

    private HttpNetworkHelper() {
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {

                // Every request gets a Basic Authorization header, made from the two credential
                // fields joined by a colon and Base64-encoded without line breaks.
                String loginPassword = AUTH_USERNAME + ":" + AUTH_PASSWORD;
                String encodedString = "Basic " + (Base64.encodeToString(loginPassword.getBytes(), Base64.NO_WRAP));
                request.addHeader("Authorization", encodedString);
            }
        };

        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(TAG_BASE_URL).setLogLevel(RestAdapter.LogLevel.BASIC).setRequestInterceptor(requestInterceptor).build();

        mApi = mRestAdapter.create(LinkEdAPI.class);
    }

    RestAdapter mRestAdapter;
    LinkEdAPI mApi;

    public static HttpNetworkHelper getHttpClient(Context pContext){

        // The context is replaced on every call even when the instance already exists, so dialogs
        // use the context of the most recent caller.
        mContext = pContext;
        if(mInstance==null)
            mInstance = new HttpNetworkHelper();
        return mInstance;
    }


    public void changeEmail(int pUserID, String pEmail,ServerResponse pServerResponse){

        Loaders.showProgressDialog(mContext,mContext.getString(R.string.loading_data));
        mListener = pServerResponse;
        mApi.changeEmail(pUserID,pEmail,this);
    }

    public void getGuardianKids(int pGuardianId, ServerResponse pServerResponse){


        Loaders.showProgressDialog(mContext,mContext.getString(R.string.loading_data));
        mListener = pServerResponse;
        mApi.getGuardianKids(pGuardianId,this);
    }


    ServerResponse mListener;

    @Override
    public void success(Response response) {

        Loaders.cancelProgressDialog();
        try {
            // Treats the body as a TypedByteArray and decodes its bytes with the platform default
            // charset.
            JSONObject jsonObject = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
            JSONObject mJsonObject =jsonObject.getJSONObject("Response");
            // A missing Code reads as -1 and counts as a failure. The alert then shows the
            // server's Message, or an empty string if Message is absent too.
            if(mJsonObject.optInt("Code",-1)==1) {
                mListener.requestCompleted(jsonObject);
            }
            else{
                new MyAlertDialog(mContext,mContext.getString(R.string.app_name),mJsonObject.optString("Message"));
            }
        } catch (JSONException e) {
            // A malformed body is logged and shown as an error. The listener is not called.
            e.printStackTrace();
            new MyAlertDialog(mContext,mContext.getString(R.string.app_name),mContext.getString(R.string.something_went_wrong));
        }

    }

    @Override
    public void failure(RetrofitError error) {
        Loaders.cancelProgressDialog();
        new MyAlertDialog(mContext,mContext.getString(R.string.app_name),error.toString());
    }


    private boolean isInternetAvailable() {

        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {

            return true;
        }
        return false;
    }


}

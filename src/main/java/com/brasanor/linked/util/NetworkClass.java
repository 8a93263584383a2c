/*
 * Abstract activity base that holds the endpoint names and base URLs and runs HTTP calls off the
 * UI thread. GetInBackground performs a GET after a connectivity check and passes a non-empty body
 * to onPostExecution(String). UpdateInBackground and UpdatePutClass send a JSON body by POST or
 * PUT and pass the body to onPostExecution(String, int) along with the code given in SetParams. On
 * failure each task shows a toast, cancels the shared progress dialog and makes no callback.
 * Subclasses implement both callbacks and build URLs as BASE_URL plus an endpoint name plus a
 * query string.
 */
package com.brasanor.linked.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.androidnative.utils.NetworkUtil;
import com.androidnative.utils.WebBinder;
import com.brasanor.linked.app.BaseActivity;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public abstract class NetworkClass extends BaseActivity {
    /**
     * The update tasks test only METHOD_POST and METHOD_PUT; each task treats every other value as
     * its own default verb.
     */
    public static int METHOD_GET = 0;
    public static int METHOD_PUT = 1;
    public static int METHOD_POST = 2;
    public static int METHOD_DELETE = 3;


    /**
     * The string values, not the field names, are the path segments appended to BASE_URL.
     */
    public static String getLoginDetails = "SignIn";
    public static String ForgotPassword = "ForgotPassword";
    public static String GetParentValidation = "GetParentValidation";
    public static String GetParentRegistration = "GetParentRegisteration";
    public static String GetMyInbox = "GetMyInbox";
    public static String GetClassList = "GetClassList";
    public static String GetMyNotifications = "GetMyNotifications";
    public static String GetMessages = "GetMessages";
    public static String GetEventBasicInfo = "GetEventBasicInfo";
    public static String GetAllEvents = "GetAllEvents";
    public static String GetStudentList = "GetStudentList";
    public static String GetAllStudentsList = "GetAllStudentsList";
    public static String SendMessage = "SendMessage";
    public static String ReplyMessage = "ReplyMessage";
    public static String GetStudentDetailById = "GetStudentDetailById";
    public static String GetMyNotificationSetting = "GetMyNotificationSetting";
    public static String UpdateMyNotificationSetting = "UpdateMyNotificationSetting";
    public static String DeleteMessages = "DeleteMessages";
    public static String GetGuardianKids = "GetGuardianKids";
    public static String GetNotificationCount = "GetNotificationCount";
    public static String UpdateInApp="UpdateInApp";
    public static String UpdateGuardianInApp="UpdateGuardianInApp";



    public static String BASE_URL_IMAGES = "http://staging.example/files/Images/";
    public static String BASE_URL_VIDEOS = "http://staging.example/files/Videos/";
    /**
     * Read once at class load. The system property service.url overrides the built-in address, and
     * a slash is always appended so endpoint names join directly: a property value X gives X/, and
     * a request to SignIn becomes X/SignIn.
     */
    public static String BASE_URL = System.getProperty("service.url", "https://api.example/service/appservice.svc") + "/";




    /**
     * Called on the UI thread by GetInBackground, and only when the body is non-null and
     * non-empty.
     */
    public abstract void onPostExecution(String result);

    /**
     * Called by UpdateInBackground and UpdatePutClass with their RequestCode, which is -1 if
     * SetParams was never called.
     */
    public abstract void onPostExecution(String result, int requestCode);


    /**
     * Runs url[0] as a GET. The progress dialog is not opened here; this task closes it on failure
     * and leaves it to the subclass's onPostExecution on success.
     */
    public class GetInBackground extends AsyncTask<String, Void, String> {

        ProgressDialog mProgress;
        boolean isTimeOutException = false;
        String response = "";
        boolean isNetworkError = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isTimeOutException = false;
        }


        @Override
        protected String doInBackground(String... url) {
            String s = null;

            // With no connectivity, isNetworkError is set and the request is skipped, so s stays
            // null.
            if (NetworkUtil.isNetworkAvailable(getApplicationContext()) == true) {
                try {
                    response = WebBinder.doGet(url[0]);
                    s = response.toString();

                } catch (TimeoutException e) {

                    isTimeOutException = true;
                } catch (Exception e) {
                    // Every exception, not only a timeout, sets the timeout flag, so any request
                    // error shows the timeout message.
                    isTimeOutException = true;
                }
            } else {
                isNetworkError = true;
            }
            return s;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Flags are reset after use; since an AsyncTask instance runs only once, they affect
            // only this one result.
            if (isTimeOutException) {
                Toast.makeText(getApplicationContext(), "Connection Timeout, Try again", Toast.LENGTH_SHORT).show();
                isTimeOutException = false;
                Loaders.cancelProgressDialog();

                Loaders.cancelProgressDialog();
            }

            if (isNetworkError) {
                Toast.makeText(getApplicationContext(), "No Internet Connection, Try again", Toast.LENGTH_SHORT).show();
                isNetworkError = false;
                Loaders.cancelProgressDialog();

                Loaders.cancelProgressDialog();
            }
            // A null result from any failure, or an empty body, ends here without a callback, so
            // the subclass never sees failed requests.
            if (result != null && !result.equals("")) {
                NetworkClass.this.onPostExecution(result);
            }

        }


    }

    /**
     * Sends jObject[0] to url: POST when method is METHOD_POST, and PUT for every other value,
     * including the default -1. SetParams must be called before execute, or url stays empty.
     */
    public class UpdateInBackground extends AsyncTask<JSONObject, Void, String> {

        ProgressDialog mProgress;
        String url = "";
        int method = -1;
        boolean isTimeOutException = false;
        boolean isNetworkError = false;
        boolean shouldShowDialog = true;
        int RequestCode = -1;

        /**
         * The three-argument form always turns shouldShowDialog on; the four-argument form takes
         * it from the caller.
         */
        public void SetParams(String url, int method, int requestCode) {
            this.url = url;
            this.method = method;
            this.shouldShowDialog = true;
            this.RequestCode = requestCode;
        }

        public void SetParams(String url, int method, boolean shouldShowProgress, int requestCode) {
            this.url = url;
            this.method = method;
            this.shouldShowDialog = shouldShowProgress;
            this.RequestCode = requestCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isTimeOutException = false;
        }


        @Override
        protected String doInBackground(JSONObject... jObject) {
            String s = null;

            // No connectivity check is made here; an unreachable server shows up as an IOException
            // and produces the network message.
            try {

                if (method == METHOD_POST) {

                    s = WebBinder.doPost(jObject[0], url);
                } else {

                    s = WebBinder.doPut(jObject[0], url);
                }

            } catch (TimeoutException e) {

                isTimeOutException = true;
            } catch (ClientProtocolException e) {
                isNetworkError = true;
                e.printStackTrace();
            } catch (IOException e) {
                isNetworkError = true;
                e.printStackTrace();
            }
            return s;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isTimeOutException) {
                Toast.makeText(getApplicationContext(), "Connection Timeout, Try again", Toast.LENGTH_SHORT).show();
                isTimeOutException = false;
                Loaders.cancelProgressDialog();
                Loaders.cancelProgressDialog();

            }

            if (isNetworkError) {
                Toast.makeText(getApplicationContext(), "No Internet Connection, Try again", Toast.LENGTH_SHORT).show();
                isNetworkError = false;
                Loaders.cancelProgressDialog();
                Loaders.cancelProgressDialog();
            }
            // As in GetInBackground, a failed or empty result produces no callback.
            if (result != null && !result.equals("")) {

                onPostExecution(result, RequestCode);
            }

        }


    }

    /**
     * Same as UpdateInBackground with the default flipped: PUT only when method is METHOD_PUT, and
     * POST for any other value, including -1.
     */
    public class UpdatePutClass extends AsyncTask<JSONObject, Void, String> {

        ProgressDialog mProgress;
        String url = "";
        int method = -1;
        boolean isTimeOutException = false;
        boolean isNetworkError = false;
        boolean shouldShowDialog = true;
        int RequestCode = -1;

        public void SetParams(String url, int method, int requestCode) {
            this.url = url;
            this.method = method;
            this.shouldShowDialog = true;
            this.RequestCode = requestCode;
        }

        public void SetParams(String url, int method, boolean shouldShowProgress, int requestCode) {
            this.url = url;
            this.method = method;
            this.shouldShowDialog = shouldShowProgress;
            this.RequestCode = requestCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isTimeOutException = false;
        }


        @Override
        protected String doInBackground(JSONObject... jObject) {
            String s = null;

            try {

                if (method == METHOD_PUT) {

                    s = WebBinder.doPut(jObject[0], url);
                } else {

                    s = WebBinder.doPost(jObject[0], url);
                }

            } catch (TimeoutException e) {

                isTimeOutException = true;
            } catch (ClientProtocolException e) {
                isNetworkError = true;
                e.printStackTrace();
            } catch (IOException e) {
                isNetworkError = true;
                e.printStackTrace();
            }
            return s;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Logs the raw result, or "null" after a failure, before the failure checks run.
            Log.d("base64",""+result);


            if (isTimeOutException) {
                Toast.makeText(getApplicationContext(), "Connection Timeout, Try again", Toast.LENGTH_SHORT).show();
                isTimeOutException = false;
                Loaders.cancelProgressDialog();
                Loaders.cancelProgressDialog();

            }

            if (isNetworkError) {
                Toast.makeText(getApplicationContext(), "No Internet Connection, Try again", Toast.LENGTH_SHORT).show();
                isNetworkError = false;
                Loaders.cancelProgressDialog();
                Loaders.cancelProgressDialog();
            }
            if (result != null && !result.equals("")) {

                onPostExecution(result, RequestCode);
            }

        }


    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetwork = connManager.getActiveNetworkInfo();
        if (mNetwork != null && mNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * True only when the text parses as a JSON object. A JSON array such as [1,2], or plain text,
     * gives false, because any exception during parsing is caught.
     */
    public boolean isJSONString(String jsonStr) {
        boolean check = false;
        try {
            JSONObject jObject = new JSONObject(jsonStr);
            check = true;
        } catch (Exception e) {
            check = false;
        }
        return check;
    }

}

/*
 * Background service that asks the server for the signed-in user's notification count every 10
 * seconds and saves it in shared preferences. Each onStartCommand cancels any running timer before
 * starting a new one, so repeated starts keep a single polling loop, and onDestroy cancels it.
 * Each tick builds a GetNotificationCount URL from the static UserProfile fields and runs the
 * inner GetInBackground task. That task's onPostExecute stores the count under "notification" and
 * refreshes the menu counter when MainFragmentActivity.itemNotifications exists.
 */
package com.brasanor.linked.pushstuff;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.androidnative.utils.NetworkUtil;
import com.androidnative.utils.WebBinder;
import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.app.MainFragmentActivity;
import com.brasanor.linked.util.MyPrefs;
import com.brasanor.linked.util.NetworkClass;
import com.special.ResideMenu.ResideMenuItem;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
    IBinder mBinder;


    boolean mAllowRebind = false;
    int mStartMode;

    int op = 0;
    ResideMenuItem notificationMenuItem;
    Timer timer;


    public NotificationService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    // The value is START_STICKY, which tells the system to create the service again if it is terminated.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling the old timer first keeps a restart from leaving two timers polling side by
        // side.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        // Initial delay 0 and period 10000 ms: the first poll runs at once, then one runs every 10
        // seconds until the timer is cancelled.
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               // A new task is built on each tick because an AsyncTask instance
                               // can be executed only once.
                               GetInBackground signInServiceObj = new GetInBackground();
                               // The user id goes in TeacherId when UserType is "Teacher" and in
                               // GuardianId for any other non-null type, with the other id set to
                               // 0; for example, teacher 42 gives ?TeacherId=42&GuardianId=0. When
                               // UserType is null, no request is sent on that tick.
                               if (UserProfile.UserType != null && UserProfile.UserType.equals("Teacher")) {
                                   String str = NetworkClass.BASE_URL + NetworkClass.GetNotificationCount + "?TeacherId=" + UserProfile.UserId + "&GuardianId=0";
                                   signInServiceObj.execute(str);

                               } else if (UserProfile.UserType != null) {
                                   String str = NetworkClass.BASE_URL + NetworkClass.GetNotificationCount + "?TeacherId=0&GuardianId=" + UserProfile.UserId;
                                   signInServiceObj.execute(str);
                               }

                           }
                       }
                , 0, 10000);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only as a started service.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further polls; a task already running still completes.
        if (timer != null)
            timer.cancel();
        Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
    }


    /**
     * Same network flow as NetworkClass.GetInBackground, but on failure it only resets its flags
     * and shows nothing.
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

            // Without connectivity, or on any exception from the request, s stays null and
            // onPostExecute skips parsing.
            if (NetworkUtil.isNetworkAvailable(getApplicationContext()) == true) {
                try {
                    response = WebBinder.doGet(url[0]);
                    s = response.toString();

                } catch (TimeoutException e) {

                    isTimeOutException = true;
                } catch (Exception e) {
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
            if (isTimeOutException) {
                isTimeOutException = false;
            }

            if (isNetworkError) {

                isNetworkError = false;
            }
            // Expects a JSON object with an integer NotificationCount. Any other shape throws
            // JSONException, which is only printed, and the stored count stays unchanged.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    int notiCount = object.getInt("NotificationCount");
                    // getMyPrefs must run before getEditor, which builds the editor from the
                    // cached preferences. The int count is widened to long when stored.
                    MyPrefs.getMyPrefs(getApplicationContext());
                    MyPrefs.getEditor().putLong("notification", notiCount);
                    MyPrefs.getEditor().commit();
                    // The null check covers the case where the main screen has not created its
                    // notifications item; the count is still saved in preferences.
                    if(MainFragmentActivity.itemNotifications!=null){
                        MainFragmentActivity.itemNotifications.updateNotificationCounter();
                    }
                    Log.d("NotificationService",""+notiCount);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }


    }

}

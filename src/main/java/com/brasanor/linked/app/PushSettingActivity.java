/*
 * Shows and changes whether the signed-in user, identified by UserProfile.UserId, gets push
 * notifications. onCreate fetches the current setting with GetInBackground, and its answer arrives
 * in onPostExecution(String). On success that method sets the switch and only then attaches the
 * change listener. Each later flip posts the new value through UpdateInBackground. The
 * two-argument onPostExecution handles that post's answer and shows the server's message only on
 * failure.
 */
package com.brasanor.linked.app;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.util.APIRequests;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.NetworkClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's push setting as one on/off switch, loaded from and saved to the server.
 */
public class PushSettingActivity extends NetworkClass {

    TextView btnBack;
    Switch swPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pushsetting);

        btnBack = (TextView) findViewById(R.id.btnBack);
        swPush = (Switch) findViewById(R.id.swPush);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Loaders.showProgressDialog(PushSettingActivity.this, "Please wait..");
        GetInBackground service = new GetInBackground();
        // Until this answer arrives, the switch keeps its layout default and has no listener.
        service.execute(BASE_URL + GetMyNotificationSetting + "?UserId=" + UserProfile.UserId);
    }

    /**
     * Set after the loaded value is shown, so only the user's changes are posted.
     */
    public void setListeners() {
        // The new checked state is posted, not a toggle, so each flip sends the value the switch
        // now shows.
        swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UpdateInBackground asynkCall = new UpdateInBackground();
                // The APIRequests code travels with the request, but this screen's two-argument
                // callback does not check it.
                asynkCall.SetParams(BASE_URL + UpdateMyNotificationSetting, METHOD_POST, APIRequests.UpdateMyNotificationSetting.toInt());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("UserId", UserProfile.UserId);
                    jsonObject.put("IsNotificationOn", isChecked);

                    // The dialog is shown only once the body is built, so a JSONException leaves
                    // no dialog open.
                    Loaders.showProgressDialog(PushSettingActivity.this, "Please wait..");
                    asynkCall.execute(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPostExecution(String response) {
        Loaders.cancelProgressDialog();
        try {
            JSONObject jObject = new JSONObject(response);
            JSONObject res = jObject.getJSONObject("Response");
            if (res.getInt("Code") == 1) {
                // A missing IsNotificationOn key throws before setListeners runs, which ends in
                // the generic toast and leaves a switch that posts nothing.
                swPush.setChecked(jObject.getBoolean("IsNotificationOn"));
                setListeners();
            } else {
                Toast.makeText(getApplicationContext(), res.getString("Message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Also reached when the answer is not JSON at all, since the parse itself throws.
            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostExecution(String response, int currentRequest) {
        Loaders.cancelProgressDialog();
        try {
            JSONObject res = new JSONObject(response).getJSONObject("Response");
            // Success shows nothing. On failure the switch keeps the value the user chose, and
            // only the server's message tells them it was refused.
            if (res.getInt("Code") != 1) {
                Toast.makeText(getApplicationContext(), res.getString("Message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Sends one reply in the conversation named by the student, event and teacher ids in the intent
 * extras, with the event name shown as the heading. The send button posts the trimmed message
 * through UpdateInBackground under the ReplyMessage request code. The two-argument onPostExecution
 * checks that code before reading the answer. A successful reply sets RESULT_OK and finishes this
 * screen.
 */
package com.brasanor.linked.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.util.APIRequests;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.NetworkClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies in the conversation that ConversationDetailActivity shows; RESULT_OK closes both.
 */
public class ReplyActivity extends NetworkClass {

    TextView btnBack, btnSend, txtEventName;
    EditText txtMessage;

    int studentID, eventID, teacherID;
    String eventName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply);

        // getExtras() is used without a null check, so the starting intent must carry extras; an
        // int key that is missing reads as 0.
        eventName = getIntent().getExtras().getString("EventName");
        studentID = getIntent().getExtras().getInt("StudentID");
        eventID = getIntent().getExtras().getInt("EventID");
        teacherID = getIntent().getExtras().getInt("TeacherID");

        initControls();
        setListeners();
    }

    public void initControls() {
        btnBack = (TextView) findViewById(R.id.btnBack);
        btnSend = (TextView) findViewById(R.id.btnSend);
        txtEventName = (TextView) findViewById(R.id.txtEventName);
        txtMessage = (EditText) findViewById(R.id.txtMessage);

        txtEventName.setText(eventName);
    }

    public void setListeners() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = txtMessage.getText().toString().trim();
                // Trimmed, so a message of only spaces or newlines is refused with a toast.
                if (message.length() > 0) {
                    UpdateInBackground asynkCall = new UpdateInBackground();
                    asynkCall.SetParams(BASE_URL + ReplyMessage, METHOD_POST, APIRequests.ReplyMessage.toInt());

                    try {
                        // Addressed like the conversation's archive entry.
                        JSONObject jsonObject = new JSONObject();
                        // A teacher sends as themselves with GuardianId 0, and a guardian sends to
                        // the teacherID from the extras. For example, a guardian with UserId 42
                        // replying to teacher 7 posts TeacherId 7 and GuardianId 42.
                        if (UserProfile.UserType.equals("Teacher")) {
                            jsonObject.put("TeacherId", UserProfile.UserId);
                            jsonObject.put("GuardianId", 0);
                        } else {
                            jsonObject.put("TeacherId", teacherID);
                            jsonObject.put("GuardianId", UserProfile.UserId);
                        }
                        jsonObject.put("StudentId", studentID);
                        jsonObject.put("EventId", eventID);
                        jsonObject.put("Message", message);

                        // The dialog is shown only after the body is built, so a JSONException
                        // leaves no dialog open.
                        Loaders.showProgressDialog(ReplyActivity.this, "Please wait..");
                        asynkCall.execute(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter valid message", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPostExecution(String response, int currentRequest) {
        Loaders.cancelProgressDialog();
        // Answers under any other request code only close the dialog.
        if (currentRequest == APIRequests.ReplyMessage.toInt()) {
            if (isJSONString(response)) {
                try {
                    JSONObject res = new JSONObject(response).getJSONObject("Response");
                    if (res.getInt("Code") == 1) {
                        Toast.makeText(getApplicationContext(), "Message sent!", Toast.LENGTH_SHORT).show();
                        // Leaving through btnBack finishes without setResult, so the caller then
                        // gets RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), res.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // On a JSON answer without the expected keys, the screen stays open with the
                    // typed message kept and no toast.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPostExecution(String response) {

    }
}

/*
 * Signs a user in with email and password, either from the form or on launch from the details
 * saved in MyPrefs, and checks a new guardian's email. Both requests go through GetInBackground
 * from NetworkClass, and both answers arrive in onPostExecution(String). The shared field
 * currentRequest, set just before each request, tells that method which one it is answering. On
 * success the answer's UserProfile object is passed to a new UserProfile. A sign-in then saves the
 * details and replaces this screen with MainFragmentActivity, while a guardian check opens
 * WelcomeParentActivity on top of it.
 */
package com.brasanor.linked.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.MyPrefs;
import com.brasanor.linked.util.NetworkClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher: signs a teacher or a guardian in, or validates a new guardian by email.
 */
public class ParentsTeachdersSelectionActivity extends NetworkClass {

    EditText txtEmail, txtPassword;
    Button btnSignIn, btnNewParent;
    /**
     * Hold the values of the latest request; onPostExecution saves these fields, not the text
     * fields, after a successful sign-in.
     */
    String email, password;
    /**
     * Only the difference between the two codes matters: onPostExecution compares currentRequest
     * with signInCode and treats any other value as the guardian check.
     */
    int signInCode = 1;
    int parentValidationCode = 2;
    int currentRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parentsteachersselection);
        initControls();
        setListeners();

        // The details stored at the last sign in, until log out removes them.
        email = MyPrefs.getMyPrefs(getApplicationContext()).getString("Email", "");
        password = MyPrefs.getMyPrefs(getApplicationContext()).getString("Password", "");
        // An empty value under either key means there is no saved sign-in, so the form waits for
        // manual entry.
        if (email.length() > 0 && password.length() > 0) {
            signIn();
        }
    }

    public void initControls() {
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnNewParent = (Button) findViewById(R.id.btnNewParent);
    }

    public void setListeners() {
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty and shows the toast.
                email = txtEmail.getText().toString().trim();
                password = txtPassword.getText().toString().trim();

                if (email.length() > 0 && password.length() > 0) {
                    signIn();
                } else {
                    Toast.makeText(ParentsTeachdersSelectionActivity.this, "Please enter all fields.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnNewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guardian check needs only the email; the password field is not read here.
                email = txtEmail.getText().toString().trim();

                if (email.length() > 0) {
                    Loaders.showProgressDialog(ParentsTeachdersSelectionActivity.this, "Please wait..");
                    currentRequest = parentValidationCode;
                    GetInBackground service = new GetInBackground();
                    String str = BASE_URL + GetParentValidation + "?Email=" + Uri.encode(email);
                    service.execute(str);
                } else {
                    Toast.makeText(ParentsTeachdersSelectionActivity.this, "Please enter your email.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void signIn() {
        Loaders.showProgressDialog(ParentsTeachdersSelectionActivity.this, "Please wait..");
        // Set before execute so that the answer is matched to this request.
        currentRequest = signInCode;
        GetInBackground signInServiceObj = new GetInBackground();
        String str = BASE_URL + getLoginDetails + "?Email=" + Uri.encode(email) + "&Password=" + Uri.encode(password);
        signInServiceObj.execute(str);
    }

    @Override
    public void onPostExecution(String response, int currentRequest) {

    }

    @Override
    public void onPostExecution(String response) {
        // Dismissed first so that the dialog closes on every outcome, including an answer that is
        // not JSON.
        Loaders.cancelProgressDialog();
        if (isJSONString(response)) {
            try {
                JSONObject jObject = new JSONObject(response);
                JSONObject res = jObject.getJSONObject("Response");
                // Code 1 means success; any other code shows the server's Message.
                if (res.getInt("Code") == 1) {
                    new UserProfile(jObject.getJSONObject("UserProfile"));
                    if (currentRequest == signInCode) {
                        // Saved only after a successful sign-in, so the next launch signs in by
                        // itself from onCreate.
                        MyPrefs.getEditor().putString("Email", email);
                        MyPrefs.getEditor().putString("Password", password);
                        MyPrefs.getEditor().commit();

                        startActivity(new Intent(ParentsTeachdersSelectionActivity.this, MainFragmentActivity.class));
                        // The launcher is finished so that back does not return to the sign-in
                        // form.
                        finish();
                    } else {
                        // The launcher stays open beneath the welcome screen.
                        startActivity(new Intent(ParentsTeachdersSelectionActivity.this, WelcomeParentActivity.class));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), res.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A JSON answer that lacks an expected key only prints the stack trace, and no
                // toast appears.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
        }
    }
}

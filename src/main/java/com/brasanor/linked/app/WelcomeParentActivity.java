/*
 * Sends a password for the signed-in user to the parent registration endpoint, and also handles
 * in-app subscription purchases. The register button checks the three fields, stores
 * registerparentCode in currentRequest and starts a GET through the inherited GetInBackground
 * task. The response arrives in onPostExecution(String), which acts only while currentRequest
 * still holds that code. A completed purchase comes back through onActivityResult with request
 * code 1001, and the order id is then sent to UpdateGuardianInApp. Identity data shared with other
 * screens comes from the static UserProfile fields.
 */
package com.brasanor.linked.app;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.util.APIRequests;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.NetworkClass;
import com.brasanor.linked.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeParentActivity extends NetworkClass {

    LinearLayout btnBack;
    EditText txtUserName, txtPassword, txtConfirmPassword;
    ImageView btnRegister;
    UserProfile user;
    String email, password, conPassword;
    /**
     * Tag for the registration request; onPostExecution(String) compares currentRequest against it
     * to decide whether a response is a registration result.
     */
    int registerparentCode = 1;
    /**
     * Tag of the request in flight. It is written just before each request starts and read when a
     * response arrives, so a second request started before the first returns overwrites it.
     */
    int currentRequest;

    AlertDialog aDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcomeparentscreen);
        initControls();
        setListeners();

    }

    public void initControls() {
        btnBack = (LinearLayout) findViewById(R.id.btnBack);
        txtUserName = (EditText) findViewById(R.id.txtUserName);
        // Fills the email field from the static UserProfile.Email; the user can still edit it
        // before validation.
        txtUserName.setText(UserProfile.Email);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtConfirmPassword = (EditText) findViewById(R.id.txtConfirmPassword);
        btnRegister = (ImageView) findViewById(R.id.btnRegister);

    }

    public void setListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three values are trimmed, so leading or trailing spaces count toward neither
                // the non-empty check nor the six-character minimum: "  abc12 " becomes "abc12",
                // which has five characters and is rejected.
                email = txtUserName.getText().toString().trim();
                password = txtPassword.getText().toString().trim();
                conPassword = txtConfirmPassword.getText().toString().trim();

                // The checks run in a fixed order, and the first failure shows its toast and
                // stops: all fields filled, email format, passwords equal, then a length of at
                // least 6. Only the password and UserProfile.UserId go into the request; the
                // checked email is not sent.
                if (email.length() > 0 && password.length() > 0 && conPassword.length() > 0) {
                    if (Utils.isValidEmail(email)) {
                        if (password.equals(conPassword)) {
                            if (password.length() >= 6) {
                                Loaders.showProgressDialog(WelcomeParentActivity.this, "Please wait..");
                                // Set before execute so the tag is already in place when
                                // onPostExecution(String) reads it on the UI thread.
                                currentRequest = registerparentCode;
                                GetInBackground signInServiceObj = new GetInBackground();
                                // Uri.encode percent-escapes the password so that characters such
                                // as & or spaces cannot break the query string; for example "pa
                                // ss&1" is sent as "pa%20ss%261".
                                String str = BASE_URL + GetParentRegistration + "?UserId=" + UserProfile.UserId + "&Password=" + Uri.encode(password);
                                signInServiceObj.execute(str);

                            } else {
                                Toast.makeText(WelcomeParentActivity.this, "Password must be atleast of 6 characters.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(WelcomeParentActivity.this, "Passwords do not match.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WelcomeParentActivity.this, "Invalid email.", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(WelcomeParentActivity.this, "Please enter all fields.", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }


    @Override
    public void onPostExecution(String response, int currentRequest) {

    }


    /**
     * Billing service handle, assigned when the connection below is established and reset to null
     * on disconnect.
     */
    IInAppBillingService mService;

    /**
     * Builds a connection whose onServiceConnected asks the billing service (API version 3) for a
     * buy intent for the product "child.1" of type "subs". It then launches the returned pending
     * intent with request code 1001, which onActivityResult checks for. Any failure in that step
     * is only printed.
     */
    public void purchaseApp() {
        ServiceConnection mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                            "child.1", "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the code used to launch the purchase flow, so results for other requests
        // pass through untouched.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Only a RESULT_OK return is acted on, and a cancelled flow does nothing. The purchase
            // data is a JSON string whose orderId is forwarded as TransactionId together with
            // UserProfile.UserId as GuardianId.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");

                    String oid = jo.getString("orderId");

                    Loaders.showProgressDialog(WelcomeParentActivity.this, "Please wait..");
                    // Tags the request with UpdateGuardianInApp's code, 26. That code differs from
                    // registerparentCode, so onPostExecution(String) only closes the progress
                    // dialog for this response.
                    currentRequest = APIRequests.UpdateGuardianInApp.toInt();

                    GetInBackground service = new GetInBackground();
                    String url = BASE_URL + UpdateGuardianInApp + "?GuardianId=" + UserProfile.UserId + "&TransactionId=" + oid;
                    service.execute(url);

                } catch (JSONException e) {
                    // Purchase data that is missing, unparsable, or lacks productId or orderId
                    // ends here with an alert, and no request is sent.
                    Loaders.showAlertDialog(WelcomeParentActivity.this, "Alert", "Failed");
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onPostExecution(String response) {
        // The dialog is dismissed first so that it closes whichever branch runs, including
        // responses that carry other request tags.
        Loaders.cancelProgressDialog();
        if (currentRequest == registerparentCode) {
            // A body that is not a JSON object skips parsing and gets the generic message.
            if (isJSONString(response)) {
                try {
                    JSONObject jObject = new JSONObject(response);
                    JSONObject res = jObject.getJSONObject("Response");
                    // The server signals success with Response.Code equal to 1, and the body then
                    // also carries a UserProfile object. On any other code, Response.Message is
                    // shown as is. A missing key throws JSONException and leads to the generic
                    // toast.
                    if (res.getInt("Code") == 1) {
                        user = new UserProfile(jObject.getJSONObject("UserProfile"));
                        Toast.makeText(getApplicationContext(), "User created successfully.", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), res.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }

    }


}

/*
 * Shows one student's profile. onCreate fetches it by the "studentID" extra, and
 * onPostExecution(String) parses the profile and guardian list before binding views and listeners.
 * Because that binding happens only on success, any failure leaves the layout shown with no text
 * filled in and no click handlers. The class name comes from the static ClassesFragment.className
 * rather than from the reply, and the birth date is a fixed placeholder. The contact button opens
 * SendMessageActivity in its "Single" mode for this student.
 */
package com.brasanor.linked.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanor.linked.ObjectClasses.Guardian;
import com.brasanor.linked.ObjectClasses.StudentProfile;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.NetworkClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentProfileActivity extends NetworkClass{

    int studentID;

    TextView btnBack;
    ImageView btnContact;
    TextView txtStudentName, txtParentName, txtClassName, txtBirthDate;
    TextView btnDone;

    StudentProfile studentProfile;

    /**
     * Filled in reply order. Only its last entry is displayed.
     */
    ArrayList<Guardian> listGuardians = new ArrayList<Guardian>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.studentprofile);

        // A missing extras bundle throws here. A missing "studentID" key yields 0.
        studentID = getIntent().getExtras().getInt("studentID");

        // Views are bound only after the response arrives, because initControls reads the parsed
        // profile.
        Loaders.showProgressDialog(StudentProfileActivity.this, "Please wait..");
        GetInBackground service = new GetInBackground();
        // For example, studentID 42 builds "...?StudentId=42".
        String str = NetworkClass.BASE_URL + GetStudentDetailById + "?StudentId=" + studentID;
        service.execute(str);
    }

    public void initControls() {
        btnBack = (TextView) findViewById(R.id.btnBack);
        btnContact = (ImageView) findViewById(R.id.btnContact);
        txtStudentName = (TextView) findViewById(R.id.txtStudentName);
        txtParentName = (TextView) findViewById(R.id.txtParentName);
        txtClassName = (TextView)findViewById(R.id.txtClassName);
        txtBirthDate = (TextView)findViewById(R.id.txtBirthDate);

        // studentProfile must already be parsed. It is set only in the success branch that calls
        // this method.
        txtStudentName.setText(studentProfile.FirstName + " " + studentProfile.LastName);
        // Shows the last guardian in GuardianList, if it holds any.
        if (!listGuardians.isEmpty())
            txtParentName.setText(listGuardians.get(listGuardians.size()-1).FirstName + " " + listGuardians.get(listGuardians.size()-1).LastName);
        // Shows whatever class name ClassesFragment last stored, so it depends on that screen
        // having set it.
        txtClassName.setText(ClassesFragment.className);
        txtBirthDate.setText("Not yet provided");
    }

    public void setListeners(){
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentProfileActivity.this, SendMessageActivity.class);
                // These extras match what SendMessageActivity reads for the "Single" path:
                // "NavFrom" decides the mode and "studentID" is the single recipient.
                intent.putExtra("studentID", studentID);
                intent.putExtra("NavFrom", "Single");
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Only a GET is started in this activity, so the overload for replies that carry a request id
     * does nothing.
     */
    @Override
    public void onPostExecution(String response, int currentRequest) {}

    @Override
    public void onPostExecution(String response) {
        Loaders.cancelProgressDialog();
        if(isJSONString(response)) {
            JSONObject jObject;
            try {
                jObject = new JSONObject(response);
                JSONObject res = jObject.getJSONObject("Response");

                int code = res.getInt("Code");
                if (code == 1) {
                    // If "StudentProfile" parses but "GuardianList" is missing, studentProfile is
                    // set yet the views are still never bound, because the exception skips
                    // initControls.
                    JSONObject stJson = jObject.getJSONObject("StudentProfile");
                    studentProfile = new StudentProfile(stJson);

                    JSONArray arrayGuardian = jObject.getJSONArray("GuardianList");
                    for (int i = 0; i < arrayGuardian.length(); i++) {
                        Guardian guardian = new Guardian(arrayGuardian.getJSONObject(i));
                        listGuardians.add(guardian);
                    }

                    // Both the profile and the guardians are parsed before initControls reads
                    // them, and the views are bound before setListeners attaches handlers to them.
                    initControls();
                    setListeners();
                } else {
                    Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // Parse errors show the same toast as a failure code, and the screen stays
                // unbound.
                Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

}

/*
 * Shows a student's name, teacher and class taken from intent extras, with fixed placeholder text
 * for birth date and school hours, and a back button that closes the screen. onCreate stores the
 * three extras before initControls binds the views and writes them.
 */
package com.brasanor.linked.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class KidProfileActivity extends BaseActivity {

	TextView txtStudentName;
	TextView txtTeacherName;
	TextView txtClassName;
	TextView txtBirthDate;
	TextView txtSchoolHours;
	TextView btnBack;

	String stName, clName, tName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kidprofilescreen);

		// Read before initControls, which copies these fields into the views.
		stName = getIntent().getExtras().getString("StudentName");
		clName = getIntent().getExtras().getString("ClassName");
		tName = getIntent().getExtras().getString("TeacherName");

		initControls();
	}

	public void initControls()
	{
		txtStudentName = (TextView) findViewById(R.id.txtStudentName);
		txtTeacherName = (TextView) findViewById(R.id.txtTeacherName);
		txtClassName = (TextView) findViewById(R.id.txtClassName);
		txtBirthDate = (TextView) findViewById(R.id.txtBirthDate);
		txtSchoolHours = (TextView) findViewById(R.id.txtSchoolHours);
		btnBack = (TextView) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KidProfileActivity.this.finish();
			}
		});

		txtStudentName.setText(stName);
		txtTeacherName.setText(tName);
		txtClassName.setText(clName);
		// Birth date and school hours always get this placeholder rather than data.
		txtBirthDate.setText("Not yet provided.");
		txtSchoolHours.setText("Not yet provided.");
	}
}

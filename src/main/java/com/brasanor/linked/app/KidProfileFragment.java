/*
 * Fills the kid profile layout from the kidObject held by the hosting MainFragmentActivity: the
 * full name, plus teacher and class names from the first entry of listClasses. onCreateView
 * inflates the layout and calls initControls at once, so the host must already hold kidObject when
 * the view is created. Birth date and school hours always show a placeholder.
 */
package com.brasanor.linked.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasanor.linked.ObjectClasses.Kid;

public class KidProfileFragment extends Fragment {

	private View parentView;

	TextView txtStudentName;
	TextView txtTeacherName;
	TextView txtClassName;
	TextView txtBirthDate;
	TextView txtSchoolHours;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Get the view from kidprofile.xml
		parentView = inflater.inflate(R.layout.kidprofile, container, false);

		initControls();
		return parentView;
	}

	public void initControls()
	{
		txtStudentName = (TextView) parentView.findViewById(R.id.txtStudentName);
		txtTeacherName = (TextView) parentView.findViewById(R.id.txtTeacherName);
		txtClassName = (TextView) parentView.findViewById(R.id.txtClassName);
		txtBirthDate = (TextView) parentView.findViewById(R.id.txtBirthDate);
		txtSchoolHours = (TextView) parentView.findViewById(R.id.txtSchoolHours);

		// The cast requires the host activity to be a MainFragmentActivity.
		Kid kidObj = ((MainFragmentActivity) this.getActivity()).kidObject;

		// A null FirstName or LastName shows up as the text "null" through string concatenation.
		txtStudentName.setText(kidObj.FirstName+" "+kidObj.LastName);
		// With no classes, or with a null name, the teacher and class views keep the text from the
		// layout.
		if(kidObj.listClasses != null && kidObj.listClasses.size()>0)
		{
			if(kidObj.listClasses.get(0).TeacherName != null)
				txtTeacherName.setText(kidObj.listClasses.get(0).TeacherName);
		}
		if(kidObj.listClasses != null && kidObj.listClasses.size()>0)
		{
			if(kidObj.listClasses.get(0).ClassName != null)
				txtClassName.setText(kidObj.listClasses.get(0).ClassName);
		}
		txtBirthDate.setText("Not yet provided.");

		txtSchoolHours.setText("Not yet provided.");
	}

}

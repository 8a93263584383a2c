package com.brasanor.linked.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brasanor.linked.ObjectClasses.Student;
import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.adapters.ClassesAdapter;
import com.brasanor.linked.util.APIRequests;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.NetworkClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's classes and, on tap, fetches that class's students. onCreateView shows a
 * progress dialog, sets the activity's currentAPIRequest to GetClassList and runs the activity's
 * background task on the class-list URL. loadClasses parses the response and only then wires the
 * ListView and its click listener. A tap stores the class in static fields and repeats the same
 * pattern with GetStudentList, and loadStudent fills the static listStudent and opens
 * SelectRecipientSingleActivity.
 */
public class ClassesFragment extends Fragment {

	private View						parentView;
	ListView							lvClasses;
	/**
	 * These fields are static, so other classes can read the selected class without holding this
	 * fragment, and ChildFragment also writes className.
	 */
	public static int					classID;
	public static String				className;
	ArrayList<com.brasanor.linked.ObjectClasses.Class>	listClasses	= new ArrayList<com.brasanor.linked.ObjectClasses.Class>();
	public static ArrayList<Student>	listStudent	= new ArrayList<Student>();

	/**
	 * Classes Fragment for classes navigation
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.classesfargment, container, false);

		// currentAPIRequest is set just before the task is made, and the task keeps it as its own
		// request id.
		Loaders.showProgressDialog(getActivity(), "Please wait..");

		((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetClassList.toInt();
		// GetInBackground is an inner class of the activity, so it needs an activity instance to
		// be created, hence this syntax.
		MainFragmentActivity.GetInBackground service = ((MainFragmentActivity)getActivity()).new GetInBackground();
		String url = NetworkClass.BASE_URL + NetworkClass.GetClassList + "?UserId=" + UserProfile.UserId;

		service.execute(url);

		return parentView;
	}

	/**
	 * Intializes the UserInterface controls
	 */
	public void initControls() {
		lvClasses = (ListView) parentView.findViewById(R.id.lstClasses);
		// This is called from loadClasses after parsing. setListeners needs lvClasses set here, so
		// the two must run in this order.
		lvClasses.setAdapter(new ClassesAdapter(getActivity(), listClasses));
	}

	/**
	 * set the EventListeners to the controls
	 */
	public void setListeners() {
		lvClasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// classID and className are set before the request, so they already hold the
				// tapped class when the student list comes back.
				classID = listClasses.get(position).ClassId;
				className = listClasses.get(position).ClassName;

				Loaders.showProgressDialog(getActivity(), "Please wait..");
				((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetStudentList.toInt();
				MainFragmentActivity.GetInBackground service = ((MainFragmentActivity)getActivity()).new GetInBackground();

				
				String url = NetworkClass.BASE_URL + NetworkClass.GetStudentList + "?ClassId=" + listClasses.get(position).ClassId;
				
				service.execute(url);

			}
		});

	}

	/**
	 * Load the Student list which are loaded from Api on classes click
	 * 
	 * @param response
	 */
	public void loadStudent(String response) {
		// The dialog is cancelled first so that it closes even when parsing throws.
		Loaders.cancelProgressDialog();
		// Clearing first means a rejected or unparsable response leaves the list empty rather than
		// holding the previous class's students.
		listStudent.clear();
		try {
			JSONObject jObject = new JSONObject(response);
			JSONObject res = jObject.getJSONObject("Response");
			// Students are read only when the nested Response.Code is 1, and any other code shows
			// the server's Message. StudentList sits at the top level beside Response, not inside
			// it.
			if (res.getInt("Code") == 1) {

				JSONArray studentArray = jObject.getJSONArray("StudentList");
				for (int i = 0; i < studentArray.length(); i++) {
					listStudent.add(new Student(studentArray.getJSONObject(i)));
				}

				Intent intent = new Intent(getActivity(), SelectRecipientSingleActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), res.getString("Message"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Load the classes list which are loaded from Api
	 * 
	 * @param response
	 */
	public void loadClasses(String response) {

		Loaders.cancelProgressDialog();

		try {
			JSONObject jObject = new JSONObject(response);
			// No response code is checked here. A missing ClassList throws and ends in the error
			// toast with no controls wired, and parsed classes are appended to listClasses.
			JSONArray clsArray = jObject.getJSONArray("ClassList");
			for (int i = 0; i < clsArray.length(); i++) {
				listClasses.add(new com.brasanor.linked.ObjectClasses.Class(clsArray.getJSONObject(i)));
			}
			initControls();
			setListeners();
		} catch (JSONException e) {
			Toast.makeText(getActivity(), "Something went wrong. Please try again later!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}
}

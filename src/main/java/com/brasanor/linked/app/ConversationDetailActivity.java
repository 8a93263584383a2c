/*
 * Shows one conversation's messages for a student and event in a pull-to-refresh grid, and lets
 * the user load further pages, archive the conversation or open a reply screen. onCreate reads the
 * IDs from the intent and requests page 1. Each GET sets the currentRequest field before it is
 * sent, because the one-argument onPostExecution carries no request id and branches on that field.
 * The first successful load builds convObject and only then binds views and listeners. Pull down
 * appends a further page above the current messages, pull up reloads page 1, and the archive POST
 * reports through the two-argument onPostExecution.
 */
package com.brasanor.linked.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.brasanor.linked.ObjectClasses.Conversation;
import com.brasanor.linked.ObjectClasses.ConversationMessage;
import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.adapters.ConversationAdapter;
import com.brasanor.linked.util.APIRequests;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.NetworkClass;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationDetailActivity extends NetworkClass {


	/**
	 * The inner GridView of mPullRefreshGridView; both are assigned only in initControls.
	 */
	GridView conversationGrid;
	ImageView btnArchive;
	ImageView btnReply;
	TextView btnBack;
	ArrayList<Integer> list = new ArrayList<Integer>();

	TextView txtEventName;
	TextView txtName;

	/**
	 * Read from intent extras and used in query strings and the archive body; teacherID goes into
	 * queries only for a non-Teacher user.
	 */
	public int studentID, eventID, teacherID;

	/**
	 * Stays null until the first GetMessages response has Code 1; initControls, the reply listener
	 * and the page handlers all read it.
	 */
	public Conversation convObject;

	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Starts at 1; pull down raises it before the request is sent and keeps it raised whatever the
	 * response, and pull up resets it to 1.
	 */
	int conversationPageNumber;
	/**
	 * Tells onPostExecution(String) which GET a response belongs to; the GET that last set it
	 * wins.
	 */
	int currentRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversationdetail);


		// Bundle.getInt gives 0 for a missing key.
		studentID = getIntent().getExtras().getInt("studentID");
		eventID = getIntent().getExtras().getInt("eventID");
		teacherID = getIntent().getExtras().getInt("teacherID");

		conversationPageNumber = 1;
		// Tagging the first load as GetMessages makes the callback build convObject and wire the
		// screen.
		currentRequest = APIRequests.GetMessages.toInt();
		Loaders.showProgressDialog(ConversationDetailActivity.this, "Please wait..");
		GetInBackground service = new GetInBackground();
		String str = "";
		// Any UserType other than "Teacher" takes the guardian branch. Example: a teacher with
		// UserId 7, studentID 3 and eventID 5 gets
		// ?TeacherId=7&GuardianId=0&StudentId=3&EventId=5&PageNo=1.
		if(UserProfile.UserType.equals("Teacher"))
		{
			str = BASE_URL+GetMessages+"?TeacherId="+UserProfile.UserId+"&GuardianId=0&StudentId="+studentID+"&EventId="+eventID+"&PageNo="+conversationPageNumber;
		}
		else
		{
			str = BASE_URL+GetMessages+"?TeacherId="+teacherID+"&GuardianId="+UserProfile.UserId+"&StudentId="+studentID+"&EventId="+eventID+"&PageNo="+conversationPageNumber;
		}
		service.execute(str);
	}

	/**
	 * Requires convObject to be set; it is called from the GetMessages success branch.
	 */
	public void initControls()
	{
		btnArchive = (ImageView) findViewById(R.id.btnArchive);
		btnReply = (ImageView) findViewById(R.id.btnReply);
		btnBack = (TextView) findViewById(R.id.btnBack);
		txtEventName = (TextView) findViewById(R.id.txtEventName);
		txtName = (TextView) findViewById(R.id.txtName);

		txtEventName.setText(convObject.EventTitle);
		txtName.setText(convObject.StudentName);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.grdConversation);
		conversationGrid = mPullRefreshGridView.getRefreshableView();

		for (int i = 0; i < 10; i++) {
			list.add(i);
		}
		conversationGrid.setAdapter(new ConversationAdapter(getApplicationContext(), convObject.listConversation));
		// Selects the last position so the grid opens at the end of the reversed list.
		conversationGrid.setSelection(convObject.listConversation.size()-1);
	}

	/**
	 * Requires initControls to have run, since it attaches listeners to the views that method
	 * assigns.
	 */
	public void setListeners()
	{
		btnArchive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try
				{
					UpdateInBackground asynkCall = new UpdateInBackground();
					// Tags the POST with DeleteMessages, the id the two-argument onPostExecution
					// checks for.
					asynkCall.SetParams(BASE_URL+DeleteMessages, METHOD_POST, APIRequests.DeleteMessages.toInt());

					JSONObject obj = new JSONObject();
					JSONArray msgsArr = new JSONArray();

					if(UserProfile.UserType.equals("Teacher"))
					{
						obj.put("TeacherId", UserProfile.UserId);
						obj.put("GuardianId", 0);
					}
					else
					{
						obj.put("TeacherId", teacherID);
						obj.put("GuardianId", UserProfile.UserId);
					}
					obj.put("StudentId", studentID);
					obj.put("EventId", eventID);

					// The body is a one-element array:
					// {"DataArray":[{"TeacherId":…,"GuardianId":…,"StudentId":…,"EventId":…}]}.
					msgsArr.put(obj);


					JSONObject jsonObject = new JSONObject();
					jsonObject.put("DataArray", msgsArr);
					// Shown only after the body is built, so a JSONException from put leaves no
					// dialog open.
					Loaders.showProgressDialog(ConversationDetailActivity.this, "Please wait..");
					asynkCall.execute(jsonObject);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}	
			}
		});


		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ConversationDetailActivity.this, ReplyActivity.class);
				intent.putExtra("EventName", convObject.EventTitle);
				// StudentId and EventId come from the loaded convObject, while TeacherID comes
				// from the intent extras.
				intent.putExtra("StudentID", convObject.StudentId);
				intent.putExtra("EventID", convObject.EventId);
				intent.putExtra("TeacherID", teacherID);
				// Request code 1 is the value onActivityResult checks.
				startActivityForResult(intent, 1);

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ConversationDetailActivity.this.finish();
			}
		});


		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Moves to the next page before the request; the GetMessagesFurtherPage tag makes
				// the callback add this page above the current list.
				conversationPageNumber++;
				currentRequest = APIRequests.GetMessagesFurtherPage.toInt();
				Loaders.showProgressDialog(ConversationDetailActivity.this, "Please wait..");
				GetInBackground service = new GetInBackground();
				String str = "";
				if(UserProfile.UserType.equals("Teacher"))
				{
					str = BASE_URL+GetMessages+"?TeacherId="+UserProfile.UserId+"&GuardianId=0&StudentId="+studentID+"&EventId="+eventID+"&PageNo="+conversationPageNumber;
				}
				else
				{
					str = BASE_URL+GetMessages+"?TeacherId="+teacherID+"&GuardianId="+UserProfile.UserId+"&StudentId="+studentID+"&EventId="+eventID+"&PageNo="+conversationPageNumber;
				}
				service.execute(str);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Going back to page 1 means the next pull down asks for page 2 again.
				conversationPageNumber = 1;
				currentRequest = APIRequests.GetMessagesFirstPage.toInt();
				Loaders.showProgressDialog(ConversationDetailActivity.this, "Please wait..");
				GetInBackground service = new GetInBackground();
				String str = "";
				if(UserProfile.UserType.equals("Teacher"))
				{
					str = BASE_URL+GetMessages+"?TeacherId="+UserProfile.UserId+"&GuardianId=0&StudentId="+studentID+"&EventId="+eventID+"&PageNo="+conversationPageNumber;
				}
				else
				{
					str = BASE_URL+GetMessages+"?TeacherId="+teacherID+"&GuardianId="+UserProfile.UserId+"&StudentId="+studentID+"&EventId="+eventID+"&PageNo="+conversationPageNumber;
				}
				service.execute(str);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only a sent reply closes this screen; a cancelled one leaves it open.
		if (requestCode == 1 && resultCode == RESULT_OK) 
		{
			ConversationDetailActivity.this.finish();
		}
	}

	/**
	 * Handles only the DeleteMessages result; for any other id it just dismisses the dialog.
	 */
	@Override
	public void onPostExecution(String response, int currentRequest) {
		// Dismiss progress dialog
		Loaders.cancelProgressDialog();
		
		//Handle Archive conversation event.
		if(currentRequest == APIRequests.DeleteMessages.toInt())
		{
			if(isJSONString(response))
			{
				try
				{
					// Expects {"Response":{"Code":…,"Message":…}}; Code 1 means success and any
					// other code shows Message.
					JSONObject jObject = new JSONObject(response);
					JSONObject res = jObject.getJSONObject("Response");

					int code = res.getInt("Code");
					if (code == 1)
					{
						Toast toast = Toast.makeText(getApplicationContext(), "Archived successfully", Toast.LENGTH_SHORT);
						toast.show();
						// A successful archive closes the screen.
						finish();
					}
					else
					{
						String message = res.getString("Message");
						Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				catch(JSONException ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				Toast toast = Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Receives the GET results and dispatches on the currentRequest field, not on a passed id.
	 */
	@Override
	public void onPostExecution(String response) {

		// Dismiss progress dialog
		Loaders.cancelProgressDialog();

		// A response that is not JSON shows a toast and ends any pull indicator.
		if(isJSONString(response))
		{
			if(currentRequest == APIRequests.GetMessages.toInt())
			{
				try
				{
					JSONObject jObject = new JSONObject(response);
					JSONObject res = jObject.getJSONObject("Response");

					int code = res.getInt("Code");
					if(code == 1)
					{
						convObject = new Conversation(jObject.getJSONObject("Conversation"));
						// Reverses the order the server sent, so the last server item is shown
						// first.
						Collections.reverse(convObject.listConversation);

						// If this first load fails, these calls never run and the screen has no
						// bound controls.
						initControls();
						setListeners();
					}
					else
					{
						String message = res.getString("Message");
						Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
						toast.show();	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else if(currentRequest == APIRequests.GetMessagesFirstPage.toInt())
			{
				// Ends the pull indicator before parsing, so it stops even when parsing throws.
				mPullRefreshGridView.onRefreshComplete();
				try
				{
					JSONObject jObject = new JSONObject(response);
					JSONObject res = jObject.getJSONObject("Response");

					int code = res.getInt("Code");
					if(code == 1)
					{
						JSONObject msgObject = jObject.getJSONObject("Conversation");
						JSONArray convArray = msgObject.getJSONArray("AllMessages");
						// Cleared and refilled in place, so convObject keeps the same list object.
						convObject.listConversation.clear();
						for(int i = 0; i < convArray.length(); i++)
						{
							convObject.listConversation.add(new ConversationMessage(convArray.getJSONObject(i)));
						}
						Collections.reverse(convObject.listConversation);

						conversationGrid.setAdapter(new ConversationAdapter(getApplicationContext(), convObject.listConversation));
						conversationGrid.setSelection(convObject.listConversation.size()-1);
					}
					else
					{
						String message = res.getString("Message");
						Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
						toast.show();	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else if(currentRequest == APIRequests.GetMessagesFurtherPage.toInt())
			{
				mPullRefreshGridView.onRefreshComplete();
				try
				{
					JSONObject jObject = new JSONObject(response);
					JSONObject res = jObject.getJSONObject("Response");

					int code = res.getInt("Code");
					if(code == 1)
					{
						JSONObject msgObject = jObject.getJSONObject("Conversation");
						JSONArray convArray = msgObject.getJSONArray("AllMessages");
						// localListConversation is a scratch list kept between calls, so it must
						// be cleared first.
						localListConversation.clear();
						for(int i = 0; i < convArray.length(); i++)
						{
							localListConversation.add(new ConversationMessage(convArray.getJSONObject(i)));
						}

						Collections.reverse(localListConversation);

						// Puts the new page in front of the existing messages. Example: current
						// [m3,m4], page arrives [m2,m1], reversed to [m1,m2], merged to
						// [m1,m2,m3,m4], then copied back into convObject.
						localListConversation.addAll(convObject.listConversation);

						convObject.listConversation.clear();
						convObject.listConversation.addAll(localListConversation);

						// Unlike the first-page branch, no selection is set after the adapter is
						// replaced.
						conversationGrid.setAdapter(new ConversationAdapter(getApplicationContext(), convObject.listConversation));
					}
					else
					{
						String message = res.getString("Message");
						Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
						toast.show();	
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		else
		{
			// The null check covers a failed first load, which arrives before initControls assigns
			// the view.
			if (mPullRefreshGridView != null)
				mPullRefreshGridView.onRefreshComplete();
			Toast toast = Toast.makeText(getApplicationContext(), "Somethinng went wrong!", Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Scratch buffer used only by the further-page merge.
	 */
	public ArrayList<ConversationMessage> localListConversation = new ArrayList<ConversationMessage>();


}

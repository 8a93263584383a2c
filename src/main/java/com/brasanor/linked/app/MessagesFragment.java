/*
 * Shows the signed-in user's inbox in a pull-to-refresh grid and lets the user search, page
 * through it, open a conversation or archive checked messages. Every request goes through the
 * hosting MainFragmentActivity. Each handler sets the activity's shared currentAPIRequest code,
 * builds a new GetInBackground or UpdateInBackground task and runs it. The URL puts
 * UserProfile.UserId in TeacherId or GuardianId, depending on whether UserType is "Teacher". The
 * load methods that take a response parse the JSON text, refill or extend the static msgsList and
 * refresh the grid's adapter, so they need loadControls to have built the grid first.
 */
package com.brasanor.linked.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.brasanor.linked.ObjectClasses.Message;
import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.adapters.MessagesAdapter;
import com.brasanor.linked.util.APIRequests;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.NetworkClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends Fragment {

	/**
	 * Static, so one list is shared by every instance of this fragment and outlives any one of
	 * them. The click handler and archiveMessages read it by position.
	 */
	public static ArrayList<Message> msgsList = new ArrayList<Message>();
	private View parentView;
	GridView messagesGrid;
	private PullToRefreshGridView mPullRefreshGridView;
	EditText txtSearch;
	/**
	 * Last inbox page requested. Each fresh load or search resets it to 1, a pull up raises it,
	 * and a further page that fails to parse lowers it again.
	 */
	int messagePageNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout. The grid and listeners are wired by loadControls, so those
		// fields stay null until that runs.
		parentView = inflater.inflate(R.layout.messagesfregment, container,
				false);

		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads page 1 of the inbox with an
		// empty search term, whatever is typed in txtSearch.
		messagePageNumber = 1;
		Loaders.showProgressDialog(getActivity(), "Please wait..");
		((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetMyInbox
				.toInt();
		MainFragmentActivity.GetInBackground service = ((MainFragmentActivity) getActivity()).new GetInBackground();
		String str = "";

		// The role decides which id slot gets the user's id, and the other is sent as 0. For a
		// teacher with UserId 12 the query reads ?TeacherId=12&GuardianId=0&PageNo=1&Search=.
		if (UserProfile.UserType.equals("Teacher")) {
			str = NetworkClass.BASE_URL + NetworkClass.GetMyInbox
					+ "?TeacherId=" + UserProfile.UserId
					+ "&GuardianId=0&PageNo=" + messagePageNumber + "&Search=";
		} else {
			str = NetworkClass.BASE_URL + NetworkClass.GetMyInbox
					+ "?TeacherId=0&GuardianId=" + UserProfile.UserId
					+ "&PageNo=" + messagePageNumber + "&Search=";
		}

		service.execute(str);
	}

	/**
	 * Sends the same request as onResume but shows no progress dialog.
	 */
	public void loadMessages() {
		messagePageNumber = 1;
		((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetMyInbox.toInt();
		MainFragmentActivity.GetInBackground service = ((MainFragmentActivity) getActivity()).new GetInBackground();
		String str;
		if (UserProfile.UserType.equals("Teacher")) {
			str = NetworkClass.BASE_URL + NetworkClass.GetMyInbox
					+ "?TeacherId=" + UserProfile.UserId
					+ "&GuardianId=0&PageNo=" + messagePageNumber + "&Search=";
		} else {
			str = NetworkClass.BASE_URL + NetworkClass.GetMyInbox
					+ "?TeacherId=0&GuardianId=" + UserProfile.UserId
					+ "&PageNo=" + messagePageNumber + "&Search=";
		}
		service.execute(str);
	}

	public void archiveMessages() {

		// The task is configured before the selection is checked. When nothing is selected it is
		// never executed.
		MainFragmentActivity.UpdateInBackground asynkCall = ((MainFragmentActivity) getActivity()).new UpdateInBackground();
		asynkCall.SetParams(NetworkClass.BASE_URL
				+ NetworkClass.DeleteMessages, NetworkClass.METHOD_POST,
				APIRequests.DeleteMessages.toInt());

		// Builds one object per checked message. A teacher sends their own TeacherId with
		// GuardianId 0, while a guardian sends their own GuardianId and the message's TeacherId.
		// Both send the message's StudentId and EventId.
		JSONArray msgsArr = new JSONArray();
		for (int i = 0; i < msgsList.size(); i++) {
			try {
				if (msgsList.get(i).isChecked) {
					JSONObject obj = new JSONObject();
					if (UserProfile.UserType.equals("Teacher")) {
						obj.put("TeacherId", UserProfile.UserId);
						obj.put("GuardianId", 0);
					} else {
						obj.put("GuardianId", UserProfile.UserId);
						obj.put("TeacherId", msgsList.get(i).TeacherId);
					}

					obj.put("StudentId", msgsList.get(i).StudentId);
					obj.put("EventId", msgsList.get(i).EventId);

					// The object is added only after all its fields are set, so a failed put drops
					// just that message.
					msgsArr.put(obj);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			// The body is {"DataArray": [...]}, so two checked messages give two objects. The
			// progress dialog opens only when a request actually goes out, so the empty case
			// leaves none open.
			if (msgsArr.length() > 0) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("DataArray", msgsArr);
				Loaders.showProgressDialog(getActivity(), "Please wait..");
				asynkCall.execute(jsonObject);
			} else {
				Toast.makeText(getActivity(), "Please select from list!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must run before setListeners and before any method that touches messagesGrid, because these
	 * fields are null until here.
	 */
	public void initControls() {
		txtSearch = (EditText) parentView.findViewById(R.id.txtSearch);
		mPullRefreshGridView = (PullToRefreshGridView) parentView.findViewById(R.id.grdMessages);
		messagesGrid = mPullRefreshGridView.getRefreshableView();

		messagesGrid.setAdapter(new MessagesAdapter(getActivity(), msgsList));
	}

	public void setListeners() {

		// A click opens the conversation for the tapped message, keyed by the student, event and
		// teacher ids at that position in msgsList.
		messagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(getActivity(),ConversationDetailActivity.class);
				intent.putExtra("studentID", msgsList.get(position).StudentId);
				intent.putExtra("eventID", msgsList.get(position).EventId);
				intent.putExtra("teacherID", msgsList.get(position).TeacherId);
				startActivity(intent);
			}
		});

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull down reloads page 1 with the current search text, trimmed and URL-encoded,
				// so an active search is kept.
				String searchText = txtSearch.getText().toString().trim();
				messagePageNumber = 1;
				Loaders.showProgressDialog(getActivity(), "Please wait..");
				((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetMyInboxFirstPage.toInt();
				MainFragmentActivity.GetInBackground service = ((MainFragmentActivity) getActivity()).new GetInBackground();
				String str = "";

				if (UserProfile.UserType.equals("Teacher")) {
					str = NetworkClass.BASE_URL + NetworkClass.GetMyInbox
							+ "?TeacherId=" + UserProfile.UserId + "&GuardianId=0&PageNo="
							+ messagePageNumber + "&Search=" + Uri.encode(searchText);
				} else {
					str = NetworkClass.BASE_URL + NetworkClass.GetMyInbox
							+ "?TeacherId=0&GuardianId=" + UserProfile.UserId
							+ "&PageNo=" + messagePageNumber + "&Search=" + Uri.encode(searchText);
				}

				service.execute(str);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				String searchText = txtSearch.getText().toString().trim();
				// The page is raised before the URL is built, so from page 1 this requests
				// PageNo=2. loadMessagesFurtherPages lowers it again if the response cannot be
				// parsed.
				messagePageNumber = messagePageNumber + 1;
				Loaders.showProgressDialog(getActivity(), "Please wait..");
				((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetMyInboxFurtherPage.toInt();
				MainFragmentActivity.GetInBackground service = ((MainFragmentActivity) getActivity()).new GetInBackground();
				String str = "";

				if (UserProfile.UserType.equals("Teacher")) {
					str = NetworkClass.BASE_URL + NetworkClass.GetMyInbox
							+ "?TeacherId=" + UserProfile.UserId + "&GuardianId=0&PageNo="
							+ (messagePageNumber) + "&Search=" + Uri.encode(searchText);
				} else {
					str = NetworkClass.BASE_URL + NetworkClass.GetMyInbox
							+ "?TeacherId=0&GuardianId=" + UserProfile.UserId
							+ "&PageNo="
							+ (messagePageNumber) + "&Search=" + Uri.encode(searchText);
				}
				service.execute(str);

			}
		});

		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fires on every change to the text, so each keystroke sends its own page-1
				// request tagged loadSearchedMessages.
				String searchText = txtSearch.getText().toString().trim();
				messagePageNumber = 1;
				Loaders.showProgressDialog(getActivity(), "Please wait..");
				((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.loadSearchedMessages.toInt();
				MainFragmentActivity.GetInBackground service = ((MainFragmentActivity) getActivity()).new GetInBackground();
				String str;
				if (UserProfile.UserType.equals("Teacher")) {
					str = NetworkClass.BASE_URL + NetworkClass.GetMyInbox
							+ "?TeacherId=" + UserProfile.UserId
							+ "&GuardianId=0&PageNo=" + messagePageNumber
							+ "&Search=" + Uri.encode(searchText);
				} else {
					str = NetworkClass.BASE_URL + NetworkClass.GetMyInbox
							+ "?TeacherId=0&GuardianId=" + UserProfile.UserId
							+ "&PageNo=" + messagePageNumber
							+ "&Search=" + Uri.encode(searchText);
				}
				service.execute(str);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Replaces the list with the search result. The dialog is closed before parsing, so on invalid
	 * JSON it still closes and the list stays as it was.
	 */
	public void loadSearchedMessages(String response) {
		Loaders.cancelProgressDialog();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			JSONArray msgsArray = jsonObject.getJSONArray("MyInbox");

			msgsList.clear();
			for (int i = 0; i < msgsArray.length(); i++) {

				msgsList.add(new Message(msgsArray.getJSONObject(i)));
			}
			((MessagesAdapter) messagesGrid.getAdapter()).notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the list after a pull down. The refresh indicator and the dialog close before
	 * parsing, so they close even when the response is not valid JSON.
	 */
	public void loadMessagesFirstPage(String response) {
		Loaders.cancelProgressDialog();
		mPullRefreshGridView.onRefreshComplete();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			JSONArray msgsArray = jsonObject.getJSONArray("MyInbox");

			msgsList.clear();
			for (int i = 0; i < msgsArray.length(); i++) {
				msgsList.add(new Message(msgsArray.getJSONObject(i)));
			}
			((MessagesAdapter) messagesGrid.getAdapter()).notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends instead of clearing, so pages build up in msgsList in the order they arrive.
	 */
	public void loadMessagesFurtherPages(String response) {
		Loaders.cancelProgressDialog();
		mPullRefreshGridView.onRefreshComplete();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			JSONArray msgsArray = jsonObject.getJSONArray("MyInbox");

			for (int i = 0; i < msgsArray.length(); i++) {
				msgsList.add(new Message(msgsArray.getJSONObject(i)));
			}
			((MessagesAdapter) messagesGrid.getAdapter()).notifyDataSetChanged();
		} catch (JSONException e) {
			// Steps back so the next pull up asks for the same page: a failed page 3 leaves the
			// counter at 2, and the next pull requests 3 again.
			messagePageNumber--;
			e.printStackTrace();
		}
	}

	/**
	 * Fills the list without notifying an adapter, then chains a second request: the class list
	 * for a teacher, the guardian's kids otherwise. If parsing fails, nothing is chained, and the
	 * grid is built over the list as it stands.
	 */
	public void loadMessages(String response) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			JSONArray msgsArray = jsonObject.getJSONArray("MyInbox");

			msgsList.clear();
			for (int i = 0; i < msgsArray.length(); i++) {
				msgsList.add(new Message(msgsArray.getJSONObject(i)));
			}
			if (UserProfile.UserType.equals("Teacher")) {

				((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetClassListFirstly.toInt();
				MainFragmentActivity.GetInBackground service = ((MainFragmentActivity) getActivity()).new GetInBackground();

				String str = NetworkClass.BASE_URL + NetworkClass.GetClassList
						+ "?UserId=" + UserProfile.UserId;

				service.execute(str);

			} else {
				((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetGuardianKidsFirstly.toInt();
				MainFragmentActivity.GetInBackground service = ((MainFragmentActivity) getActivity()).new GetInBackground();

				String str = NetworkClass.BASE_URL + NetworkClass.GetGuardianKids
						+ "?GuardianId=" + UserProfile.UserId;

				service.execute(str);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadControls();
		}

	}

	/**
	 * Closes the dialog left open by onResume, then wires the grid. The order matters because
	 * setListeners reads the views that initControls looks up.
	 */
	public void loadControls() {
		Loaders.cancelProgressDialog();
		initControls();
		setListeners();
	}
}

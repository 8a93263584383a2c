/*
 * Shows the user's notifications in a pull-to-refresh grid and opens a conversation when one is
 * tapped. Creating the view sends the first-page request through the hosting MainFragmentActivity.
 * It sets the activity's shared currentAPIRequest code and runs a new GetInBackground task, with
 * UserProfile.UserId in TeacherId or GuardianId by role. loadNotification parses that first list
 * and only then builds the grid and listeners. loadNotificationFirstPage and
 * loadNotificationFurtherPage replace or extend listNotifications and refresh the adapter, so they
 * need the grid already built.
 */
package com.brasanor.linked.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.brasanor.linked.ObjectClasses.Notification;
import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.adapters.NotificationAdapter;
import com.brasanor.linked.util.APIRequests;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.NetworkClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

	private View parentView;
	GridView notificationGrid;
	ArrayList<Integer> list = new ArrayList<Integer>();
	/**
	 * Backs the adapter. It is replaced by loadNotification and loadNotificationFirstPage and
	 * appended to by loadNotificationFurtherPage.
	 */
	public ArrayList<Notification> listNotifications = new ArrayList<Notification>();
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Last page requested. It starts at 1, a pull up raises it, and a further page that fails to
	 * parse lowers it.
	 */
	int notificationPageNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.notificationfragment, container,
				false);

		// parentView is assigned before the request because initControls, run when the response is
		// handled, looks the grid up inside it. A new request goes out each time the view is
		// created.
		notificationPageNumber = 1;
		Loaders.showProgressDialog(getActivity(), "Please wait..");
		((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetMyNotifications.toInt();
		MainFragmentActivity.GetInBackground service = ((MainFragmentActivity) getActivity()).new GetInBackground();
		String str = "";

		if (UserProfile.UserType.equals("Teacher")) {
			str = NetworkClass.BASE_URL + NetworkClass.GetMyNotifications
					+ "?TeacherId=" + UserProfile.UserId + "&GuardianId=0&PageNo=" + notificationPageNumber;
		} else {
			str = NetworkClass.BASE_URL + NetworkClass.GetMyNotifications
					+ "?TeacherId=0&GuardianId=" + UserProfile.UserId + "&PageNo=" + notificationPageNumber;
		}

		service.execute(str);

		return parentView;
	}

	/**
	 * Replaces the list, then builds the grid and its listeners. If parsing fails, the grid is
	 * still built over the list as it stands, so a pull can try again.
	 */
	public void loadNotification(String response) {
		Loaders.cancelProgressDialog();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			JSONArray notiArray = jsonObject.getJSONArray("Notifications");
			listNotifications.clear();
			for (int i = 0; i < notiArray.length(); i++) {
				listNotifications
						.add(new Notification(notiArray.getJSONObject(i)));
			}

			initControls();
			setListeners();
		} catch (JSONException e) {
			e.printStackTrace();
			initControls();
			setListeners();
		}

	}

	/**
	 * Uses mPullRefreshGridView and notificationGrid, so loadNotification must have built them
	 * first. On a parse failure the list and grid are left as they were.
	 */
	public void loadNotificationFirstPage(String response) {
		mPullRefreshGridView.onRefreshComplete();
		Loaders.cancelProgressDialog();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			JSONArray notiArray = jsonObject.getJSONArray("Notifications");
			listNotifications.clear();
			for (int i = 0; i < notiArray.length(); i++) {
				listNotifications.add(new Notification(notiArray.getJSONObject(i)));
			}
			((NotificationAdapter) notificationGrid.getAdapter()).notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void loadNotificationFurtherPage(String response) {
		mPullRefreshGridView.onRefreshComplete();
		Loaders.cancelProgressDialog();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			JSONArray notiArray = jsonObject.getJSONArray("Notifications");
			for (int i = 0; i < notiArray.length(); i++) {
				listNotifications.add(new Notification(notiArray.getJSONObject(i)));
			}
			((NotificationAdapter) notificationGrid.getAdapter()).notifyDataSetChanged();
		} catch (JSONException e) {
			// Steps the page back so the next pull up retries it: a failed page 2 returns the
			// counter to 1, and the next pull asks for 2 again.
			notificationPageNumber--;
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the grid and gives it a new adapter over listNotifications, replacing any adapter
	 * from an earlier call.
	 */
	public void initControls() {
		mPullRefreshGridView = (PullToRefreshGridView) parentView.findViewById(R.id.grdNotifications);
		notificationGrid = mPullRefreshGridView.getRefreshableView();

		for (int i = 0; i < 10; i++)
			list.add(i);

		notificationGrid.setAdapter(new NotificationAdapter(getActivity(),
				listNotifications));
	}

	public void setListeners() {
		notificationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// Items whose InAppStatus is "No" or "Expired" show an alert instead of opening
				// the conversation. Any other status opens it with the item's student, event and
				// teacher ids.
				if (listNotifications.get(position).InAppStatus.equals("No")
						|| listNotifications.get(position).InAppStatus.equals("Expired")) {
					Loaders.showAlertDialog(getActivity(),
							getString(R.string.kids_alert_title),
							getString(R.string.kids_alert_text));
				} else {
					Intent intent = new Intent(getActivity(),ConversationDetailActivity.class);
					intent.putExtra("studentID",listNotifications.get(position).StudentId);
					intent.putExtra("eventID", listNotifications.get(position).EventId);
					intent.putExtra("teacherID",listNotifications.get(position).TeacherId);
					startActivity(intent);
				}
			}
		});

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull down restarts at page 1 with the GetMyNotificationsFirstPage code. Unlike
				// the inbox, the notification query carries no search term.
				notificationPageNumber = 1;
				Loaders.showProgressDialog(getActivity(), "Please wait..");
				((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetMyNotificationsFirstPage.toInt();
				MainFragmentActivity.GetInBackground service = ((MainFragmentActivity) getActivity()).new GetInBackground();
				String str = "";

				if (UserProfile.UserType.equals("Teacher")) {
					str = NetworkClass.BASE_URL + NetworkClass.GetMyNotifications
							+ "?TeacherId=" + UserProfile.UserId + "&GuardianId=0&PageNo=" + notificationPageNumber;
				} else {
					str = NetworkClass.BASE_URL + NetworkClass.GetMyNotifications
							+ "?TeacherId=0&GuardianId=" + UserProfile.UserId + "&PageNo=" + notificationPageNumber;
				}

				service.execute(str);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

				// Raised before the URL is built, so from page 1 this requests PageNo=2 with the
				// GetMyNotificationsFurtherPages code.
				notificationPageNumber = notificationPageNumber + 1;
				Loaders.showProgressDialog(getActivity(), "Please wait..");
				((MainFragmentActivity) getActivity()).currentAPIRequest = APIRequests.GetMyNotificationsFurtherPages.toInt();
				MainFragmentActivity.GetInBackground service = ((MainFragmentActivity) getActivity()).new GetInBackground();
				String str = "";

				if (UserProfile.UserType.equals("Teacher")) {
					str = NetworkClass.BASE_URL + NetworkClass.GetMyNotifications
							+ "?TeacherId=" + UserProfile.UserId + "&GuardianId=0&PageNo=" + notificationPageNumber;
				} else {
					str = NetworkClass.BASE_URL + NetworkClass.GetMyNotifications
							+ "?TeacherId=0&GuardianId=" + UserProfile.UserId + "&PageNo=" + notificationPageNumber;
				}

				service.execute(str);

			}

		});

	}
}

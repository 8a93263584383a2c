/*
 * Hosts the app's main screen: a ResideMenu on the left swaps one fragment at a time into
 * R.id.main_fragment, and two inner AsyncTask classes make the server calls those fragments need.
 * A caller sets currentAPIRequest before creating a GetInBackground. The task copies that value as
 * its request code and, after the GET, routes the JSON body to the matching fragment, found by the
 * tag it got in changeFragment. UpdateInBackground does the same for POST and PUT calls. Some GET
 * results fill activity state instead (classStudents, classObj, kidObject, the static
 * listStudent), and onClick reads classObj and kidObject to pick a screen. onActivityResult feeds
 * a finished in-app purchase into the same GET path.
 */
package com.brasanor.linked.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidnative.utils.NetworkUtil;
import com.androidnative.utils.WebBinder;
import com.brasanor.linked.ObjectClasses.Kid;
import com.brasanor.linked.ObjectClasses.Student;
import com.brasanor.linked.ObjectClasses.StudentSmallInfo;
import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.pushstuff.NotificationService;
import com.brasanor.linked.util.APIRequests;
import com.brasanor.linked.util.Loaders;
import com.brasanor.linked.util.MyPrefs;
import com.brasanor.linked.util.NetworkClass;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener so one onClick handles all four menu items.
 */
public class MainFragmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built in setUpMenu; changeFragment and onClick both use it, so setUpMenu must run before
     * either.
     */
    ResideMenu resideMenu;
    /**
     * Students of the single class found by the GetClassListFirstly then GetStudentListFirstly
     * chain; cleared and refilled whenever that chain finds a "StudentList" array.
     */
    public ArrayList<Student> classStudents = new ArrayList<Student>();

    /**
     * Filled by the GetAllStudentList response right before SelectRecipientActivity is started; it
     * is cleared at the start of each such response.
     */
    public static ArrayList<StudentSmallInfo> listStudent = new ArrayList<StudentSmallInfo>();

    /**
     * Sends a JSON body by POST or PUT on a worker thread; the caller sets url, method and request
     * code through SetParams before execute(). After a non-empty reply only the DeleteMessages
     * code has a follow-up, which makes the Messages fragment reload.
     */
    public class UpdateInBackground extends AsyncTask<JSONObject, Void, String> {

        ProgressDialog mProgress;
        String url = "";
        int method = -1;
        boolean isTimeOutException = false;
        boolean isNetworkError = false;
        boolean shouldShowDialog = true;
        /**
         * Compared with APIRequests codes in onPostExecute; stays -1 if SetParams is never called.
         */
        int RequestCode = -1;

        /**
         * Shorter overload; it always resets shouldShowDialog to true.
         */
        public void SetParams(String url, int mthd, int requestCode) {
            this.url = url;
            method = mthd;
            shouldShowDialog = true;
            this.RequestCode = requestCode;
        }

        public void SetParams(String url, int mthd, boolean shouldShowDialog, int requestCode) {
            this.url = url;
            method = mthd;
            this.shouldShowDialog = shouldShowDialog;
            this.RequestCode = requestCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isTimeOutException = false;
        }

        @Override
        protected String doInBackground(JSONObject... jObject) {

            String s = null;

            // Only METHOD_POST selects doPost; any other value, including the default -1, falls
            // through to doPut. Only the first JSONObject argument is sent.
            try {
                if (method == NetworkClass.METHOD_POST)
                    s = WebBinder.doPost(jObject[0], url);
                else
                    s = WebBinder.doPut(jObject[0], url);
            } catch (TimeoutException e) {
                // A timeout is flagged apart from other I/O failures so onPostExecute can show a
                // different toast; s stays null in every caught case.
                isTimeOutException = true;
            } catch (ClientProtocolException e) {
                isNetworkError = true;
                e.printStackTrace();
            } catch (IOException e) {
                isNetworkError = true;
                e.printStackTrace();
            }

            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Each failure flag shows its own toast, is reset and dismisses the Loaders dialog;
            // the null result then skips the success branch below.
            if (isTimeOutException == true) {
                Toast.makeText(getApplicationContext(), "Connection Timeout, Try again", Toast.LENGTH_SHORT).show();
                isTimeOutException = false;
                Loaders.cancelProgressDialog();
                Loaders.cancelProgressDialog();
            }
            if (isNetworkError == true) {
                Toast.makeText(getApplicationContext(), "No Internet Connection, Try again", Toast.LENGTH_SHORT).show();
                isNetworkError = false;
                Loaders.cancelProgressDialog();
                Loaders.cancelProgressDialog();
            }

            // An empty reply is handled like a failure: nothing is reloaded.
            if (result != null && !result.equals("")) {
                if (RequestCode == APIRequests.DeleteMessages.toInt()) {
                    // Looked up by the exact tag given to changeFragment; if another screen is
                    // showing the lookup returns null and the result is dropped.
                    MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                    if (controlsFragment != null)
                        controlsFragment.loadMessages();
                }
            }
        }
    }

    /**
     * GET worker behind every menu-driven fetch; its onPostExecute dispatches on the request code
     * captured when the task object was built.
     */
    public class GetInBackground extends AsyncTask<String, Void, String> {

        ProgressDialog mProgress;
        boolean isTimeOutException = false;
        /**
         * Keeps the raw body; the GetAllStudentList branch parses this field rather than the
         * result argument, which holds the same text after a successful call.
         */
        String response = "";
        boolean isNetworkError = false;
        /**
         * Copied from currentAPIRequest when the task object is created, not when it runs, so
         * currentAPIRequest must be set before new GetInBackground(). For example btnPlus sets
         * GetAllStudentList, then constructs the task, then calls execute; changing the field
         * later does not affect a task already built.
         */
        int RequestCode = currentAPIRequest;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isTimeOutException = false;
        }

        @Override
        protected String doInBackground(String... url) {

            String s = null;
            // With no connectivity no request is made and only isNetworkError is set, leaving s
            // null.
            if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                try {

                    response = WebBinder.doGet(url[0]);
                    s = response.toString();

                } catch (TimeoutException e) {
                    isTimeOutException = true;
                } catch (Exception e) {
                    // Any other exception thrown by doGet is also reported as a timeout.
                    isTimeOutException = true;
                }
            } else {
                isNetworkError = true;
            }
            return s;
        }

        /**
         * True only for text that parses as a JSON object: "{...}" passes, while a top-level array
         * "[...]" or plain text fails. Branches that check it silently ignore a body that fails.
         */
        public boolean isJSONString(String str) {
            try {
                new JSONObject(str);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (isTimeOutException == true) {
                Toast.makeText(getApplicationContext(), "Connection Timeout, Try again", Toast.LENGTH_SHORT).show();
                isTimeOutException = false;
                Loaders.cancelProgressDialog();
                Loaders.cancelProgressDialog();
            }
            if (isNetworkError == true) {
                Toast.makeText(getApplicationContext(), "No Internet Connection, Try again", Toast.LENGTH_SHORT).show();
                isNetworkError = false;
                Loaders.cancelProgressDialog();
                Loaders.cancelProgressDialog();
            }

            // A failure flagged above also lands here because s is null, so one failed call shows
            // two toasts.
            if (result == null || result.equals("")) {
                Loaders.cancelProgressDialog();
                Toast.makeText(mContext, "Something went wrong. Please try again later!", Toast.LENGTH_SHORT).show();
            } else {
                // Each branch matches one APIRequests code and hands the body to the fragment that
                // asked, found by its tag; a code not listed here produces no action.
                if (RequestCode == APIRequests.GetMyInbox.toInt()) {
                    if (isJSONString(result)) {
                        MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                        if (controlsFragment != null)
                            controlsFragment.loadMessages(result);
                    }
                } else if (RequestCode == APIRequests.loadSearchedMessages.toInt()) {
                    if (isJSONString(result)) {
                        MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                        if (controlsFragment != null)
                            controlsFragment.loadSearchedMessages(result);
                    }
                } else if (RequestCode == APIRequests.GetMyInboxFirstPage.toInt()) {
                    if (isJSONString(result)) {
                        MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                        if (controlsFragment != null)
                            controlsFragment.loadMessagesFirstPage(result);
                    }
                } else if (RequestCode == APIRequests.GetMyInboxFurtherPage.toInt()) {
                    if (isJSONString(result)) {
                        MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                        if (controlsFragment != null)
                            controlsFragment.loadMessagesFurtherPages(result);
                    }
                } else if (RequestCode == APIRequests.GetClassList.toInt()) {
                    if (isJSONString(result)) {
                        ClassesFragment controlsFragment = (ClassesFragment) getSupportFragmentManager().findFragmentByTag("ClassesFragment");
                        if (controlsFragment != null)
                            controlsFragment.loadClasses(result);
                    }
                } else if (RequestCode == APIRequests.GetMyNotifications.toInt()) {
                    if (isJSONString(result)) {
                        NotificationFragment controlsFragment = (NotificationFragment) getSupportFragmentManager().findFragmentByTag("NotificationFragment");
                        if (controlsFragment != null)
                            controlsFragment.loadNotification(result);
                    }
                } else if (RequestCode == APIRequests.GetMyNotificationsFirstPage.toInt()) {
                    if (isJSONString(result)) {
                        NotificationFragment controlsFragment = (NotificationFragment) getSupportFragmentManager().findFragmentByTag("NotificationFragment");
                        if (controlsFragment != null)
                            controlsFragment.loadNotificationFirstPage(result);
                    }
                } else if (RequestCode == APIRequests.GetMyNotificationsFurtherPages.toInt()) {
                    if (isJSONString(result)) {
                        NotificationFragment controlsFragment = (NotificationFragment) getSupportFragmentManager().findFragmentByTag("NotificationFragment");
                        if (controlsFragment != null)
                            controlsFragment.loadNotificationFurtherPage(result);
                    }
                } else if (RequestCode == APIRequests.GetStudentList.toInt()) {
                    if (isJSONString(result)) {
                        ClassesFragment controlsFragment = (ClassesFragment) getSupportFragmentManager().findFragmentByTag("ClassesFragment");
                        if (controlsFragment != null)
                            controlsFragment.loadStudent(result);
                    }
                } else if (RequestCode == APIRequests.GetGuardianKids.toInt()) {
                    if (isJSONString(result)) {
                        // KidsFragment takes a parsed JSONObject rather than the string; a parse
                        // error here is only logged.
                        KidsFragment controlsFragment = (KidsFragment) getSupportFragmentManager().findFragmentByTag("Kids_Fragment");
                        try {
                            if (controlsFragment != null)
                                controlsFragment.updateUI(new JSONObject(result));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (RequestCode == APIRequests.GetStudentListFirstly.toInt()) {

                    if (isJSONString(result)) {
                        JSONObject jObject = null;
                        try {
                            jObject = new JSONObject(result);
                            JSONArray stdArray = jObject.getJSONArray("StudentList");
                            // Cleared only after "StudentList" was found, so a body without that
                            // key keeps the previous students; an error partway through the loop
                            // leaves a partial list.
                            classStudents.clear();
                            for (int i = 0; i < stdArray.length(); i++) {
                                Student stdObj = new Student(stdArray.getJSONObject(i));
                                classStudents.add(stdObj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even when parsing failed, so the Messages screen always gets
                        // loadControls after this response.
                        MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                        if (controlsFragment != null)
                            controlsFragment.loadControls();
                    }
                } else if (RequestCode == APIRequests.GetClassListFirstly.toInt()) {
                    if (isJSONString(result)) {
                        JSONObject jObject = null;
                        try {
                            jObject = new JSONObject(result);
                            JSONArray classArr = jObject.getJSONArray("ClassList");
                            // Exactly one class is chosen automatically: classObj is set and a
                            // second GetInBackground fetches its students, ending in the
                            // GetStudentListFirstly branch above. With zero or several classes,
                            // for example a ClassList of length 3, classObj is cleared and the
                            // Messages screen builds its controls at once.
                            if (classArr.length() == 1) {
                                classObj = new com.brasanor.linked.ObjectClasses.Class(classArr.getJSONObject(0));
                                // Set before the chained task is constructed, because the task
                                // copies currentAPIRequest in its field initializer.
                                currentAPIRequest = APIRequests.GetStudentListFirstly.toInt();
                                GetInBackground service = new GetInBackground();
                                String url = NetworkClass.BASE_URL + NetworkClass.GetStudentList + "?ClassId="
                                        + classObj.ClassId;
                                service.execute(url);
                            } else {
                                classObj = null;
                                MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                                if (controlsFragment != null)
                                    controlsFragment.loadControls();
                            }
                        } catch (JSONException e) {
                            // The Messages screen still receives loadControls; classObj keeps
                            // whatever value it had before, since it is assigned only after a
                            // Class is fully built.
                            e.printStackTrace();
                            MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                            if (controlsFragment != null)
                                controlsFragment.loadControls();
                        }
                    }
                }
                else if (RequestCode == APIRequests.GetGuardianKidsFirstly.toInt()) {
                    if (isJSONString(result)) {
                        JSONObject jObject = null;
                        try {
                            jObject = new JSONObject(result);
                            JSONArray kidsArr = jObject.getJSONArray("KidsList");
                            // Same rule for children: only a single entry is kept in kidObject,
                            // which onClick later uses to open that child's profile instead of the
                            // list.
                            if (kidsArr.length() == 1) {
                                kidObject = new Kid(kidsArr.getJSONObject(0));
                            } else {
                                kidObject = null;
                            }
                            MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                            if (controlsFragment != null)
                                controlsFragment.loadControls();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                            if (controlsFragment != null)
                                controlsFragment.loadControls();
                        }
                    }
                } else if (RequestCode == APIRequests.GetAllStudentList.toInt()) {

                    Loaders.cancelProgressDialog();
                    // Cleared before parsing, so a Code other than 1 or malformed JSON leaves the
                    // list empty.
                    listStudent.clear();
                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(response);
                        JSONObject res = jObject.getJSONObject("Response");
                        // Only Code 1 fills the list and opens SelectRecipientActivity; any other
                        // code shows the server's Message text instead.
                        if (res.getInt("Code") == 1) {
                            JSONArray studentArray = jObject.getJSONArray("StudentList");
                            for (int i = 0; i < studentArray.length(); i++) {
                                StudentSmallInfo student = new StudentSmallInfo(studentArray.getJSONObject(i));
                                listStudent.add(student);
                            }
                            Intent intent = new Intent(MainFragmentActivity.this, SelectRecipientActivity.class);
                            startActivity(intent);
                        } else
                            Toast.makeText(MainFragmentActivity.this, res.getString("Message"), Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        Toast.makeText(MainFragmentActivity.this, "Something went wrong. Please try again later!", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }


                } else if (RequestCode == APIRequests.UpdateInApp.toInt()) {

                    Loaders.cancelProgressDialog();

                    // The purchase is consumed only after the UpdateInApp call returns a
                    // JSON-object body, using the token saved in onActivityResult.
                    if (isJSONString(result)) {
                        KidsFragment fragment = (KidsFragment) getSupportFragmentManager().findFragmentByTag("Kids_Fragment");
                        if (fragment != null)
                            fragment.startConsumingPurchasedProduct(purchaseToken,true);
                    }
                }
            }
        }
    }

    private ResideMenuItem itemHome;
    private ResideMenuItem itemKidsClass;

    private ResideMenuItem itemProfile;
    /**
     * Static, unlike the other menu items, so code without this activity instance can reach it; it
     * is reassigned each time setUpMenu runs.
     */
    public static ResideMenuItem itemNotifications;
    private ResideMenuItem itemSettings;

    /**
     * Assigned in setUpMenu and null until then, which is why onCreate sets their visibility only
     * after calling it.
     */
    ImageView btnArchive;
    ImageView btnPlus;

    /**
     * Name of the screen last opened: "Home", "KidsClass", "Notification" or "Setting".
     */
    String currentFragment;

    /**
     * Request code for the next GetInBackground; see RequestCode there.
     */
    int currentAPIRequest;

    /**
     * Set by the GetClassListFirstly response when there is exactly one class, else null; a
     * non-null value makes the second menu item open ChildFragment directly for teachers.
     */
    public com.brasanor.linked.ObjectClasses.Class classObj;
    /**
     * Set by the GetGuardianKidsFirstly response when there is exactly one child, else null; a
     * non-null value makes the second menu item open KidProfileFragment.
     */
    public Kid kidObject;
    /**
     * This same activity, used as the Context for the generic failure toast in GetInBackground.
     */
    private MainFragmentActivity mContext;
    /**
     * Static reference to the support FragmentManager, refreshed in onCreate; changeFragment
     * itself calls getSupportFragmentManager directly.
     */
    public static FragmentManager fragmentManager;

    /**
     * Both callbacks are empty, so opening or closing the menu triggers no extra work.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {

        }

        @Override
        public void closeMenu() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainfregmentparent);

        // Starts NotificationService each time the activity is created.
        startService(new Intent(getBaseContext(), NotificationService.class));

        // A non-empty "fromNoti" preference selects the Notifications screen instead of Messages;
        // it is removed right away, so the next creation starts on Messages again.
        String notiCLick = MyPrefs.getMyPrefs(getApplicationContext()).getString("fromNoti", "");

        fragmentManager = getSupportFragmentManager();
        mContext = MainFragmentActivity.this;

        if (notiCLick.equals("")) {
            fragmentManager = getSupportFragmentManager();
            mContext = MainFragmentActivity.this;
            // setUpMenu must come before changeFragment, which calls
            // resideMenu.clearIgnoredViewList.
            setUpMenu();
            changeFragment(new MessagesFragment(), "MessagesFregment");
        } else {
            currentFragment = "Notification";
            MyPrefs.getEditor().remove("fromNoti").commit();
            fragmentManager = getSupportFragmentManager();
            mContext = MainFragmentActivity.this;
            setUpMenu();
            changeFragment(new NotificationFragment(), "NotificationFragment");

            // Safe to touch only now, since setUpMenu has assigned both buttons.
            btnArchive.setVisibility(View.GONE);
            btnPlus.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces whatever fragment is in main_fragment. The tag given here must match the strings
     * used with findFragmentByTag elsewhere, such as "MessagesFregment" exactly as written, or
     * background results for that screen are dropped.
     */
    private void changeFragment(Fragment targetFragment, String tag) {
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, tag)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    /**
     * Builds the menu, stores 0 under "notification" in the preferences and wires the toolbar
     * buttons; onCreate calls it once before the first fragment is shown.
     */
    private void setUpMenu() {

        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.default_bg);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);

        // Right swipe is disabled, so only the left menu, which holds all four items, opens by
        // swipe.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        resideMenu.setScaleValue(0.5f);

        // Called before getEditor(); its return value is not used here.
        MyPrefs.getMyPrefs(this);
        MyPrefs.getEditor().putLong("notification", 0);
        MyPrefs.getEditor().commit();

        itemHome = new ResideMenuItem(this, R.drawable.message_icon, "Messages", false);
        itemHome.setOnClickListener(this);

        // UserType "Teacher" labels the second item "Classes"; every other type sees "Children".
        if (UserProfile.UserType.equals("Teacher"))
            itemKidsClass = new ResideMenuItem(this, R.drawable.mykid_icon, "Classes", false);
        else
            itemKidsClass = new ResideMenuItem(this, R.drawable.mykid_icon, "Children", false);


        itemKidsClass.setOnClickListener(this);

        itemNotifications = new ResideMenuItem(this, R.drawable.notifications_icon, "Notifications", false);
        itemNotifications.setOnClickListener(this);

        itemSettings = new ResideMenuItem(this, R.drawable.setting_icon, "Settings", false);
        itemSettings.setOnClickListener(this);

        resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT, false);
        resideMenu.addMenuItem(itemKidsClass, ResideMenu.DIRECTION_LEFT, false);
        resideMenu.addMenuItem(itemNotifications, ResideMenu.DIRECTION_LEFT, true);
        resideMenu.addMenuItem(itemSettings, ResideMenu.DIRECTION_LEFT, false);


        findViewById(R.id.btnMainMenu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });

        btnArchive = (ImageView) findViewById(R.id.btnArchive);

        btnPlus = (ImageView) findViewById(R.id.btnPlus);

        // INVISIBLE for non-teachers keeps the button's space in the layout, whereas screen
        // changes in onClick use GONE.
        if (UserProfile.UserType.equals("Teacher"))
            btnPlus.setVisibility(View.VISIBLE);
        else
            btnPlus.setVisibility(View.INVISIBLE);


        // Fetches all of this teacher's students; the GetAllStudentList branch then opens
        // SelectRecipientActivity.
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Loaders.showProgressDialog(MainFragmentActivity.this, "Please wait..");

                currentAPIRequest = APIRequests.GetAllStudentList.toInt();
                GetInBackground service = new GetInBackground();
                String url = NetworkClass.BASE_URL + NetworkClass.GetAllStudentsList + "?TeacherId="
                        + UserProfile.UserId;
                service.execute(url);
            }
        });

        // Acts on the Messages fragment through its tag.
        btnArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagesFragment controlsFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("MessagesFregment");
                controlsFragment.archiveMessages();
            }
        });
    }


	/**
	 * Token from the last successful purchase result, kept until the UpdateInApp response arrives
	 * and then passed to KidsFragment to consume the product.
	 */
	private String	purchaseToken		= "";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001: in-app purchase request
		if (requestCode == 1001) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
			// Only RESULT_OK is handled; a cancelled or failed purchase flow does nothing.
			if (resultCode == RESULT_OK) {
				try {
					JSONObject jo = new JSONObject(purchaseData);
					String sku = jo.getString("productId");
					String orderId = jo.getString("orderId");
					// Saved before the server call because the GetInBackground response handler
					// needs it later.
					purchaseToken = jo.getString("purchaseToken");
					Loaders.showProgressDialog(MainFragmentActivity.this, "Please wait..");
					
					// Order matters: currentAPIRequest first, then the task is constructed and
					// copies it.
					currentAPIRequest = APIRequests.UpdateInApp.toInt();
					GetInBackground service = new GetInBackground();
					// Reports the child from KidsFragment.inAppStudentId, the current user as
					// guardian and the purchase orderId as TransactionId.
					String url = NetworkClass.BASE_URL + NetworkClass.UpdateInApp + "?StudentId="
							+ KidsFragment.inAppStudentId + "&GuardianId=" + UserProfile.UserId + "&TransactionId="
							+ orderId;
					service.execute(url);
	
				} catch (JSONException e) {
					// Purchase JSON missing productId, orderId or purchaseToken ends here, and no
					// server call is made.
					Loaders.showAlertDialog(MainFragmentActivity.this, "Alert", "Failed");
					e.printStackTrace();
				}
			}
		}
	}
	
    @Override
    public void onClick(View view) {

        // Menu clicks are matched by object identity against the items built in setUpMenu.
        if (view == itemHome) {
            currentFragment = "Home";

            changeFragment(new MessagesFragment(), "MessagesFregment");
            btnArchive.setVisibility(View.VISIBLE);
            if (UserProfile.UserType.equals("Teacher"))
                btnPlus.setVisibility(View.VISIBLE);
            else
                btnPlus.setVisibility(View.INVISIBLE);
        } else if (view == itemKidsClass) {
            // Teachers and other users get different screens for the second item; a remembered
            // single class or child skips the list and opens its detail screen.
            if (UserProfile.UserType.equals("Teacher")) {
                if (classObj == null) {
                    currentFragment = "KidsClass";

                    changeFragment(new ClassesFragment(), "ClassesFragment");
                    btnArchive.setVisibility(View.GONE);
                    btnPlus.setVisibility(View.GONE);
                } else {
                    currentFragment = "KidsClass";

                    changeFragment(new ChildFragment(), "ChildFragment");
                    btnArchive.setVisibility(View.GONE);
                    btnPlus.setVisibility(View.GONE);
                }
            } else {
                if (kidObject == null) {
                    currentFragment = "KidsClass";
                    changeFragment(new KidsFragment(), "Kids_Fragment");
                    btnArchive.setVisibility(View.GONE);
                    btnPlus.setVisibility(View.GONE);
                } else {
                    currentFragment = "KidsClass";
                    changeFragment(new KidProfileFragment(), "Kid_Profile_Fragment");
                    btnArchive.setVisibility(View.GONE);
                    btnPlus.setVisibility(View.GONE);
                }
            }
        } else if (view == itemNotifications) {
            currentFragment = "Notification";
            changeFragment(new NotificationFragment(), "NotificationFragment");

            btnArchive.setVisibility(View.GONE);
            btnPlus.setVisibility(View.GONE);
        } else if (view == itemSettings) {
            currentFragment = "Setting";
            changeFragment(new SettingsFragment(), "SettingsFragment");
            btnArchive.setVisibility(View.GONE);
            btnPlus.setVisibility(View.GONE);
            
        }
        // Closes the menu after every click, including a view that matches no item.
        resideMenu.closeMenu();
    }

}

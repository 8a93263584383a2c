/*
 * Drives the guardian side of the app through Robolectric. Each test signs in, opens Children or
 * Notifications from the side menu, and then checks which rows show a lock image and what tapping
 * a row opens. The helpers read only the rows currently laid out in a ListView or GridView, pick a
 * row by the text in one of its TextViews, and drag the list's parent view to trigger
 * pull-to-refresh. Two tests build KidsAdapter and NotificationAdapter directly from JSON objects,
 * to check that the lock follows InAppStatus even when a row view is reused.
 */
package com.brasanor.linked.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasanor.linked.ObjectClasses.Kid;
import com.brasanor.linked.ObjectClasses.Notification;
import com.brasanor.linked.adapters.KidsAdapter;
import com.brasanor.linked.adapters.NotificationAdapter;
import com.brasanor.linked.util.InAppConstants;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A guardian's children, their locks and purchases, and the notifications. */
public class GuardianTest extends AppTestCase {

    /**
     * The children test and the notifications test both expect this dialog message, so both
     * screens must use the same wording.
     */
    static final String LOCKED_TEXT = "This child is locked. Unlock to see the child's messages and profile.";

    @Test
    public void childrenShowLocksAndUnlockedChildOpensItsProfile() {
        ListView list = children(signIn("laura.brown@home.test", "secret1"));

        // The map is keyed by each row's name text in on-screen order, so one string comparison
        // checks which children appear, their order, and which of them show the lock.
        Map<String, Boolean> locks = locks(list, R.id.txtKidName, R.id.ivLock);
        assertEquals("{Emma Brown=false, Lucas Brown=true, Mason Brown=true}", locks.toString());

        // Only the child without a lock is tapped here; the profile opened by next must show that
        // child's name, teacher and class.
        tapRow(list, R.id.txtKidName, "Emma Brown");
        KidProfileActivity profile = next(KidProfileActivity.class);
        assertTrue(texts(profile).containsAll(Arrays.asList("Emma Brown", "Maria Lopez", "Kindergarten A")));
    }

    @Test
    public void guardianWithNoChildrenSeesNoneLeftFromTheLast() {
        MainFragmentActivity laura = signIn("laura.brown@home.test", "secret1");
        // The first guardian's children are loaded first, so a list left over from that session
        // would still have rows when the second guardian looks.
        children(laura);
        logOut(laura);
        MainFragmentActivity main = signIn("paul.young@home.test", "secret1");
        menu(main, "Children");
        // The second guardian has no children, so the toast must show and the list must end with
        // zero laid-out child views.
        waitForToast("No result found");
        waitFor(() -> ((ListView) main.findViewById(R.id.lstClasses)).getChildCount() == 0);
    }

    @Test
    public void lockedChildAsksToUnlockAndUnpaidStoreKeepsItLocked() {
        ListView list = children(signIn("laura.brown@home.test", "secret1"));

        tapRow(list, R.id.txtKidName, "Mason Brown");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Locked", shadowOf(ask).getTitle().toString());
        assertEquals(LOCKED_TEXT, shadowOf(ask).getMessage().toString());
        // The negative button only dismisses the dialog; no toast may follow it.
        tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        waitFor(() -> !ask.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());

        tapRow(list, R.id.txtKidName, "Mason Brown");
        // On the second tap, the positive button starts the unlock attempt; its error toast ends
        // the attempt.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("Something went wrong. Please try again later!");
        // The failed attempt must still leave the static KidsFragment.inAppStudentId set, and must
        // not remove the row's lock.
        assertEquals(310, KidsFragment.inAppStudentId);
        assertTrue(locks(list, R.id.txtKidName, R.id.ivLock).get("Mason Brown"));
    }

    @Test
    public void guardianWithOneChildSeesThatChildsProfile() {
        MainFragmentActivity main = signIn("david.smith@home.test", "secret1");
        menu(main, "Children");

        // No list is waited for here; for this guardian the screen's texts must hold the child's
        // name, teacher and class.
        waitFor(() -> texts(main).contains("Liam Smith"));
        assertTrue(texts(main).containsAll(Arrays.asList("Maria Lopez", "Kindergarten A")));
    }

    @Test
    public void purchaseThatCameThroughUnlocksTheChild() {
        MainFragmentActivity main = signIn("laura.brown@home.test", "secret1");
        ListView list = children(main);
        // The purchase string is made before the tap so that it can be handed back below as the
        // INAPP_PURCHASE_DATA extra.
        String purchase = billing.givePurchase(InAppConstants.IN_APP_PURCHASE_KIDS, "GPA.1234-5678");
        tapRow(list, R.id.txtKidName, "Lucas Brown");
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitForToast("Something went wrong. Please try again later!"); // no buy screen: the stand-in's store

        // The result is delivered straight to the main activity with RESULT_OK, since the flow
        // above stopped at the error toast.
        main.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase));

        waitForToast("Your child unlocked successfully.");
        // Only the child the attempt was for loses its lock; the other locked child must keep it,
        // so the unlock is not applied to every row.
        waitFor(() -> !locks(list, R.id.txtKidName, R.id.ivLock).get("Lucas Brown"));
        assertTrue(locks(list, R.id.txtKidName, R.id.ivLock).get("Mason Brown"));
    }

    @Test
    public void notificationsShowLocksAndOpenTheConversationOrTheAlert() {
        MainFragmentActivity main = signIn("laura.brown@home.test", "secret1");
        GridView grid = notifications(main);
        // The first load holds 10 entries; the paging test below starts from this same count.
        assertEquals(10, grid.getCount());
        assertTrue(texts(main).contains("Maria Lopez sent you a message."));
        // Notification rows are keyed by their time text rather than a name.
        Map<String, Boolean> locks = locks(grid, R.id.txtTime, R.id.imgLock);
        assertFalse(locks.get("2026-12-16 14:00"));
        assertTrue(locks.get("2026-12-13 11:15"));

        // Tapping a locked notification shows only the dialog: peekNextStartedActivity must find
        // no activity queued to start.
        tapRow(grid, R.id.txtTime, "2026-12-13 11:15");
        assertEquals(LOCKED_TEXT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // An unlocked notification opens its conversation, whose text must appear once it has
        // loaded.
        tapRow(grid, R.id.txtTime, "2026-12-16 14:00");
        ConversationDetailActivity conversation = next(ConversationDetailActivity.class);
        waitFor(() -> texts(conversation).contains("Your child completed all homework this week."));
    }

    @Test
    public void notificationsPullUpAppendsAndPullDownReplacesWithRightLocks() {
        GridView grid = notifications(signIn("laura.brown@home.test", "secret1"));

        // Row 9 is the last of the first 10, so the upward drag starts at the grid's end; the
        // appended page brings the count to 12.
        scrollTo(grid, 9);
        pull(grid, -1);
        waitFor(() -> grid.getCount() == 12);
        // The appended rows may reuse views, so the lock of a newly shown row must follow that
        // row's own status.
        scrollTo(grid, 11);
        assertFalse(locks(grid, R.id.txtTime, R.id.imgLock).get("2026-12-02 10:00"));

        // The pull down from the top replaces the rows with the first page of 10 again, and each
        // lock must match its row.
        scrollTo(grid, 0);
        pull(grid, 1);
        waitFor(() -> grid.getCount() == 10);
        assertFalse(locks(grid, R.id.txtTime, R.id.imgLock).get("2026-12-16 14:00"));
    }

    @Test
    public void kidsAdapterLocksNoAndExpiredEvenOnAReusedRow() throws JSONException {
        KidsAdapter adapter = new KidsAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(kid("Lucas", "No"), kid("Mason", "Expired"), kid("Emma", "Yes")));

        // Statuses "No" and "Expired" must show the lock, and "Yes" must hide it.
        View locked = adapter.getView(0, null, null);
        assertEquals("Lucas Brown", ((TextView) locked.findViewById(R.id.txtKidName)).getText().toString());
        assertTrue(lockShown(locked, R.id.ivLock));
        assertTrue(lockShown(adapter.getView(1, null, null), R.id.ivLock));
        assertFalse(lockShown(adapter.getView(2, null, null), R.id.ivLock));
        // Row 0's locked view is passed back as convertView for row 2, so the adapter must hide
        // the lock again and not just leave it as it was.
        assertFalse(lockShown(adapter.getView(2, locked, null), R.id.ivLock));
    }

    @Test
    public void notificationAdapterLocksNoAndExpiredEvenOnAReusedRow() throws JSONException {
        NotificationAdapter adapter = new NotificationAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(notification("No"), notification("Expired"), notification("Yes")));

        View locked = adapter.getView(0, null, null);
        assertTrue(lockShown(locked, R.id.imgLock));
        assertTrue(lockShown(adapter.getView(1, null, null), R.id.imgLock));
        assertFalse(lockShown(adapter.getView(2, null, null), R.id.imgLock));
        assertFalse(lockShown(adapter.getView(2, locked, null), R.id.imgLock));
    }

    /**
     * Every kid here has StudentId 308 and last name Brown, so rows differ only by first name and
     * InAppStatus.
     */
    private static Kid kid(String firstName, String status) throws JSONException {
        return new Kid(new JSONObject().put("StudentId", 308).put("FirstName", firstName).put("LastName", "Brown")
                .put("ExpiryDate", "").put("InAppStatus", status).put("ClassList", new JSONArray()));
    }

    /**
     * All fields but InAppStatus are fixed, so a difference between rows comes from that status
     * alone.
     */
    private static Notification notification(String status) throws JSONException {
        return new Notification(new JSONObject().put("TeacherId", 102).put("StudentId", 308).put("EventId", 1001)
                .put("StudentName", "Lucas Brown").put("SenderName", "John Carter").put("Description", "")
                .put("NotificationType", "Message").put("Time", "2026-12-07 09:10").put("InAppStatus", status));
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private static boolean lockShown(View row, int lock) {
        return row.findViewById(lock).getVisibility() == View.VISIBLE;
    }

    private static void menu(MainFragmentActivity main, String item) {
        tap(main.findViewById(R.id.btnMainMenu));
        tap(main, item);
    }

    private static ListView children(MainFragmentActivity main) {
        menu(main, "Children");
        // The list may not exist until the fragment is attached, so the null check comes before
        // its child views are counted.
        waitFor(() -> main.findViewById(R.id.lstClasses) != null
                && ((ListView) main.findViewById(R.id.lstClasses)).getChildCount() > 0);
        return (ListView) main.findViewById(R.id.lstClasses);
    }

    private static GridView notifications(MainFragmentActivity main) {
        menu(main, "Notifications");
        waitFor(() -> grid(main) != null && grid(main).getChildCount() > 0);
        return grid(main);
    }

    /**
     * The fragment is looked up by its tag; before it is added this returns null, and callers must
     * check for that.
     */
    private static GridView grid(MainFragmentActivity main) {
        NotificationFragment shown = (NotificationFragment) main.getSupportFragmentManager()
                .findFragmentByTag("NotificationFragment");
        return shown == null ? null : shown.notificationGrid;
    }

    private static void scrollTo(AbsListView list, int position) {
        // setSelection takes effect at the next layout, so the condition waits until the position
        // lies between the first and last visible positions.
        list.setSelection(position);
        waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
    }

    /** Drags the list's pull-to-refresh frame down (1) or up (-1) past its edge. */
    private static void pull(AbsListView list, int direction) {
        // The touch events go to the list's parent, the refresh frame, not to the list itself. The
        // down is at y=200, and the move and up are 100 pixels away: direction 1 gives y=300 and
        // -1 gives y=100. All three events share one timestamp.
        View frame = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200 + 100 * direction, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200 + 100 * direction, 0));
    }

    private static void tapRow(AbsListView list, int text, String value) {
        // Only laid-out children are searched, so the row must already be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (value.equals(((TextView) row.findViewById(text)).getText().toString())) {
                tap(row);
                return;
            }
        }
        // Failing here keeps a missing row from passing silently as a tap that did nothing.
        throw new AssertionError("no row shows " + value);
    }

    /** Each shown row's text, with whether its lock shows. */
    private static Map<String, Boolean> locks(AbsListView list, int text, int lock) {
        // LinkedHashMap keeps on-screen order, which the toString comparison in the first test
        // depends on; if two rows show the same text, the later row's value wins.
        Map<String, Boolean> rows = new LinkedHashMap<String, Boolean>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(text)).getText().toString(), lockShown(row, lock));
        }
        return rows;
    }
}

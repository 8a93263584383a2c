/*
 * Covers the main screen's messaging: switching screens from the side menu, the inbox with search,
 * paging, check marks and archiving, a conversation with paging, archiving and replies, failed
 * network answers, and the unread count that NotificationService stores. Rows are read through the
 * grid's adapter rather than the laid-out views, so off-screen rows count too. Each row becomes a
 * "name / second text" string that is compared against expected lists. Pull scrolls to the right
 * edge first and then drags the grid's parent. Some tests change the network's answers with
 * networkAnswers and restore them with networkBack.
 */
package com.brasanor.linked.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanor.linked.pushstuff.NotificationService;
import com.brasanor.linked.util.MyPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's menu, the inbox, archiving, a conversation, a reply, the unread count. */
public class MessagesTest extends AppTestCase {

    static final String JOHN = "john.carter@school.test";
    static final String MARIA = "maria.lopez@school.test";
    /**
     * The inbox row text, in the rows() format, of the conversation that several tests open.
     */
    static final String AVA = "Ava Martinez / Missing Homework";

    @Test
    public void sideMenuSwitchesScreens() {
        MainFragmentActivity main = signIn(JOHN, "secret1");
        menu(main, "Classes");
        waitFor(() -> texts(main).contains("Grade 3 Math"));
        menu(main, "Notifications");
        waitFor(() -> texts(main).contains("Tom Moore sent you a message."));
        menu(main, "Settings");
        waitFor(() -> texts(main).contains("Log out"));
        // The archive button is hidden on Settings and must show again on the inbox.
        assertEquals(View.GONE, main.findViewById(R.id.btnArchive).getVisibility());
        menu(main, "Messages");
        waitFor(() -> inbox(main) != null && inbox(main).messagesGrid != null);
        assertEquals(10, rows(inbox(main).messagesGrid).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnArchive).getVisibility());
    }

    @Test
    public void hiddenButtonsLeaveNoWordOnScreen() {
        MainFragmentActivity main = signIn("ana.martinez@home.test", "secret1");
        // isShown needs the view and all its ancestors visible. This guardian has an archive
        // button but no plus button.
        assertTrue(main.findViewById(R.id.btnArchive).isShown());
        assertFalse(main.findViewById(R.id.btnPlus).isShown());
        // Once a button is hidden, the screen's texts must not include its label either.
        assertFalse(texts(main).contains("New"));
        menu(main, "Settings");
        waitFor(() -> texts(main).contains("Log out"));
        assertFalse(main.findViewById(R.id.btnArchive).isShown());
        assertFalse(texts(main).contains("Archive"));
    }

    @Test
    public void inboxShowsFirstPageAndSearchNarrowsIt() {
        MainFragmentActivity main = signIn(JOHN, "secret1");
        GridView grid = inbox(main).messagesGrid;
        assertEquals(10, rows(grid).size());
        // Each of the 4 rows left by this search must contain the typed name.
        type(main, R.id.txtSearch, "Brown");
        waitFor(() -> rows(grid).size() == 4);
        for (String row : rows(grid)) {
            assertTrue(row, row.contains("Brown"));
        }
        // A query with spaces and an ampersand must narrow the rows to exactly one.
        type(main, R.id.txtSearch, "Test & Quiz");
        waitFor(() -> rows(grid).equals(Arrays.asList("Mia Martinez / Upcoming Test & Quiz")));
    }

    @Test
    public void pullUpAppendsNextPageAndPullDownReplacesWithFirst() {
        MainFragmentActivity main = signIn(JOHN, "secret1");
        GridView grid = inbox(main).messagesGrid;
        List<String> first = rows(grid);
        // A drag of -300 from the end appends 2 rows after the first 10, which stay unchanged; a
        // drag of 300 from the top replaces the rows with the first page again.
        pull(grid, -300);
        waitFor(() -> rows(grid).size() == 12);
        assertEquals(first, rows(grid).subList(0, 10));
        pull(grid, 300);
        waitFor(() -> rows(grid).size() == 10);
        assertEquals(first, rows(grid));
    }

    @Test
    public void rowTapOpensThatConversation() {
        ConversationDetailActivity conv = open(signIn(JOHN, "secret1"), AVA);
        assertTrue(texts(conv).containsAll(Arrays.asList("Missing Homework", "Ava Martinez")));
        // The conversation's last row must be the one built as "sender / message" for this thread.
        assertEquals("John Carter / Reminder: page 12 is due today.", last(rows(conv.conversationGrid)));
    }

    @Test
    public void checkedRowsAreArchived() {
        MainFragmentActivity main = signIn(MARIA, "secret1");
        GridView grid = inbox(main).messagesGrid;
        List<String> before = rows(grid);
        // Checking rows 0 and 1 and archiving leaves 3 of 5: before.subList(2, 5) holds rows 2 to
        // 4, in the same order.
        check(grid, 0);
        check(grid, 1);
        tap(main.findViewById(R.id.btnArchive));
        waitFor(() -> rows(grid).size() == 3);
        assertEquals(before.subList(2, 5), rows(grid));
    }

    @Test
    public void archiveWithNothingCheckedOnlyToasts() {
        MainFragmentActivity main = signIn(MARIA, "secret1");
        GridView grid = inbox(main).messagesGrid;
        tap(main.findViewById(R.id.btnArchive));
        waitForToast("Please select from list!");
        // The recorded toasts are cleared so that the next identical toast is proven to be a new
        // one.
        ShadowToast.reset();
        check(grid, 0);
        check(grid, 0); // a second tap unchecks the row
        tap(main.findViewById(R.id.btnArchive));
        waitForToast("Please select from list!");
        check(grid, 0);
        pull(grid, 300); // the reloaded rows are unchecked, and so are the reused row views
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, rows(grid).size());
        // Every laid-out row's check image must be the unchecked drawable, identified by the
        // resource it was created from.
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView shown = (ImageView) grid.getChildAt(i).findViewById(R.id.btnCheck);
            assertEquals(R.drawable.msg_uncheck, shadowOf(shown.getDrawable()).getCreatedFromResId());
        }
        ShadowToast.reset();
        // The reload cleared the check, so archiving must refuse once more.
        tap(main.findViewById(R.id.btnArchive));
        waitForToast("Please select from list!");
    }

    @Test
    public void conversationPagesOlderMessagesAndReloads() {
        ConversationDetailActivity conv = open(signIn(JOHN, "secret1"), AVA);
        GridView grid = conv.conversationGrid;
        List<String> first = rows(grid);
        assertEquals(10, first.size());
        // A drag down from the top puts 3 earlier messages in front. The previous 10 move to
        // positions 3 to 12, and the new first row is the message checked below.
        pull(grid, 300);
        waitFor(() -> rows(conv.conversationGrid).size() == 13);
        assertEquals("John Carter / Your child did not hand in today's homework.", rows(conv.conversationGrid).get(0));
        assertEquals(first, rows(conv.conversationGrid).subList(3, 13));
        // A drag up from the end brings the conversation back to its first 10 rows.
        pull(conv.conversationGrid, -300);
        waitFor(() -> rows(conv.conversationGrid).size() == 10);
        assertEquals(first, rows(conv.conversationGrid));
    }

    @Test
    public void failedRequestsLeaveInboxAndConversationUsable() throws IOException {
        MainFragmentActivity main = signIn(JOHN, "secret1");
        // The answer's Code is 0, yet the load must end with the dialog closed and the grid
        // present.
        networkAnswers("{\"Response\":{\"Code\":0,\"Message\":\"Service busy\"}}");
        menu(main, "Messages");
        waitFor(() -> inbox(main).messagesGrid != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        networkBack();
        // Once the answers are normal again, a drag up must reach 12 rows, so the failed load left
        // paging working.
        pull(inbox(main).messagesGrid, -300);
        waitFor(() -> rows(inbox(main).messagesGrid).size() == 12);

        ConversationDetailActivity conv = open(main, AVA);
        // An HTML body instead of JSON must end in the error toast rather than a crash.
        networkAnswers("<html><body>Gateway Timeout</body></html>");
        pull(conv.conversationGrid, 300);
        waitForToast("Somethinng went wrong!");
        networkBack();
        // The drag up reloads the first 10; the drag down that follows must then add the 3 earlier
        // rows as usual.
        pull(conv.conversationGrid, -300);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        pull(conv.conversationGrid, 300);
        waitFor(() -> rows(conv.conversationGrid).size() == 13);

        // With no answer at all, archiving must show the no-connection toast, leave no dialog
        // open, and keep the conversation screen.
        networkAnswers(null);
        tap(conv.findViewById(R.id.btnArchive));
        waitForToast("No Internet Connection, Try again");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(conv.isFinishing());
    }

    @Test
    public void archivedConversationLeavesTheInbox() {
        MainFragmentActivity main = signIn(JOHN, "secret1");
        ConversationDetailActivity conv = open(main, AVA);
        tap(conv.findViewById(R.id.btnArchive));
        // A successful archive finishes the conversation; a fresh pull of the inbox must then drop
        // its row and still show 10.
        waitForToast("Archived successfully");
        assertTrue(conv.isFinishing());
        GridView grid = inbox(main).messagesGrid;
        pull(grid, 300);
        waitFor(() -> !rows(grid).contains(AVA));
        assertEquals(10, rows(grid).size());
    }

    @Test
    public void replyPostsAndClosesTheConversation() {
        MainFragmentActivity main = signIn(JOHN, "secret1");
        ConversationDetailActivity conv = open(main, AVA);
        ReplyActivity reply = reply(conv, "Please bring page 12 signed.");
        // reply() has already checked that the reply screen finished; its OK result is handed to
        // the conversation, which must then finish as well.
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        shadowOf(conv).receiveResult(reply.getIntent(), Activity.RESULT_OK, null);
        assertTrue(conv.isFinishing());
        // The reopened conversation's last row must be the new reply, signed by the teacher.
        assertEquals("John Carter / Please bring page 12 signed.", last(rows(open(main, AVA).conversationGrid)));
    }

    @Test
    public void blankReplyIsRefusedAndGuardianReplyIsPosted() {
        MainFragmentActivity main = signIn("ana.martinez@home.test", "secret1");
        ConversationDetailActivity conv = open(main, AVA);
        tap(conv.findViewById(R.id.btnReply));
        ReplyActivity reply = next(ReplyActivity.class);
        // A message of only spaces counts as blank: the toast shows and the reply screen stays
        // open.
        type(reply, R.id.txtMessage, "   ");
        tap(reply, "Send");
        waitForToast("Please enter valid message");
        assertFalse(reply.isFinishing());
        type(reply, R.id.txtMessage, "Gracias, lo firmo hoy.");
        tap(reply, "Send");
        waitFor(reply::isFinishing);
        // A guardian's reply is posted under the guardian's own name.
        assertEquals("Ana Martinez / Gracias, lo firmo hoy.", last(rows(open(main, AVA).conversationGrid)));
    }

    @Test
    public void serviceStoresUnreadCountAndMenuShowsIt() {
        MainFragmentActivity main = signIn(MARIA, "secret1");
        // Sign-in starts NotificationService. Until the service runs, the menu item shows only its
        // title.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        tap(main.findViewById(R.id.btnMainMenu));
        assertEquals(Arrays.asList("Notifications"), shown(menuItem(main, "Notifications")));
        // Threads are recorded before the service starts, so timers counts only the threads it
        // creates.
        List<Thread> before = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
        // The start command with id 1 must store 2 under "notification" and show 2 beside the menu
        // item.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        waitFor(() -> shown(menuItem(main, "Notifications")).contains("2"));
        assertEquals(2, MyPrefs.getMyPrefs(main).getLong("notification", 0));

        // A second start command must still leave exactly one new timer thread, and destroy must
        // stop it.
        service.startCommand(0, 2);
        waitFor(() -> timers(before) == 1);
        service.destroy();
        waitFor(() -> timers(before) == 0);
    }

    /** The service's timer threads alive now that were not before. */
    static long timers(List<Thread> before) {
        // java.util.Timer names its unnamed threads with the prefix "Timer-"; threads already in
        // before are excluded.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
    }

    /** Taps the inbox row that shows this text, and waits for the conversation it opens. */
    static ConversationDetailActivity open(MainFragmentActivity main, String row) {
        waitFor(() -> inbox(main).messagesGrid != null);
        GridView grid = inbox(main).messagesGrid;
        // The index comes from the adapter-based rows list; visible then scrolls that row on
        // screen so its view can be tapped.
        int position = rows(grid).indexOf(row);
        tap(visible(grid, position));
        ConversationDetailActivity conv = next(ConversationDetailActivity.class);
        // The grid is created after the activity starts, so the caller gets the conversation only
        // once the grid is non-null.
        waitFor(() -> conv.conversationGrid != null);
        return conv;
    }

    /** Replies from the conversation, and waits until the reply screen has closed. */
    static ReplyActivity reply(ConversationDetailActivity conv, String text) {
        tap(conv.findViewById(R.id.btnReply));
        ReplyActivity reply = next(ReplyActivity.class);
        assertTrue(texts(reply).contains("Missing Homework"));
        type(reply, R.id.txtMessage, text);
        tap(reply, "Send");
        waitForToast("Message sent!");
        assertTrue(reply.isFinishing());
        return reply;
    }

    /** Taps the check image of a row. */
    static void check(GridView grid, int position) {
        tap(visible(grid, position).findViewById(R.id.btnCheck));
    }

    /** Scrolls the row into view and gives its view. */
    static View visible(GridView grid, int position) {
        grid.setSelection(position);
        waitFor(() -> grid.getFirstVisiblePosition() <= position && position <= grid.getLastVisiblePosition());
        // getChildAt counts only laid-out children, so the adapter position is offset by the first
        // visible one: position 11 with first visible 8 is child 3.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** The side menu's item with this title. */
    static View menuItem(MainFragmentActivity main, String title) {
        // The menu item is the parent of the TextView that shows its title.
        return (View) find(main.getWindow().getDecorView(), title).getParent();
    }

    /** The texts a menu item shows: its title, and its counter when not hidden. */
    static List<String> shown(View item) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < ((ViewGroup) item).getChildCount(); i++) {
            View child = ((ViewGroup) item).getChildAt(i);
            // A hidden counter fails isShown, so an item without an unread count gives only its
            // title.
            if (child instanceof TextView && child.isShown()) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }

    static String last(List<String> rows) {
        // An empty list throws here, which fails the test.
        return rows.get(rows.size() - 1);
    }

    /** Rows shown, as "name / second text", built as the grid builds them. */
    static List<String> rows(GridView grid) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each view is built fresh with a null convertView, so every adapter item is read, not
            // only the laid-out rows.
            View row = grid.getAdapter().getView(i, null, grid);
            TextView second = (TextView) row.findViewById(R.id.txtEventName);
            // Rows without txtEventName fall back to txtMessage, so both the inbox and the
            // conversation grid can be read.
            if (second == null) {
                second = (TextView) row.findViewById(R.id.txtMessage);
            }
            rows.add(((TextView) row.findViewById(R.id.txtName)).getText() + " / " + second.getText());
        }
        return rows;
    }

    /** Scrolls to the grid's top (dy > 0) or end, then drags the pull-to-refresh view around it by dy. */
    static void pull(GridView grid, float dy) {
        // Positive dy selects row 0 and waits until the grid cannot scroll up any further;
        // negative dy selects the last row and waits until it cannot scroll down.
        grid.setSelection(dy > 0 ? 0 : grid.getCount() - 1);
        waitFor(() -> !grid.canScrollVertically(dy > 0 ? -1 : 1));
        View view = (View) grid.getParent();
        long t = SystemClock.uptimeMillis();
        // The drag starts at y=50 near the top or at y=400 near the end and moves by dy: a dy of
        // -300 goes from 400 to 100. The move and the up are 50 ms apart in event time.
        float y = dy > 0 ? 50 : 400;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    static void menu(MainFragmentActivity main, String item) {
        // Opens the side menu, then taps the item with this title.
        tap(main.findViewById(R.id.btnMainMenu));
        tap(main, item);
    }
}

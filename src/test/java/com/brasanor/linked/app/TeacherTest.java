/*
 * Drives the teacher's screens end to end: sign in, pick students or a class, fill the message
 * form, send, and check what the inbox or a guardian's conversation then shows. Every test starts
 * from signIn and moves between screens with next, which hands back the activity that the last tap
 * opened. The helpers in this class wait until a list, spinner or text box has been filled before
 * reading or tapping it, because each screen loads its data after it opens. Row order in the
 * inbox, spinner contents and toasts are the outputs under test.
 */
package com.brasanor.linked.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A teacher writes to chosen students, to a class, and to one student from the profile. */
public class TeacherTest extends AppTestCase {

    /**
     * Two teacher accounts, both with password secret1. MARIA has a single class, so the Classes
     * menu goes straight to its four children, while JOHN has several, so Classes first lists
     * class rows.
     */
    static final String MARIA = "maria.lopez@school.test", JOHN = "john.carter@school.test";

    @Test
    public void newMessageReachesTheCheckedStudents() {
        MainFragmentActivity main = signIn(MARIA, "secret1");
        SendMessageActivity send = compose(main, "Emma Brown", "Liam Smith");
        choose(send, "Behavior", "Good Behavior", "Great Participation");
        // loaded only waited for some English text; choosing the event replaces it with that
        // event's stock text.
        assertEquals("Your child participated very well in class today.", text(send, R.id.txtMessageEnglish));
        tap(send.findViewById(R.id.btnSpanish));
        // The two language buttons show one text box at a time, and each box keeps what was typed
        // into it while hidden.
        assertFalse(send.findViewById(R.id.txtMessageEnglish).isShown());
        type(send, R.id.txtMessageSpanish, "Gracias por participar.");
        tap(send.findViewById(R.id.btnEnglish));
        type(send, R.id.txtMessageEnglish, "Thanks for taking part.");
        tap(send, "Send");
        waitForToast("Message sent!");
        // A sent message closes the compose screen.
        assertTrue(send.isFinishing());

        // Emma was checked before Liam, yet Liam's row comes first, so the inbox shows the last
        // recipient on top. The third row is older data for Emma, and subList needs at least three
        // rows.
        assertEquals(Arrays.asList("Liam Smith: Great Participation", "Emma Brown: Great Participation",
                "Emma Brown: Homework Completed"), rows(reopenInbox(main)).subList(0, 3));
        clickRow(main, "Liam Smith");
        ConversationDetailActivity conversation = next(ConversationDetailActivity.class);
        // The conversation shows the English text as typed, not the event's stock text.
        waitFor(() -> texts(conversation).contains("Thanks for taking part."));
    }

    @Test
    public void recipientsAndTextsAreChecked() {
        MainFragmentActivity main = signIn(MARIA, "secret1");
        tap(main.findViewById(R.id.btnPlus));
        SelectRecipientActivity select = next(SelectRecipientActivity.class);
        // Next with nothing checked is refused with a toast.
        tap(select, "Next");
        waitForToast("Please select from list!");
        clickRow(select, "Noah Wilson");
        // A second tap on a row unchecks it, so the list is empty again.
        clickRow(select, "Noah Wilson");
        // Clearing the recorded toasts makes the next wait prove that a new toast appeared, not
        // the first one again.
        ShadowToast.reset();
        tap(select, "Next");
        waitForToast("Please select from list!");

        clickRow(select, "Noah Wilson");
        tap(select, "Next");
        SendMessageActivity send = loaded(next(SendMessageActivity.class));
        // Text made only of spaces counts as empty.
        type(send, R.id.txtMessageEnglish, "  ");
        tap(send, "Send");
        waitForToast("Please enter valid message");
        type(send, R.id.txtMessageEnglish, "Hello");
        // English alone is refused as well: both language boxes must hold text.
        type(send, R.id.txtMessageSpanish, "");
        ShadowToast.reset();
        tap(send, "Send");
        waitForToast("Please enter valid message");
        assertFalse(send.isFinishing());
    }

    @Test
    public void classMessageReachesTheWholeClass() {
        MainFragmentActivity main = signIn(JOHN, "secret1");
        openMenu(main, "Classes");
        clickRow(main, "Grade 3 Math");
        // The class list stays on the main screen beneath the new students screen.
        assertTrue(texts(main).containsAll(Arrays.asList("Grade 3 Science", "Grade 4 Reading")));
        SelectRecipientSingleActivity students = next(SelectRecipientSingleActivity.class);
        // The students screen heads its list with the class name.
        assertTrue(texts(students).containsAll(Arrays.asList("Grade 3 Math", "Ava Martinez", "Ethan Wilson", "Mia Martinez")));
        clickRow(students, "Ethan Wilson");
        StudentProfileActivity profile = next(StudentProfileActivity.class);
        waitFor(() -> "Ethan Wilson".equals(text(profile, R.id.txtStudentName)));

        // Back on the students screen, Message class goes straight to the compose screen with the
        // whole class as recipients.
        tap(students, "Message class");
        SendMessageActivity send = loaded(next(SendMessageActivity.class));
        choose(send, "School Events", "Field Trips", "Museum Field Trip");
        tap(send, "Send");
        waitForToast("Message sent!");
        // Each of the three students in the class gets its own row for the one event.
        assertEquals(Arrays.asList("Mia Martinez: Museum Field Trip", "Ethan Wilson: Museum Field Trip",
                "Ava Martinez: Museum Field Trip"), rows(reopenInbox(main)).subList(0, 3));
    }

    @Test
    public void oneClassShowsItsSortedStudents() {
        MainFragmentActivity main = signIn(MARIA, "secret1");
        openMenu(main, "Classes");
        // Children come sorted by name.
        assertEquals(Arrays.asList("Emma Brown", "Liam Smith", "Noah Wilson", "Olivia Garcia"), childNames(main));
        tap(main, "Noah Wilson");
        StudentProfileActivity profile = next(StudentProfileActivity.class);
        waitFor(() -> "Noah Wilson".equals(text(profile, R.id.txtStudentName)));
        assertEquals("Kindergarten A", text(profile, R.id.txtClassName));
    }

    @Test
    public void childListSearchesAndIndexes() {
        MainFragmentActivity main = signIn(MARIA, "secret1");
        openMenu(main, "Classes");
        // Called only to wait until the list is filled, so that its adapter holds all four
        // children.
        childNames(main);
        AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.listview);
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // Rows are Emma 0, Liam 1, Noah 2, Olivia 3. A letter with no child gives the row of the
        // last child before it, so M gives Liam's row 1 and Z gives Olivia's row 3.
        assertEquals(1, section(index, "L"));
        assertEquals(1, section(index, "M"));
        assertEquals(3, section(index, "Z"));

        // The search matches anywhere in the name and ignores case, so "LI" keeps Liam and Olivia.
        type(main, R.id.txtSearch, "LI");
        assertEquals(Arrays.asList("Liam Smith", "Olivia Garcia"), childNames(main));
        // The index follows the filtered list: Olivia is now row 1, and N, with no child, falls
        // back to Liam at row 0.
        assertEquals(1, section(index, "O"));
        assertEquals(0, section(index, "N"));
        type(main, R.id.txtSearch, "zz");
        // childNames can read an empty list, since it only waits until the child count equals the
        // item count.
        assertEquals(new ArrayList<String>(), childNames(main));
        type(main, R.id.txtSearch, "");
        assertEquals(4, childNames(main).size());
    }

    @Test
    public void profileShowsStudentAndContactSends() {
        MainFragmentActivity main = signIn(JOHN, "secret1");
        openMenu(main, "Classes");
        clickRow(main, "Grade 3 Math");
        clickRow(next(SelectRecipientSingleActivity.class), "Ava Martinez");
        StudentProfileActivity profile = next(StudentProfileActivity.class);
        waitFor(() -> texts(profile).contains("Ava Martinez"));
        // The profile shows the guardian's name and the class next to the student.
        assertTrue(texts(profile).containsAll(Arrays.asList("Ana Martinez", "Grade 3 Math")));
        tap(profile.findViewById(R.id.btnContact));
        SendMessageActivity send = loaded(next(SendMessageActivity.class));
        choose(send, "Academics", "Tests", "Upcoming Test & Quiz");
        // Only the Spanish text is typed; the English box keeps the event's stock text, so both
        // boxes hold text when Send is tapped.
        tap(send.findViewById(R.id.btnSpanish));
        type(send, R.id.txtMessageSpanish, "Ava tiene examen el lunes.");
        tap(send, "Send");
        waitForToast("Message sent!");

        logOut(main);
        // The guardian's own account receives the message.
        MainFragmentActivity guardian = signIn("ana.martinez@home.test", "secret1");
        // The new message is the guardian's top inbox row.
        assertEquals("Ava Martinez: Upcoming Test & Quiz", rows(guardian).get(0));
        clickRow(guardian, "Ava Martinez");
        ConversationDetailActivity conversation = next(ConversationDetailActivity.class);
        waitFor(() -> texts(conversation).contains("Ava tiene examen el lunes."));
    }

    @Test
    public void eventsRefusedForAnotherTypeLeaveNothingToSend() throws IOException {
        SendMessageActivity send = compose(signIn(MARIA, "secret1"), "Emma Brown");
        // With the server answering Code 0, the events request made by choosing a type fails, and
        // its Message is shown as a toast.
        networkAnswers("{\"Response\":{\"Code\":0,\"Message\":\"Please try again later.\"}}");
        select(send, R.id.spnrEventType, "Tests");
        waitForToast("Please try again later.");
        // The event spinner stays empty and Send stays disabled, so nothing can be sent.
        assertEquals(0, ((Spinner) send.findViewById(R.id.spnrEvent)).getCount());
        assertFalse(send.findViewById(R.id.btnSend).isEnabled());
    }

    @Test
    public void profileOfAStudentWithNoGuardianOpens() {
        MainFragmentActivity main = signIn(JOHN, "secret1");
        openMenu(main, "Classes");
        clickRow(main, "Grade 4 Reading");
        clickRow(next(SelectRecipientSingleActivity.class), "Lily Adams");
        StudentProfileActivity profile = next(StudentProfileActivity.class);
        // Lily Adams has no guardian; the test passes if her profile loads and its Contact button
        // still reaches a loaded compose screen.
        waitFor(() -> texts(profile).contains("Lily Adams"));
        tap(profile.findViewById(R.id.btnContact));
        loaded(next(SendMessageActivity.class));
    }

    // ---- helpers ----

    /** btnPlus, check the named students, Next: the new message screen with its events loaded. */
    private static SendMessageActivity compose(MainFragmentActivity main, String... names) {
        tap(main.findViewById(R.id.btnPlus));
        SelectRecipientActivity select = next(SelectRecipientActivity.class);
        // clickRow toggles a check, so a name given twice ends up unchecked.
        for (String name : names) {
            clickRow(select, name);
        }
        tap(select, "Next");
        return loaded(next(SendMessageActivity.class));
    }

    private static SendMessageActivity loaded(SendMessageActivity send) {
        // The English box gets text only once the events have loaded, so a non-empty box marks the
        // screen as ready.
        waitFor(() -> text(send, R.id.txtMessageEnglish).length() > 0);
        return send;
    }

    /** Picks category, type and event in turn, each once the spinner before has filled it. */
    private static void choose(SendMessageActivity send, String category, String type, String event) {
        // The order matters: each spinner is filled only after a choice in the one before it.
        select(send, R.id.spnrCategory, category);
        select(send, R.id.spnrEventType, type);
        select(send, R.id.spnrEvent, event);
    }

    private static void select(Activity activity, int id, String item) {
        Spinner spinner = (Spinner) activity.findViewById(id);
        // Waits until the item is among the spinner's entries, which arrive after the previous
        // choice.
        waitFor(() -> position(spinner, item) >= 0);
        spinner.setSelection(position(spinner, item));
        // Waits until the selection has taken effect before the next spinner is used.
        waitFor(() -> item.equals(String.valueOf(spinner.getSelectedItem())));
    }

    private static int position(Spinner spinner, String item) {
        // The adapter is checked on every round because a spinner has none until its data arrives;
        // an item that is absent gives -1.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void openMenu(MainFragmentActivity main, String item) {
        tap(main.findViewById(R.id.btnMainMenu));
        tap(main, item);
    }

    /** Messages from the side menu: a new inbox, loaded again from the server. */
    private static MainFragmentActivity reopenInbox(MainFragmentActivity main) {
        openMenu(main, "Messages");
        // The inbox is rebuilt, so this waits for the new fragment and its grid before any rows
        // are read.
        waitFor(() -> inbox(main) != null && inbox(main).messagesGrid != null);
        return main;
    }

    /** The inbox rows as "student: event", top first. */
    private static List<String> rows(MainFragmentActivity main) {
        AdapterView<?> grid = inbox(main).messagesGrid;
        // Only rows that have been laid out as child views are read, so the list covers the
        // visible rows, not every message.
        waitFor(() -> grid.getChildCount() > 0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtName)).getText() + ": " + ((TextView) row.findViewById(R.id.txtEventName)).getText());
        }
        return rows;
    }

    private static List<String> childNames(MainFragmentActivity main) {
        waitFor(() -> main.findViewById(R.id.listview) != null);
        AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.listview);
        // Reads the names only when every item has a child view, so the list is complete.
        waitFor(() -> list.getChildCount() == list.getCount());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /** The row that the index strip jumps to for this letter. */
    private static int section(SectionIndexer index, String letter) {
        // The index's sections are letters. indexOf turns the letter into its section number,
        // which getPositionForSection maps to a row; a letter missing from the sections is passed
        // on as -1.
        return index.getPositionForSection(Arrays.asList(index.getSections()).indexOf(letter));
    }

    /** Taps the list or grid row that shows this text. */
    private static void clickRow(Activity activity, String text) {
        waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
        View row = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matched text view to the view that sits directly in the list or grid,
        // which is the row that takes the click. The text must therefore lie inside such a row.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        tap(row);
    }
}

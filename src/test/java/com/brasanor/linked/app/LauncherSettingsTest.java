/*
 * Exercises the launcher, guardian registration, Settings (log out, policy pages, push switch,
 * change email) and a start from a notification. Helpers type into a form's EditTexts by id and
 * tap its button. Each screen is either built with Robolectric.buildActivity or picked up with
 * next after the tap that starts it. Stored state is read from the SharedPreferences given by
 * MyPrefs.getMyPrefs, which hold the signed-in email and the fromNoti flag.
 */
package com.brasanor.linked.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.brasanor.linked.ObjectClasses.UserProfile;
import com.brasanor.linked.util.MyPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher, a new guardian, Settings, change email, opened from a notification. */
public class LauncherSettingsTest extends AppTestCase {

    @Test
    public void teacherSignsInThroughTheLauncherAndTheInboxShows() {
        MainFragmentActivity main = signIn("maria.lopez@school.test", "secret1");

        // After sign-in, the static UserProfile.UserType must read Teacher, the inbox must list
        // rows, and the stored Email must match what was typed.
        assertEquals("Teacher", UserProfile.UserType);
        waitFor(() -> texts(main).contains("Emma Brown"));
        assertTrue(texts(main).contains("Homework Completed"));
        assertEquals("maria.lopez@school.test", prefs().getString("Email", null));
    }

    @Test
    public void launcherShowsWhyItRefuses() {
        // A wrong password must produce the invalid-credentials toast.
        Activity launcher = launcher("maria.lopez@school.test", "wrong1");
        waitForToast("Invalid email or password.");

        // A blank field is refused at once: the toast is read right after the tap, with no wait.
        type(launcher, R.id.txtPassword, "");
        tap(launcher.findViewById(R.id.btnSignIn));
        assertEquals("Please enter all fields.", ShadowToast.getTextOfLatestToast());

        type(launcher, R.id.txtEmail, "laura.brown@home.test");
        // New parent with an email that is already registered must refuse: the launcher stays open
        // and no activity is started.
        tap(launcher.findViewById(R.id.btnNewParent));
        waitForToast("You are already registered. Please sign in.");
        assertFalse(launcher.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void newGuardianRegistersAPasswordThenSignsInWithIt() {
        WelcomeParentActivity welcome = welcome("rosa.garcia@home.test");
        // The welcome screen must be prefilled with the email typed on the launcher.
        assertEquals("rosa.garcia@home.test", ((EditText) welcome.findViewById(R.id.txtUserName)).getText().toString());

        // A successful registration finishes the welcome screen, and the new password then signs
        // in as a Guardian.
        register(welcome, "rosa.garcia@home.test", "rose&sun7", "rose&sun7");
        waitForToast("User created successfully.");
        assertTrue(welcome.isFinishing());

        MainFragmentActivity main = signIn("rosa.garcia@home.test", "rose&sun7");
        assertEquals("Guardian", UserProfile.UserType);
        waitFor(() -> texts(main).contains("Olivia Garcia"));
    }

    @Test
    public void welcomeChecksEachFieldBeforeRegistering() {
        WelcomeParentActivity welcome = welcome("rosa.garcia@home.test");

        // Each call breaks one rule, and each toast is read at once. The four cases are: an empty
        // confirmation, an email without @, passwords that differ, and "gard7", whose 5 characters
        // are below the required 6.
        register(welcome, "rosa.garcia@home.test", "garden7", "");
        assertEquals("Please enter all fields.", ShadowToast.getTextOfLatestToast());
        register(welcome, "rosa.garcia", "garden7", "garden7");
        assertEquals("Invalid email.", ShadowToast.getTextOfLatestToast());
        register(welcome, "rosa.garcia@home.test", "garden7", "garden8");
        assertEquals("Passwords do not match.", ShadowToast.getTextOfLatestToast());
        register(welcome, "rosa.garcia@home.test", "gard7", "gard7");
        assertEquals("Password must be atleast of 6 characters.", ShadowToast.getTextOfLatestToast());

        // No attempt registered, so a sign-in with the last password is refused with the
        // register-first toast.
        assertFalse(welcome.isFinishing());
        launcher("rosa.garcia@home.test", "gard7");
        waitForToast("Please register first.");
    }

    @Test
    public void logOutRemovesTheStoredSignInAndOpensTheLauncher() {
        MainFragmentActivity main = settings("maria.lopez@school.test");

        // Log out must clear both stored credentials, finish the main screen and open the
        // launcher.
        tap(main, "Log out");

        assertNull(prefs().getString("Email", null));
        assertNull(prefs().getString("Password", null));
        assertTrue(main.isFinishing());
        Activity launcher = next(ParentsTeachdersSelectionActivity.class);
        assertTrue(texts(launcher).contains("New parent"));
    }

    @Test
    public void privacyPolicyTermsAndPushSettingsOpenFromSettings() {
        MainFragmentActivity main = settings("laura.brown@home.test");

        tap(main, "Privacy policy");
        // The expected texts come from the app's own string resources, so these checks follow any
        // change of wording.
        assertTrue(texts(next(PrivacyPolicyActivity.class)).contains(main.getString(R.string.privacypolicy_text)));
        tap(main, "Terms of use");
        assertTrue(texts(next(TermsActivity.class)).contains(main.getString(R.string.terms_text)));
        tap(main, "Push notifications");
        assertTrue(texts(next(PushSettingActivity.class)).contains("Push notifications"));
    }

    @Test
    public void pushSettingTurnedOffStaysOffWhenOpenedAgain() {
        MainFragmentActivity main = settings("laura.brown@home.test");
        tap(main, "Push notifications");
        Switch on = (Switch) next(PushSettingActivity.class).findViewById(R.id.swPush);
        // The switch must start checked.
        waitFor(() -> on.isChecked());

        // Turning it off opens a dialog, which must close before Settings is used again.
        tap(on);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        tap(main, "Push notifications");
        Switch off = (Switch) next(PushSettingActivity.class).findViewById(R.id.swPush);
        // The reopened screen's switch must read off once its dialog closes, so the choice
        // persists between openings.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(off.isChecked());
    }

    @Test
    public void changeEmailRowIsHiddenForATeacherOnly() {
        // A null from find means no view shows the text: a teacher's Settings lack the row and a
        // guardian's have it.
        assertNull(find(settings("maria.lopez@school.test").getWindow().getDecorView(), "Change email"));
        assertNotNull(find(settings("laura.brown@home.test").getWindow().getDecorView(), "Change email"));
    }

    @Test
    public void guardianChangesEmailAndSignsInWithTheNewOne() {
        MainFragmentActivity main = settings("laura.brown@home.test");
        tap(main, "Change email");
        ChangeEmailActivity change = next(ChangeEmailActivity.class);

        changeEmail(change, "laura.brown@home.test", "laura.b@home.test");
        // This change is confirmed by an alert message, not a toast.
        waitFor(() -> "Your email has been changed.".equals(alertMessage()));

        // After the change, the new address signs in with the old password and becomes
        // UserProfile.Email.
        signIn("laura.b@home.test", "secret1");
        assertEquals("laura.b@home.test", UserProfile.Email);
    }

    @Test
    public void changeEmailChecksBeforeSending() {
        // Built directly, without signing in, because every case here is refused before anything
        // is sent.
        ChangeEmailActivity change = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();

        changeEmail(change, "laura.brown@home.test", "");
        assertEquals("Please enter both email addresses.", ShadowToast.getTextOfLatestToast());
        changeEmail(change, "laura.brown@home.test", "laura.b");
        assertEquals("Please enter valid email addresses.", ShadowToast.getTextOfLatestToast());
        changeEmail(change, "laura.brown@home.test", "laura.brown@home.test");
        assertEquals("The new email must differ from the old one.", ShadowToast.getTextOfLatestToast());
        // None of the three refusals may open a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        tap(change.findViewById(R.id.imgArrow));
        assertTrue(change.isFinishing());
    }

    @Test
    public void openedFromANotificationShowsNotificationsFirst() {
        // Setting fromNoti to Yes before sign-in makes the main screen open on notifications
        // instead of the inbox and hide the archive button. The flag is then reset to the empty
        // string.
        prefs().edit().putString("fromNoti", "Yes").commit();
        launcher("laura.brown@home.test", "secret1");

        MainFragmentActivity main = next(MainFragmentActivity.class);
        waitFor(() -> texts(main).contains("Maria Lopez sent you a message."));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NotificationFragment"));
        assertNull(inbox(main));
        assertEquals(View.GONE, main.findViewById(R.id.btnArchive).getVisibility());
        assertEquals("", prefs().getString("fromNoti", ""));
    }

    private static SharedPreferences prefs() {
        // Both the tests and the app read the same preferences file through MyPrefs.
        return MyPrefs.getMyPrefs(RuntimeEnvironment.getApplication());
    }

    /** The launcher with the fields typed and Sign in tapped. */
    private static Activity launcher(String email, String password) {
        // A fresh launcher is built on every call, so text typed earlier never carries over.
        Activity launcher = Robolectric.buildActivity(ParentsTeachdersSelectionActivity.class).setup().get();
        type(launcher, R.id.txtEmail, email);
        type(launcher, R.id.txtPassword, password);
        tap(launcher.findViewById(R.id.btnSignIn));
        return launcher;
    }

    private static WelcomeParentActivity welcome(String email) {
        // Only the email is typed before New parent is tapped; next returns the welcome screen
        // that this tap starts.
        Activity launcher = Robolectric.buildActivity(ParentsTeachdersSelectionActivity.class).setup().get();
        type(launcher, R.id.txtEmail, email);
        tap(launcher.findViewById(R.id.btnNewParent));
        return next(WelcomeParentActivity.class);
    }

    private static void register(Activity welcome, String email, String password, String confirm) {
        type(welcome, R.id.txtUserName, email);
        type(welcome, R.id.txtPassword, password);
        type(welcome, R.id.txtConfirmPassword, confirm);
        tap(welcome.findViewById(R.id.btnRegister));
    }

    private static void changeEmail(Activity change, String oldEmail, String newEmail) {
        type(change, R.id.etOldEmail, oldEmail);
        type(change, R.id.etNewEmail, newEmail);
        tap(change.findViewById(R.id.btnChangeEmail));
    }

    /**
     * Always signs in with secret1, then opens Settings and waits until its Log out row appears.
     */
    private static MainFragmentActivity settings(String email) {
        MainFragmentActivity main = signIn(email, "secret1");
        tap(main.findViewById(R.id.btnMainMenu));
        tap(main, "Settings");
        waitFor(() -> find(main.getWindow().getDecorView(), "Log out") != null);
        return main;
    }

    private static String alertMessage() {
        // String.valueOf turns a missing message into "null", so the equality check given to
        // waitFor fails instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}

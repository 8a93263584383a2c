package webservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasanor.linked.app.ParentsTeachdersSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, with Robolectric as the app's host: brings the web-service stand-in up on 127.0.0.1,
 * points the server setting at it, opens the launcher and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        SchoolServer server = SchoolServer.start();
        System.setProperty("service.url", server.url());
        ParentsTeachdersSelectionActivity launcher = Robolectric.buildActivity(ParentsTeachdersSelectionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Server: " + server.url());
        print(launcher.getWindow().getDecorView().findViewById(android.R.id.content), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")") + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

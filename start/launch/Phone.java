/*
 * The system's part when the app runs under Robolectric: it shows each activity the app starts
 * over the last one (pausing and stopping that one), and when the top one finishes it goes away
 * and the one below resumes, as Android's activity stack does.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.Deque;

public class Phone {
    private final Deque<ActivityController<? extends Activity>> m_stack = new ArrayDeque<>();

    /** Launches the activity as the launcher does, then shows what it starts. */
    public Activity launch(Class<? extends Activity> type) {
        return show(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the main looper, then brings the stack up to date and returns the top activity. */
    public Activity settle() {
        shadowOf(Looper.getMainLooper()).idle();
        while (!m_stack.isEmpty() && m_stack.peek().get().isFinishing()) {
            m_stack.pop().pause().stop().destroy();
            if (!m_stack.isEmpty()) {
                m_stack.peek().restart().resume();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? top() : show(next);
    }

    public Activity top() {
        return m_stack.isEmpty() ? null : m_stack.peek().get();
    }

    private Activity show(Intent intent) {
        if (!m_stack.isEmpty()) {
            m_stack.peek().pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            m_stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }
}

/*
 * Shared host steps for Robolectric tests. reset and settle bracket each test; waitFor and advance
 * run the main looper, the only way the server's answers reach handlers and screens. next and
 * awaitNext turn recorded start intents into running activities, because Robolectric only records
 * them. register and login take a member through the app's registration calls and the portal
 * screen; reset must run first so that ProtocalScheduler has its context.
 */
package com.vellanex.Ucare.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellanex.Ucare.MainActivity;
import com.vellanex.Ucare.PortalActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;
import com.vellanex.Ucare.Util.MdSecurityUtil;
import com.vellanex.Ucare.protocal.ProtocalScheduler;
import com.vellanex.Ucare.protocal.WsObject;
import com.vellanex.Ucare.protocal.api.core.registrations.sendRegistrationPhoneOne;
import com.vellanex.Ucare.protocal.api.core.registrations.sendRegistrationSubmitInfoOne;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/** The host's side of a run: the stand-in server, the main looper, and the screens a user walks. */
public final class App {

    private App() {
    }

    /** Starts the stand-in server (once per run) and forgets any login of an earlier test. */
    public static void reset() {
        StubServer.start();
        TokenMaintainer.resetAllState();
        ProtocalScheduler.setContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Ends a test: waits for the requests still in flight and lets their answers in, so that none
     * reaches the next test, whose set-up would run it against screens that are gone.
     */
    public static void settle() {
        // Reads the private static sExecutor by reflection. The loop idles the main looper every
        // 10 ms until the executor has no running task and an empty queue, or until 5 seconds
        // pass.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(ProtocalScheduler.class, "sExecutor");
        long end = System.currentTimeMillis() + 5000;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while ((requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) && System.currentTimeMillis() < end);
        // A last idle delivers any answer posted after the final check of the executor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, so that the server's answers arrive, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // A real-time limit of 15 seconds, not looper time, because answers come from background
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The pause gives background request threads time to run between looper idles.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what was posted for that time. */
    public static void advance(long millis) {
        // Moves the looper's fake clock forward; for example, advance(500) runs the tips list's
        // delayed load, while advance(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so it is ready to be
        // clicked and read.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits until {@code expected} is asked for (others asked for meanwhile are passed over), then starts it. */
    public static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor(() -> {
            Intent intent;
            // Drains the queue until a match is found; intents for other classes are dropped, and
            // any after the match stay queued.
            while (started.get() == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
                    started.set(intent);
                }
            }
            return started.get() != null;
        });
        return Robolectric.buildActivity(expected, started.get()).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view to click", view);
        view.performClick();
    }

    /** The guide's enter button: shown on its last page only. */
    public static View enterButton(ViewGroup guide) {
        // Waits until the guide has pages and returns the first one whose enter button is VISIBLE.
        waitFor(() -> guide.getChildCount() > 0);
        for (int i = 0; i < guide.getChildCount(); i++) {
            View button = guide.getChildAt(i).findViewById(R.id.btn_jinru);
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        throw new AssertionError("no enter button");
    }

    /** Opens an account through the app's own registration calls, with the code the server logged. */
    public static void register(String phone, String password) {
        // One reference holds each answer in turn; it is cleared before the second call so that
        // the second wait does not pass on the first answer.
        AtomicReference<WsObject.WsVerificationCodeOne> answer = new AtomicReference<>();
        sendRegistrationPhoneOne.send(phone, new sendRegistrationPhoneOne.Request(),
                new ProtocalScheduler.Handler<sendRegistrationPhoneOne.Response>() {
                    @Override
                    protected void onSuccess(sendRegistrationPhoneOne.Response response) {
                        answer.set(response.Result);
                    }
                });
        waitFor(() -> answer.get() != null);
        answer.set(null);
        try {
            // The password is sent as getMd(phone + password), the same form the direct login call
            // uses, with the verification code StubServer recorded for this phone.
            sendRegistrationSubmitInfoOne.send(phone, MdSecurityUtil.getMd(phone + password),
                    StubServer.codeFor(phone), new sendRegistrationSubmitInfoOne.Request(),
                    new ProtocalScheduler.Handler<sendRegistrationSubmitInfoOne.Response>() {
                        @Override
                        protected void onSuccess(sendRegistrationSubmitInfoOne.Response response) {
                            answer.set(response.Result);
                        }
                    });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitFor(() -> answer.get() != null);
        // A code of 1 means the account was created; any other code fails the test here.
        assertEquals(1, answer.get().code);
    }

    /** Launches the app as the launcher does, past the first-run guide. */
    public static PortalActivity portal() {
        // Writing FirstStatics and passing "first" as false skips the first-run guide, so the
        // portal opens at the login form.
        new PortalActivity.FirstStatics(RuntimeEnvironment.getApplication()).write();
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class,
                new Intent().putExtra("first", false)).setup().get();
        return portal;
    }

    /** Logs in from the login screen as a member would and opens the main screen. */
    public static MainActivity login(String phone, String password) {
        PortalActivity portal = portal();
        type(portal, R.id.username, phone);
        type(portal, R.id.pwd, password);
        click(portal, R.id.rl_log);
        // awaitNext rather than next, because the portal may start other activities before
        // MainActivity, and the login answer arrives only through the looper.
        return awaitNext(portal, MainActivity.class);
    }
}

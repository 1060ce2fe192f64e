/*
 * Drives the portal screen under Robolectric through the first-run guide, login by hand, a refused
 * login, login from saved credentials, and the exit dialog on back. Each test starts with
 * App.reset and ends with App.settle. Members registered through App.register and credentials
 * written through LoginStatics therefore belong to one test only. No test depends on another
 * having run first.
 */
package com.vellanex.Ucare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vellanex.Ucare.host.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs A1 to A4: the first-run guide, logging in by hand and by itself, leaving. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    @After
    public void tearDown() {
        App.settle();
    }

    @Before
    public void setUp() {
        App.reset();
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageLeadsToTheLoginForm() {
        // setup() takes the activity through create, start and resume. The guide is read only
        // after App.advance, so the screen has run past its start.
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
        App.advance(1000);
        ViewPager guide = (ViewPager) portal.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(4, guide.getAdapter().getCount());

        // Index 3 is the last of the four pages counted above, so its enter button should close
        // the guide. Passing false makes the move immediate, with no scroll.
        guide.setCurrentItem(3, false);
        App.enterButton(guide).performClick();

        // After entering, the first-run flag reads false, which keeps the guide from showing on
        // the next launch. The login container replaces the pager.
        assertFalse(new PortalActivity.FirstStatics(portal).load());
        assertEquals(View.VISIBLE, portal.findViewById(R.id.container).getVisibility());
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void aRegisteredMemberLogsInAndTheCredentialsAreKept() throws Exception {
        App.register("13900000001", "secret1");
        MainActivity main = App.login("13900000001", "secret1");
        assertTrue(TokenMaintainer.isAvailable());
        // the login's digest is kept, not the password
        assertEquals(com.vellanex.Ucare.Util.MdSecurityUtil.getMd("13900000001secret1"),
                new PortalActivity.LoginStatics(main).load().pwd);
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() {
        App.register("13900000002", "secret2");
        PortalActivity portal = App.portal();
        portal.findViewById(R.id.rl_log).performClick();
        // With both fields empty, the click is refused at once with the deficiency toast, before
        // any request is made.
        assertEquals(portal.getString(R.string.portal_dialog_info_deficiency), ShadowToast.getTextOfLatestToast());

        App.type(portal, R.id.username, "13900000002");
        App.type(portal, R.id.pwd, "wrong-one");
        App.click(portal, R.id.rl_log);
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A wrong password is refused by an alert dialog built from the answer, so the test waits
        // for the dialog. The null next activity and the unavailable token show nothing was
        // started or kept.
        assertEquals("账号或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(portal).getNextStartedActivity());
        assertFalse(TokenMaintainer.isAvailable());
    }

    @Test
    public void savedCredentialsLogInByThemselves() throws Exception {
        App.register("13900000003", "secret3");
        // Writes the phone and the digest of phone plus password, the same shape the previous test
        // reads back. The portal then finds saved credentials when it starts.
        new PortalActivity.LoginStatics(org.robolectric.RuntimeEnvironment.getApplication())
                .write("13900000003", com.vellanex.Ucare.Util.MdSecurityUtil.getMd("13900000003secret3"));
        PortalActivity portal = App.portal();
        // Nothing is started at once; the automatic login reaches MainActivity only after the time
        // advance.
        assertNull(shadowOf(portal).getNextStartedActivity());
        App.advance(500);
        App.awaitNext(portal, MainActivity.class);
        assertTrue(TokenMaintainer.isPassword("secret3")); // the change of password still knows it
    }

    @Test
    public void backOnTheLoginScreenAsksAndLeaves() {
        PortalActivity portal = App.portal();
        portal.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(portal.getString(R.string.query_exit), shadowOf(dialog).getMessage().toString());
        // Confirming with the positive button should finish the portal. The test waits for
        // isFinishing rather than asserting it at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(portal::isFinishing);
    }
}

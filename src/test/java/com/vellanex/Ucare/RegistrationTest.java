/*
 * Exercises registration in two steps, the forgotten-password path and the avatar pick against
 * StubServer. StubServer.codeFor gives back the verification code sent to a phone. stepOne walks
 * from the portal into Registrationone and fills the phone, the code and the password twice. It
 * leaves the submit click to each test, so one form can be checked for success or refusal.
 * Registrationtwo gets the new member's id as the "customerid" extra. A finished profile leads
 * back to the portal, where the member logs in through App.login like anyone else.
 */
package com.vellanex.Ucare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.vellanex.Ucare.Registrations.ForgetPasswordActivity;
import com.vellanex.Ucare.Registrations.Registrationone;
import com.vellanex.Ucare.Registrations.Registrationtwo;
import com.vellanex.Ucare.host.App;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Jobs A5 to A7: registering in two steps, and a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @After
    public void tearDown() {
        App.settle();
    }

    @Before
    public void setUp() {
        App.reset();
    }

    /**
     * Opens Registrationone from the portal's registration button and asks for a code. It waits
     * until the stub holds a code for this phone before typing it, because the request from
     * bt_get_code answers later. Typing any earlier would read a null code.
     */
    private static Registrationone stepOne(String phone, String password) {
        PortalActivity portal = App.portal();
        App.click(portal, R.id.rl_portal_registration);
        Registrationone one = App.next(portal, Registrationone.class);
        App.type(one, R.id.ed_phone_number, phone);
        App.click(one, R.id.bt_get_code);
        App.waitFor(() -> StubServer.codeFor(phone) != null);
        App.type(one, R.id.ed_verification_code, StubServer.codeFor(phone));
        App.type(one, R.id.ed_password, password);
        App.type(one, R.id.ed_affirm_password, password);
        return one;
    }

    @Test
    public void aNewMemberRegistersFillsTheProfileWithAnAvatarAndLogsIn() throws Exception {
        Registrationone one = stepOne("13911110001", "newpass1");
        App.click(one, R.id.bt_registration_submit);
        Registrationtwo two = App.awaitNext(one, Registrationtwo.class);
        // A positive customer id shows step one created the member before step two opened.
        assertTrue(two.getIntent().getIntExtra("customerid", 0) > 0);

        // Writes a real 40 by 40 PNG into the cache dir, so the file URI handed back below points
        // at readable image bytes.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        App.click(two, R.id.set_header);
        // Answers the picker that set_header started with RESULT_OK and the file's URI, as a
        // gallery would. The upload that follows is confirmed by waiting for its toast.
        shadowOf(two).receiveResult(shadowOf(two).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        App.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        App.type(two, R.id.ed_my_name, "张三");
        App.click(two, R.id.sex_male);
        App.type(two, R.id.birth, "1980-05-06");
        App.type(two, R.id.height, "175");
        App.type(two, R.id.weight, "70");
        App.click(two, R.id.single);
        App.click(two, R.id.bt_submit);
        // Submitting the profile returns to the portal and finishes step two rather than logging
        // in. The login below proves the profile was kept: four tabs and the name just typed.
        App.awaitNext(two, PortalActivity.class);
        assertTrue(two.isFinishing());

        MainActivity main = App.login("13911110001", "newpass1");
        assertEquals(4, ((android.widget.TabHost) main.findViewById(R.id.tabhost)).getTabWidget().getTabCount());
        assertEquals("张三", TokenMaintainer.getName());
    }

    @Test
    public void aShortPasswordAndAUsedPhoneAreRefused() {
        // The phone is registered first, so asking for a code for it again is refused. Some toast
        // appears, but never the one shown when a code goes out.
        App.register("13911110002", "usedpass");
        Registrationone one = App.next(clickRegister(), Registrationone.class);
        App.type(one, R.id.ed_phone_number, "13911110002");
        App.click(one, R.id.bt_get_code);
        App.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse("验证码已发送注意查收".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh phone with a five-character password passes the code step. Submit refuses it
        // with the length toast, and no step two is started.
        Registrationone fresh = stepOne("13911110003", "12345");
        App.click(fresh, R.id.bt_registration_submit);
        assertEquals("请设置长度6位以上密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fresh).getNextStartedActivity());
    }

    /**
     * Opens the portal and clicks registration; the caller takes Registrationone from the portal's
     * next started activity.
     */
    private static PortalActivity clickRegister() {
        PortalActivity portal = App.portal();
        App.click(portal, R.id.rl_portal_registration);
        return portal;
    }

    @Test
    public void aForgottenPasswordIsReplacedAndOnlyTheNewOneLogsIn() {
        App.register("13911110004", "oldpass1");
        PortalActivity portal = App.portal();
        App.click(portal, R.id.portal_forget_the_password);
        ForgetPasswordActivity forget = App.next(portal, ForgetPasswordActivity.class);
        App.type(forget, R.id.ed_phone_number, "13911110004");
        App.click(forget, R.id.bt_get_code);
        App.waitFor(() -> "验证码已发送注意查收".equals(ShadowToast.getTextOfLatestToast()));
        App.type(forget, R.id.ed_verification_code, StubServer.codeFor("13911110004"));
        App.type(forget, R.id.ed_password, "newpass2");
        App.type(forget, R.id.ed_affirm_password, "newpass2");
        App.click(forget, R.id.bt_registration_submit);
        // Submitting a matching new password with the stub's code leads back to the portal.
        App.awaitNext(forget, PortalActivity.class);

        PortalActivity again = App.portal();
        App.type(again, R.id.username, "13911110004");
        App.type(again, R.id.pwd, "oldpass1");
        App.click(again, R.id.rl_log);
        // On a new portal the old password now gets the refusal dialog, while the new one logs in
        // below.
        App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        App.login("13911110004", "newpass2");
        assertTrue(TokenMaintainer.isAvailable());
    }

    @Test
    public void anAvatarThatCannotBeReadLeavesTheProfileSubmittable() {
        // Builds step two directly with customer id 1, skipping step one, so only the avatar path
        // is tested.
        Registrationtwo two = Robolectric.buildActivity(Registrationtwo.class,
                new Intent().putExtra("customerid", 1)).setup().get();
        App.click(two, R.id.set_header);
        shadowOf(two).receiveResult(shadowOf(two).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://nobody/1")));
        App.click(two, R.id.bt_submit);
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
    }
}

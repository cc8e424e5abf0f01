/*
 * Drives the account screens end to end under Robolectric against the stub server that AppTestCase
 * starts for each test. A test starts an activity, types into its fields, clicks, then waits for
 * the resulting toast or the next activity the screen starts. Server state is checked with direct
 * requests such as loginStatus, and the stored session through the jrdr.setting preferences. SMS
 * codes are read back from the stub's /stub/sms endpoint.
 */
package com.bririlin.bibicargo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bririlin.bibicargo.bibi.BiBiGoodsListActivity;
import com.bririlin.bibicargo.bibi.BottomNavigationActivity;
import com.bririlin.bibicargo.bibi.ForgetPwdActivity;
import com.bririlin.bibicargo.bibi.LoginActivity;
import com.bririlin.bibicargo.bibi.R;
import com.bririlin.bibicargo.bibi.UserModifyPasswordActivity;
import com.bririlin.bibicargo.bibi.UserRegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** J1 start, J2 log in, J3 register, J4 reset and J5 change the password. */
public class AccountTest extends AppTestCase {

    /**
     * Logs in straight against the server, bypassing the screens. The tests treat "1" as accepted
     * and "0" as refused.
     */
    private String loginStatus(String telephone, String password) {
        return post("/app/UserCenter/Login", "telephone", telephone, "password", password)
                .getAsJsonObject("LoginResponse").get("status").getAsString();
    }

    @Test
    public void launcherShowsLoginFormOrSkipsItWithAStoredToken() {
        // Uses the launcher intent rather than the class, so this also checks that LoginActivity
        // is the app's entry point.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        LoginActivity login = start(launch);
        assertEquals("登錄", text(login, R.id.tv_title));
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_password).getVisibility());
        assertFalse(login.isFinishing());

        // With a stored token the same intent must skip the form: the screen starts the main
        // screen, finishes itself and shows the stored phone number.
        logIn();
        LoginActivity again = start(launch);
        nextStarted(again, BottomNavigationActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(PHONE, text(again, R.id.et_telephone));
    }

    @Test
    public void logInStoresTheSessionAndOpensTheMainScreen() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnLogin);
        // The empty-field check runs before any request, so the toast is read at once instead of
        // waited for.
        assertEquals("手機號碼或密碼不能為空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_telephone, PHONE);
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btnLogin);
        // A refused login must leave the token unset in the preferences file the app writes.
        waitForToast("手機號碼或密碼錯誤");
        assertEquals("", settings().getString("token", ""));

        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btnLogin);
        nextStarted(login, BottomNavigationActivity.class);
        assertFalse(settings().getString("token", "").isEmpty());
        // userId 1 and this nickname belong to the stub's demo user, the same values logIn()
        // stores.
        assertEquals("1", settings().getString("userId", ""));
        assertEquals("陳大文", settings().getString("nickname", ""));
        assertEquals(PHONE, settings().getString("telephone", ""));
    }

    @Test
    public void registerSendsACodeAndCreatesTheAccount() {
        UserRegisterActivity register = start(UserRegisterActivity.class);
        type(register, R.id.et_telephone, PHONE);
        click(register, R.id.button_register_code);
        // PHONE is already registered, so the code request is refused and the button keeps its
        // label instead of counting down.
        waitForToast("該手機號碼已註冊");
        assertEquals("獲取驗證碼", text(register, R.id.button_register_code));

        type(register, R.id.et_telephone, "98765432");
        click(register, R.id.button_register_code);
        waitForToast("驗證碼已發送");
        // The label ending in 秒 shows the countdown began, and only then is the code fetched from
        // the stub.
        waitFor(() -> text(register, R.id.button_register_code).endsWith("秒"));
        String code = post("/stub/sms?telephone=98765432").get("code").getAsString();

        click(register, R.id.button_confirm);
        // The name is checked before the code and the passwords, so this toast comes first.
        assertEquals("請輸入姓名/稱呼", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_username, "黃小明");
        type(register, R.id.et_phone_code, code);
        type(register, R.id.et_new_password_one, "abc123");
        type(register, R.id.et_new_password_two, "abc124");
        click(register, R.id.button_confirm);
        assertEquals("輸入兩次密碼不一致", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_new_password_two, "abc123");
        click(register, R.id.button_confirm);
        nextStarted(register, LoginActivity.class);
        // Registration is confirmed by logging in on the server with the new credentials.
        assertEquals("1", loginStatus("98765432", "abc123"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        click(forget, R.id.buttonUpdate);
        assertEquals("請輸入手機號碼", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_telephone, "90000000");
        click(forget, R.id.buttonGetPhoneCode);
        waitForToast("該手機號碼未註冊");

        type(forget, R.id.et_telephone, PHONE);
        click(forget, R.id.buttonGetPhoneCode);
        waitFor(() -> text(forget, R.id.buttonGetPhoneCode).endsWith("秒"));
        String code = post("/stub/sms?telephone=" + PHONE).get("code").getAsString();
        type(forget, R.id.et_phone_code, code);
        type(forget, R.id.new_password_one, "newpass");
        type(forget, R.id.new_password_two, "newpass");
        click(forget, R.id.buttonUpdate);
        nextStarted(forget, LoginActivity.class);
        // The old password must now be refused and the new one accepted.
        assertEquals("0", loginStatus(PHONE, PASSWORD));
        assertEquals("1", loginStatus(PHONE, "newpass"));
    }

    @Test
    public void changingThePasswordEndsTheSession() {
        logIn();
        UserModifyPasswordActivity modify = start(UserModifyPasswordActivity.class);
        type(modify, R.id.old_password, PASSWORD);
        type(modify, R.id.new_password_one, "changed");
        click(modify, R.id.button_confirm);
        // Leaving the confirmation field empty is caught before any request is sent.
        assertEquals("請輸入新密碼", ShadowToast.getTextOfLatestToast());

        type(modify, R.id.new_password_two, "changed");
        click(modify, R.id.button_confirm);
        nextStarted(modify, LoginActivity.class);
        // Changing the password must also clear the stored token, not just open the login screen.
        assertEquals("", settings().getString("token", ""));
        assertEquals("1", loginStatus(PHONE, "changed"));
    }

    @Test
    public void anUnknownTokenSendsTheUserToLogIn() {
        // The server rejects this token, so the list screen must open login and finish itself.
        settings().edit().putString("token", "expired").commit();
        BiBiGoodsListActivity list = start(BiBiGoodsListActivity.class);
        nextStarted(list, LoginActivity.class);
        waitFor(list::isFinishing);

        // With no token at all, the redirect and its toast have happened by the time start
        // returns, so nothing is waited for.
        settings().edit().clear().commit();
        UserModifyPasswordActivity modify = start(UserModifyPasswordActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登錄失效，請重新登錄", ShadowToast.getTextOfLatestToast());
    }
}

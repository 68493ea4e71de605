/*
 * Covers the start screen. Picking a region sets the language and opens the login dialog with that
 * region's terms text, and sign-in checks email, then password, before the backend is asked. It
 * also covers password reset, the Facebook agreement check and the terms popup over the blur
 * layer. Stored regions seen here are 2 for Korea and 3 for Taiwan, and an account's own region
 * wins over the tapped button when it has one.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class HomeActivityTest extends AppTest {

    /**
     * The same terms view id is read after choosing a region and inside the terms popup.
     */
    private static String terms(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.dialog_terms)).getText().toString();
    }

    @Test
    public void choosingARegionSetsTheLanguageAndOpensTheLoginDialogWithItsTerms() {
        HomeActivity home = chooseRegion(R.id.region_china_button);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_login_dialog).getVisibility());
        // The Facebook section is hidden for China and shown for Korea.
        assertEquals(View.GONE, home.findViewById(R.id.dialog_login_fb_section).getVisibility());
        assertEquals(Util.readRawTextFile(app(), "cn_Cn.txt"), terms(home));
        assertEquals(SettingsManager.LanguageType.SC, SettingsManager.getInstance(home).getCurrentLanguage());

        home = chooseRegion(R.id.region_korea_button);
        assertEquals(View.VISIBLE, home.findViewById(R.id.dialog_login_fb_section).getVisibility());
        assertEquals(Util.readRawTextFile(app(), "kr_Kr.txt"), terms(home));
        assertEquals(SettingsManager.LanguageType.KR, SettingsManager.getInstance(home).getCurrentLanguage());
    }

    @Test
    public void signInChecksEmailThenPasswordAndEntersWithTheAccountsRegion() throws Exception {
        String email = newEmail();
        Backend.createUser(email, "kr", null);
        HomeActivity home = chooseRegion(R.id.region_taiwan_button);

        click(home, R.id.dialog_login_signin_button);
        assertEquals(string(R.string.error_email), latestToast());
        type(home, R.id.dialog_login_email, email);
        click(home, R.id.dialog_login_signin_button);
        assertEquals(string(R.string.error_password), latestToast());
        // The empty email fails first; with an email but no password the password error shows.
        // Both come without any wait, giving exactly two toasts.
        assertEquals(2, ShadowToast.shownToastCount());

        type(home, R.id.dialog_login_password, "wrong-password");
        click(home, R.id.dialog_login_signin_button);
        // The wrong password goes to the backend, so the third toast is awaited rather than read
        // at once. Its text is the same error as for an empty password.
        waitUntil("the wrong password toast", () -> ShadowToast.shownToastCount() == 3);
        assertEquals(string(R.string.error_password), latestToast());

        type(home, R.id.dialog_login_password, PASSWORD);
        click(home, R.id.dialog_login_signin_button);
        enteredEvent(home);
        // The account was created with region kr, so the stored region is 2 and the language
        // Korean even though Taiwan was tapped.
        assertEquals(2, PreferenceCenter.getRegion(home));
        assertEquals(SettingsManager.LanguageType.KR, SettingsManager.getInstance(home).getCurrentLanguage());
    }

    @Test
    public void anAccountStoredWithoutARegionSignsInWithTheRegionTapped() throws Exception {
        String email = newEmail();
        String id = Backend.createUser(email, "kr", null).getString("objectId");
        // A Parse Delete operation removes the region field from the user, so sign-in falls back
        // to the tapped Taiwan button, stored as 3.
        Backend.call("PUT", "users/" + id, new JSONObject().put("region", new JSONObject().put("__op", "Delete")));
        enteredEvent(signIn(R.id.region_taiwan_button, email));
        assertEquals(3, PreferenceCenter.getRegion(app()));
    }

    @Test
    public void resetPasswordSendsTheMailUnlessTheEmailIsEmpty() throws Exception {
        String email = newEmail();
        Backend.createUser(email, "tw", null);
        HomeActivity home = chooseRegion(R.id.region_taiwan_button);
        click(home, R.id.dialog_login_forget_password);

        // Confirming with an empty email shows no toast and keeps the reset dialog open.
        click(home, R.id.dialog_forgot_password_confirm_button);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_forget_password_dialog).getVisibility());

        type(home, R.id.dialog_forget_password_email, email);
        click(home, R.id.dialog_forgot_password_confirm_button);
        waitUntil("the reset toast", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(string(R.string.notify_reset_password), latestToast());
        // A successful reset returns to the login dialog after its notify toast.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_login_dialog).getVisibility());
        // The analytics hit is logged under the Analytics tag and must name the ForgetPW action
        // without containing the user's email.
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
        assertTrue(hits.stream().anyMatch(hit -> hit.msg.contains("ForgetPW")));
        assertTrue(hits.stream().noneMatch(hit -> hit.msg.contains(email)));
        // The stub parse server is expected to write each sent mail to a file in this folder whose
        // name ends with the recipient's email and .txt.
        File mail = new File("stubs/parse-server/mail");
        waitUntil("the reset mail", () -> mailTo(mail, email) != null);
        assertTrue(Files.readString(mailTo(mail, email).toPath()).contains("Subject: "));
    }

    private static File mailTo(File folder, String email) {
        // listFiles returns null when the folder does not exist yet, so both null and an empty
        // array mean no mail yet. With several matches, the first listed is used.
        File[] mails = folder.listFiles((dir, name) -> name.endsWith(email + ".txt"));
        return mails == null || mails.length == 0 ? null : mails[0];
    }

    @Test
    public void facebookLoginNeedsTheAgreementAndReportsTheCancel() {
        HomeActivity home = chooseRegion(R.id.region_korea_button);
        // Without the agreement checkbox, the Facebook button only toasts. Once it is checked, the
        // login starts and is expected here to end as a cancel, with its toast and a hidden
        // progress layer.
        click(home, R.id.dialog_login_fb_button);
        assertEquals(string(R.string.error_please_agree), latestToast());

        ((CheckBox) home.findViewById(R.id.dialog_fb_agree_checkbox)).setChecked(true);
        click(home, R.id.dialog_login_fb_button);
        waitUntil("the cancel toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(string(R.string.error_fb_cancel), latestToast());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home_progress_layer).getVisibility());
    }

    @Test
    public void termsPopupShowsTheRegionsTextOverABlurAndCloses() {
        HomeActivity home = chooseRegion(R.id.region_taiwan_button);
        ViewGroup blurRoot = home.findViewById(R.id.home_blurry_root_view);
        View terms = home.findViewById(R.id.home_tnc_dialog);
        // The popup adds one child to the blur root while shown and removes it on close, so the
        // child count returns to its starting value.
        int children = blurRoot.getChildCount();

        click(home, R.id.dialog_login_popup_tc_button);
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertEquals(children + 1, blurRoot.getChildCount());
        assertEquals(Util.readRawTextFile(app(), "tw_Tw.txt"), terms(home));
        click(home, R.id.dialog_terms_close_btn);
        assertEquals(View.INVISIBLE, terms.getVisibility());
        assertEquals(children, blurRoot.getChildCount());

        // The sign-up dialog's own terms button opens the same popup with the same blur child.
        click(home, R.id.dialog_login_create_account);
        click(home, R.id.dialog_signup_popup_tc_button);
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertEquals(children + 1, blurRoot.getChildCount());
        click(home, R.id.dialog_terms_close_btn);
        assertEquals(children, blurRoot.getChildCount());
    }
}

/*
 * Checks account creation from the sign-up form. A valid form makes a Parse user whose region,
 * names and newsletter flag come from the form, and stores the region index and a signed-in flag
 * locally. In the second test, each invalid form breaks one field and must raise that field's
 * toast, with no account left behind.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.parse.ParseUser;

import org.junit.Test;

public class SignUpTest extends AppTest {

    @Test
    public void aValidFormCreatesTheAccountAndEntersTheEvent() throws Exception {
        String email = newEmail();
        EventActivity event = signUpAndEnterEvent(R.id.region_korea_button, email);

        ParseUser user = ParseUser.getCurrentUser();
        // Fetching reloads the user from the server, so the fields checked are the ones saved
        // there.
        user.fetch();
        assertEquals(email, user.getUsername());
        // Korea is stored as "kr" on the user and as index 2 locally, the same mapping RulesTest
        // checks.
        assertEquals("kr", user.getString("region"));
        assertEquals("Ada", user.getString("firstName"));
        assertEquals("Lovelace", user.getString("lastName"));
        assertEquals(false, user.getBoolean("newsLetter"));
        assertEquals(2, PreferenceCenter.getRegion(event));
        assertTrue(PreferenceCenter.getAuthentication(event));
    }

    @Test
    public void validationReportsTheFirstFailingCheckInTheCodesOrder() {
        HomeActivity home = chooseRegion(R.id.region_taiwan_button);
        click(home, R.id.dialog_login_create_account);
        // Each row gives first name, last name, email, password, confirmation, agreement
        // (non-empty means ticked) and the expected toast. A mismatched confirmation and a
        // five-character password both give the password-format error.
        String[][] cases = {
                {"Ada", "Lovelace", "", "secret1", "secret1", "y", string(R.string.error_email)},
                {"Ada", "Lovelace", "a@b.c", "secret1", "secret2", "y", string(R.string.error_password_format)},
                {"", "Lovelace", "a@b.c", "secret1", "secret1", "y", string(R.string.error_first_name)},
                {"Ada", "", "a@b.c", "secret1", "secret1", "y", string(R.string.error_last_name)},
                {"Ada", "Lovelace", "a@b.c", "12345", "12345", "y", string(R.string.error_password_format)},
                {"Ada", "Lovelace", "a@b.c", "secret1", "secret1", "", string(R.string.error_please_agree)},
        };
        for (String[] form : cases) {
            fillSignUp(home, form[0], form[1], form[2], form[3], form[4], !form[5].isEmpty());
            click(home, R.id.dialog_signup_confirm_button);
            assertEquals(form[6], latestToast());
        }
        // No form in the list gets through, so no user is signed in.
        assertTrue(ParseUser.getCurrentUser() == null);
    }
}

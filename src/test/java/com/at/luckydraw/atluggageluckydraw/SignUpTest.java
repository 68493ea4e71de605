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
        user.fetch();
        assertEquals(email, user.getUsername());
        assertEquals("kr", user.getString("region"));
        assertEquals("Ada", user.getString("firstName"));
        assertEquals("Lovelace", user.getString("lastName"));
        assertEquals(false, user.getBoolean("newsLetter"));
        assertEquals(2, PreferenceCenter.getRegion(event));
        assertTrue(PreferenceCenter.getAuthentication(event));
    }
}

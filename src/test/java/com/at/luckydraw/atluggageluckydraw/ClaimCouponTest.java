/*
 * Checks the backend's coupon claim directly, with no activity running. assertRefused expects
 * Backend.claimCoupon to throw an IllegalStateException whose message carries the given code. The
 * test walks a new user through refused claims, one accepted claim and a repeated claim.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;

/** The backend's ClaimCoupon refusals (plain JUnit: only the server is involved). */
public class ClaimCouponTest {

    /**
     * Passes only when the claim throws. The fail call sits inside the try, but its AssertionError
     * is not an IllegalStateException, so a claim that succeeds is reported as a failure rather
     * than caught.
     */
    private static void assertRefused(String sessionToken, int week, String region, int code) throws Exception {
        try {
            Backend.claimCoupon(sessionToken, week, region);
            fail("claim of week " + week + " " + region + " must be refused");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("\"code\":" + code));
        }
    }

    @Test
    public void aCouponGoesOnlyToASignedInUserOncePerWeek() throws Exception {
        assertRefused("", 1, "cn", 209);
        String email = AppTest.newEmail();
        String session = Backend.createUser(email, "cn", null).getString("sessionToken");
        assertRefused(session, 4, "cn", 102);
        assertRefused(session, 1, "jp", 102);

        JSONObject coupon = Backend.claimCoupon(session, 1, "cn");
        assertEquals("cn", coupon.getString("region"));
        assertEquals(1, coupon.getInt("week"));
        assertEquals(coupon.getString("objectId"),
                Backend.userByEmail(email).getJSONObject("earnedCoupon1").getString("objectId"));
        // Claiming the same week and region a second time is refused with its own code.
        assertRefused(session, 1, "cn", 137);
    }
}

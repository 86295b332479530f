/*
 * Checks AppUtils.isAccessibilityServiceEnabled under Robolectric, setting the system
 * accessibility state through TestApps before each query.
 */
package app.core;

import static com.dravovia.TestApps.context;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravovia.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    /**
     * Writes both values through TestApps and then queries AppUtils, so each call sees only the
     * state just written.
     */
    private static boolean enabledWith(int accessibility, String services) {
        TestApps.setAccessibility(accessibility, services);
        return AppUtils.isAccessibilityServiceEnabled(context());
    }

    @Test
    public void theAccessibilityServiceCountsOnlyWhenListedAndAccessibilityIsOn() {
        String thisService = "com.dravovia.free/com.dravovia.service.BlacklistService";
        assertFalse(AppUtils.isAccessibilityServiceEnabled(context()));
        assertFalse(enabledWith(0, thisService));
        assertFalse(enabledWith(1, "org.example/org.example.Reader"));
        assertFalse(enabledWith(1, null));
        // The check passes only when the flag is 1 and the colon-separated list holds this app's
        // BlacklistService entry; another entry ahead of it does not matter.
        assertTrue(enabledWith(1, "org.example/org.example.Reader:" + thisService));
    }
}

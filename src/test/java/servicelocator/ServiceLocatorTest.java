package servicelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.route.privacy.PrivacyRecallProvider;

import app.sdk.bridge.PrivacyRecallBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    @Test
    public void bridgeUsesItsDefaultUntilAProviderIsRegisteredThenFindsIt() {
        assertFalse(PrivacyRecallBridge.shouldShowPrivacyRecall());

        int[] opened = new int[1];
        ServiceLocator.getInstance().register(PrivacyRecallProvider.class, new PrivacyRecallProvider() {
            public boolean showPrivacyRecall() {
                return true;
            }

            public void openPrivacyRecallAct() {
                opened[0]++;
            }
        });
        assertTrue(PrivacyRecallBridge.shouldShowPrivacyRecall());
        PrivacyRecallBridge.openPrivacyRecall();
        assertEquals(1, opened[0]);
    }
}

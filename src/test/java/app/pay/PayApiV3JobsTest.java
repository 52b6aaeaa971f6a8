package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.common.ad.PayManagerTemplate;
import com.common.common.JobTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.List;

/**
 * Pay with the online parameters enable_pay_api_v3 on and enable_pay_performance off. Both are
 * read once, when their class loads, as in a new process: this class runs in a sandbox of its own
 * (the instrumented package sets it apart), so those classes load here after the config has come.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = PayJobsTest.NewProcessApp.class, instrumentedPackages = "pay.stats")
public class PayApiV3JobsTest extends JobTestSupport {
    private final PayJobsTest run = new PayJobsTest();

    @Before
    public void setUp() throws Exception {
        server.store.put("config.enable_pay_api_v3", "1");
        server.store.put("config.enable_pay_performance", "0");
    }

    @After
    public void tearDown() throws Exception {
        run.tearDown();
    }

    @Test
    public void v3ApiReachesServerInItsFormAndNoPayEventIsSent() throws Exception {
        run.start();
        await(() -> callbacks("83").contains("{code=1}"));
        BillingClient.paid = true;
        PayManagerTemplate.getInstance().pay("gem_100", "100 gems", 0.99f, "a&b");
        await(() -> !callbacks("24").isEmpty());
        assertTrue(told("24", "orderId=P1000"));
        assertEquals("paid", PayJobsTest.status(server, "P1000"));
        assertEquals(List.of("POST /PayServer/v3/createOrder", "POST /PayServer/v3/verifyOrder"),
                server.calls.stream().filter(call -> call.contains("/PayServer/")).toList());
        assertEquals(List.of(), PayJobsTest.performanceActions());
    }
}

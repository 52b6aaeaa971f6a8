package servicelocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Checks the ServiceLocator singleton. A type with no provider gives null and an empty list. After
 * two registrations, getService returns the first and getServices returns both, in the order they
 * were registered.
 */
public class ServiceLocatorTest {

    /** A route no provider is registered for. */
    interface Probe {
    }

    @Test
    public void noProviderGivesNullThenTheFirstRegisteredIsFound() {
        // The instance is shared, so nothing else may register Probe, or the null checks fail.
        ServiceLocator locator = ServiceLocator.getInstance();
        assertNull(locator.getService(Probe.class));
        assertEquals(0, locator.getServices(Probe.class).size());

        Probe first = new Probe() { };
        Probe second = new Probe() { };
        locator.register(Probe.class, first);
        locator.register(Probe.class, second);
        assertSame(first, locator.getService(Probe.class));
        assertEquals(java.util.List.of(first, second), locator.getServices(Probe.class));
    }
}

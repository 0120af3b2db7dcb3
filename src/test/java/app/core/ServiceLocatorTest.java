/*
 * Checks ServiceLocator's cache: the first getInstance for a class creates the instance, later
 * calls return that same object, different classes get different objects, and a class with no
 * no-argument constructor, such as Integer, makes it throw. It also checks that EventBus holds
 * posted events until dispatch, then offers each one to its listeners in order until one returns
 * true.
 */
package app.core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.event.EventListener2;

public class ServiceLocatorTest {

    @Test
    public void oneInstancePerClassMadeOnFirstRequest() {
        EventBus bus = ServiceLocator.get().getInstance(EventBus.class);
        assertSame(bus, ServiceLocator.get().getInstance(EventBus.class));
        assertNotSame(bus, ServiceLocator.get().getInstance(Localizer.class));
    }

    @Test(expected = RuntimeException.class)
    public void classWithoutNoArgConstructorFails() {
        ServiceLocator.get().getInstance(Integer.class);
    }

    @Test
    public void postedEventsReachListenersUntilOneConsumesThem() {
        EventBus bus = new EventBus();
        final List<String> seen = new ArrayList<String>();
        // Listener a returns true only for type 7, consuming it, so listener b sees only type 8.
        bus.addListener(e -> { seen.add("a" + e.getType() + e.getPayload()); return e.getType() == 7; });
        bus.addListener(e -> { seen.add("b" + e.getType()); return true; });
        bus.post(7, "x");
        bus.post(8, null);
        // post only queues the events; nothing reaches a listener before dispatch.
        assertTrue(seen.isEmpty());
        bus.dispatch();
        // The three entries are a7x, a8null and b8; there is no b7 because a consumed event 7.
        assertEquals(3, seen.size());
        assertTrue(seen.contains("a7x"));
        assertTrue(seen.contains("a8null"));
        assertTrue(seen.contains("b8"));
    }
}

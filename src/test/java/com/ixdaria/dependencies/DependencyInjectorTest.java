/*
 * Checks DependencyInjector's injection by global id and by class against a plain Target. A
 * request made while an object is registered injects at once, and one made before registration
 * injects on registration. Every later registration under the id, null included, is pushed again.
 * Target's counting setter shows a setter is used when one exists, while the private byField,
 * which has none, is still filled.
 */
package com.ixdaria.dependencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DependencyInjectorTest {

    public static class Target {
        private Object byField;
        private Object viaSetter;
        private int setCount;
        private InjectorTestService injectorTestService;

        public void setViaSetter(Object viaSetter) {
            this.viaSetter = viaSetter;
            setCount++;
        }
    }

    public static class InjectorTestService {
    }

    @Test
    public void injectsAtOnceLaterAndOnEveryRegistration() {
        Target target = new Target();

        DependencyInjector.registerObject("first", "InjectorTestNow");
        DependencyInjector.requestInjection(target, "InjectorTestNow", "viaSetter");
        assertEquals("first", target.viaSetter);

        DependencyInjector.requestInjection(target, "InjectorTestLater", "byField");
        // Nothing is registered under the id yet, so the field stays null until the registration
        // below.
        assertNull(target.byField);
        DependencyInjector.registerObject("later", "InjectorTestLater");
        assertEquals("later", target.byField);

        DependencyInjector.registerObject("second", "InjectorTestNow");
        assertEquals("second", target.viaSetter);
        DependencyInjector.registerObject(null, "InjectorTestNow");
        assertNull(target.viaSetter);
        assertNull(DependencyInjector.getObjectWithGlobalId("InjectorTestNow"));
        // The setter was called three times, with "first", "second" and null.
        assertEquals(3, target.setCount);
    }

    @Test
    public void registersAndInjectsByClass() {
        Target target = new Target();
        // Requesting injection by class fills the field whose name matches the class.
        DependencyInjector.requestInjection(target, InjectorTestService.class);

        InjectorTestService service = new InjectorTestService();
        DependencyInjector.registerObject(service);

        assertSame(service, target.injectorTestService);
        assertSame(service, DependencyInjector.getObjectWithClass(InjectorTestService.class));
        // A class registration is also visible under the class's simple name as a global id.
        assertSame(service, DependencyInjector.getObjectWithGlobalId("InjectorTestService"));
    }
}

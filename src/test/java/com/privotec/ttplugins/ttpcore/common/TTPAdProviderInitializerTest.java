/*
 * Checks the initializer singleton's performOnce against a fresh instance. Two listeners are
 * registered, and only the first gets initCallback. Once onPerformEndCallback runs, each waiting
 * listener gets endCallback in the order it was registered. A listener added after that gets
 * endCallback at once and no initCallback.
 */
package com.privotec.ttplugins.ttpcore.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TTPAdProviderInitializerTest {

    @Test
    public void initRunsOnceAndEveryListenerEnds() throws Exception {
        // Clearing the private static field by reflection makes getInstance build a new singleton,
        // so state left by another test in the same JVM cannot change these assertions.
        Field instance = TTPAdProviderInitializer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final List<String> calls = new ArrayList<>();
        TTPAdProviderInitializer initializer = TTPAdProviderInitializer.getInstance();
        for (final String name : new String[] {"first", "second"}) {
            initializer.performOnce(new TTPAdProviderInitializer.Listener() {
                @Override
                public void initCallback() {
                    calls.add(name + " init");
                }

                @Override
                public void endCallback() {
                    calls.add(name + " end");
                }
            });
        }
        assertEquals(Arrays.asList("first init"), calls);

        TTPAdProviderInitializer.getInstance().onPerformEndCallback();
        initializer.performOnce(new TTPAdProviderInitializer.Listener() {
            @Override
            public void initCallback() {
                calls.add("late init");
            }

            @Override
            public void endCallback() {
                calls.add("late end");
            }
        });
        assertEquals(Arrays.asList("first init", "first end", "second end", "late end"), calls);
    }
}

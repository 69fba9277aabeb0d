/*
 * Checks which members JSONBuilder writes from objects whose fields carry @JsonKey. Field values
 * are read while plain methods are not called, and private fields and anonymous classes are
 * covered too.
 */
package com.ralnevan.global.android.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONBuilderTest {
    private final JSONBuilder builder = new JSONBuilder();

    @ExposeAsObject
    static class Garage {
        /**
         * A dotted key nests, so garage.cars is written as {"garage":{"cars":2}}.
         */
        @JsonKey(key = "garage.cars")
        public int cars = 2;
        /**
         * Counts calls to visit, so it stays 0 only if the builder calls no unannotated method.
         */
        int visits;

        public void visit() {
            visits++;
        }

        public boolean holds(int count) {
            return count <= cars;
        }
    }

    @ExposeAsObject
    static class Plate {
        @JsonKey(key = "plate")
        private String plate = "MW-1";
    }

    @Test
    public void onlyAnnotatedMethodsAreCalled() throws Exception {
        Garage garage = new Garage();
        assertEquals(2, builder.toJSONObject(garage).getJSONObject("garage").getInt("cars"));
        assertEquals(0, garage.visits);
    }

    @Test
    public void aPrivateAnnotatedFieldIsWritten() throws Exception {
        assertEquals("MW-1", builder.toJSONObject(new Plate()).getString("plate"));
    }

    @Test
    public void anAnonymousObjectWritesItsAnnotatedMembers() throws Exception {
        // The anonymous class has no @ExposeAsObject and its field is package-private, yet the
        // field is written.
        Object plate = new Object() {
            @JsonKey(key = "plate")
            String plate = "MW-2";
        };
        assertEquals("MW-2", builder.toJSONObject(plate).getString("plate"));
    }
}

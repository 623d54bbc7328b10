/*
 * Checks that a random Uuid's 36-character text parses back to an equal Uuid with the same hash,
 * and that two random ones differ.
 */
package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class UuidTest {

    @Test
    void textParsesBackToAnEqualUuid() {
        Uuid uuid = new Uuid();
        String text = uuid.toString();

        assertEquals(36, text.length());
        assertEquals(uuid, new Uuid(text));
        assertEquals(uuid.hashCode(), new Uuid(text).hashCode());
        assertNotEquals(uuid, new Uuid());
    }
}

/*
 * Checks the static lookups of Shortcuts. $S turns a key into its GUI string, applies
 * MessageFormat only when arguments are given, and returns unknown keys unchanged. $Clr, $int and
 * $float fall back to the given default when a key is missing or its value is not of that kind.
 */
package com.jalvelio.agentframework.util;

import static com.jalvelio.agentframework.util.Shortcuts.$Clr;
import static com.jalvelio.agentframework.util.Shortcuts.$S;
import static com.jalvelio.agentframework.util.Shortcuts.$float;
import static com.jalvelio.agentframework.util.Shortcuts.$int;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ShortcutsTest {

    @Test
    void looksUpTheGuiString() {
        assertEquals("OK", $S("Ok"));
        assertEquals("Enter password", $S("Enter_password"));
    }

    @Test
    void withoutArgsTheValueIsRaw() {
        // MessageFormat would drop the quote
        assertEquals("The password isn't valid.", $S("Invalid_password"));
    }

    @Test
    void formatsArgsWithMessageFormat() {
        // The pattern is not a key, so it is formatted directly: placeholders are filled in and
        // doubled quotes become single ones.
        assertEquals("2 of 3 files, 'Windows'", $S("{0} of {1} files, ''{2}''", 2, 3, "Windows"));
    }

    @Test
    void unknownKeyComesBackUnchanged() {
        assertEquals("Already translated {0} text", $S("Already translated {0} text"));
        assertEquals("#MB", $S("#MB"));
    }

    @Test
    void numbersAndColoursFallBackToTheDefault() {
        assertEquals(Color.RED, $Clr("no.such.colour", Color.RED));
        // The key exists, but its value is text and not a colour, so the default is returned.
        assertEquals(Color.BLUE, $Clr("Ok", Color.BLUE)); // "OK" is no colour
        assertEquals(10, $int("options.level.inset.missing", 10));
        assertEquals(1.5f, $float("Error", 1.5f));
    }
}

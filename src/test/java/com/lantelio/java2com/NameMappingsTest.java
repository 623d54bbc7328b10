/*
 * Parses a small saved settings document through XmlElement and NameMappings, then checks the
 * element texts, the typelib attributes, the empty name changes and how XmlElement turns an escape
 * into text.
 */
package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PushbackReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class NameMappingsTest {

    @Test
    void readsASavedSettingsDocument() throws Exception {
        String document = "<?xml version=\"1.0\"?>\n"
            + "<settings>\n"
            + "  <classes>java.util.Vector java.util.Hashtable</classes>\n"
            + "  <typelib name=\"Collections\" outputDir=\"out\"/>\n"
            + "  <autoSave>true</autoSave>\n"
            + "  <nameChanges></nameChanges>\n"
            + "  <uuids></uuids>\n"
            + "</settings>\n";
        PushbackReader reader = new PushbackReader(new StringReader(document), 2);

        NameMappings settings = new NameMappings(new XmlElement(reader));

        // The classes text is kept whole, the space between the two names included.
        assertEquals("java.util.Vector java.util.Hashtable", settings.classesElement.text);
        assertEquals("Collections", settings.typelibElement.attributes.get("name"));
        assertEquals("out", settings.typelibElement.attributes.get("outputDir"));
        assertEquals("true", settings.autoSaveElement.text);
        assertTrue(settings.nameChanges.isEmpty());
        // The document has only five child elements, so sixthElement stays null.
        assertNull(settings.sixthElement);

        // the escape for '<' (its hidden entity name is blank) is text, not a tag
        XmlElement escaped = new XmlElement(new PushbackReader(new StringReader("<t>a &; b</t>"), 2));
        // The spaces on both sides of the escape survive, so the text is not trimmed around it.
        assertEquals("a < b", escaped.text);
    }
}

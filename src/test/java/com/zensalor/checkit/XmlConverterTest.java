/*
 * Feeds XmlConverter.parseXmlToJson one XML record and checks the fields of the JSONObject it
 * returns.
 */
package com.zensalor.checkit;

import static org.junit.Assert.assertEquals;

import com.zensalor.checkit.util.XmlConverter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service's XML answers as the app reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlConverterTest {

    @Test
    public void aChildWithItsParentsNameKeepsItsSiblings() throws Exception {
        // The inner Contact has the same name as its parent. It must come back as a plain string
        // field, while ContactName before it and ContactEmail1 after it stay readable at the top
        // of the returned object.
        JSONObject contact = XmlConverter.parseXmlToJson("<Contact><ContactName>Head Office</ContactName>"
                + "<Contact>Ola Nord</Contact><ContactEmail1>office@checkit.example</ContactEmail1></Contact>");

        assertEquals("Head Office", contact.getString("ContactName"));
        assertEquals("Ola Nord", contact.getString("Contact"));
        assertEquals("office@checkit.example", contact.getString("ContactEmail1"));
    }
}

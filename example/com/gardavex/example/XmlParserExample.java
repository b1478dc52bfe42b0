/*
 * Parses a small UPnP device description held in a string, then prints the root's name and two
 * fields of its device node, reading them with getNode and getNodeValue.
 */
package com.gardavex.example;

import com.gardavex.oxeplayer.upnp.xml.Node;
import com.gardavex.oxeplayer.upnp.xml.parser.XmlPullParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The UPnP XML parser reads a renderer's description, as the DLNA search does. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserExample {
    @Test
    public void run() throws Exception {
        String xml = "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<friendlyName>Living room TV</friendlyName>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType></device></root>";
        // The parser reads from an InputStream, so the string is given as UTF-8 bytes; parse
        // returns the root node.
        Node root = new XmlPullParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        System.out.println("xml parser: root " + root.getName()
                + ", friendlyName " + root.getNode("device").getNodeValue("friendlyName")
                + ", deviceType " + root.getNode("device").getNodeValue("deviceType"));
    }
}

/*
 * XmlPullParser turns a UTF-8 byte stream into a Node tree. The tests check that prefixed element
 * names are kept and that attributes are found by local name. They also check text values, parent
 * links and child order, and that mismatched tags raise ParserException.
 */
package com.gardavex.oxeplayer.upnp.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.gardavex.oxeplayer.upnp.xml.Node;
import com.gardavex.oxeplayer.upnp.xml.ParserException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class XmlPullParserTest {
    private static Node parse(String xml) throws ParserException {
        return new XmlPullParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void buildsTheTreeWithPrefixesAttributesAndText() throws Exception {
        Node root = parse("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"urn:s\" s:encodingStyle=\"e\">"
                + "<s:Body><u:Play xmlns:u=\"urn:u\"><Speed>1</Speed></u:Play><Next/></s:Body></s:Envelope>");
        assertEquals("s:Envelope", root.getName());
        // The attribute written as s:encodingStyle is found by its name without the prefix.
        assertEquals("e", root.getAttributeValue("encodingStyle"));
        Node body = (Node) root.getNode(0);
        assertEquals("s:Body", body.getName());
        assertEquals(2, body.getNNodes());
        Node speed = (Node) body.getNode("u:Play").getNode("Speed");
        assertEquals("1", speed.getValue());
        // Parent links run up two levels, from Speed through u:Play to the body node.
        assertSame(body, ((Node) speed.getParentNode()).getParentNode());
        assertEquals("Next", body.getNode(1).getName());
    }

    @Test
    public void inputThatIsNotXmlFails() {
        // <b> is left open when </a> closes, which makes the document malformed.
        assertThrows(ParserException.class, () -> parse("<a><b></a>"));
    }
}

/*
 * Builds a Node tree from an XML stream with an XML Pull parser. The one-argument parse creates a
 * namespace-aware parser and hands it to the two-argument parse, which walks the events. Each
 * start tag becomes a Node named prefix:name, carrying its attributes, and is attached as a child
 * of the node then open. Text sets the open node's value, and an end tag climbs back to the
 * parent. The first start tag's node is returned as the root, and any exception is wrapped in
 * ParserException.
 */
package com.gardavex.oxeplayer.upnp.xml.parser;

import com.gardavex.oxeplayer.upnp.xml.Node;
import com.gardavex.oxeplayer.upnp.xml.Parser;
import com.gardavex.oxeplayer.upnp.xml.ParserException;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserFactory;

public class XmlPullParser extends Parser {
    /**
     * Returns null if the stream contains no start tag. setInput points the caller's parser at the
     * new stream.
     */
    public Node parse(org.xmlpull.v1.XmlPullParser xmlPullParser, InputStream inputStream) throws ParserException {
        try {

            // currentNode is the innermost open element; lastNode only holds the previous current
            // node while a new child is linked.
            Node rootNode = null;
            Node currentNode = null;
            Node lastNode = null;

            String prefix, name;

            // A null encoding lets the parser determine the encoding from the stream itself.
            xmlPullParser.setInput(inputStream, null);

            int eventType = xmlPullParser.getEventType();
            while (eventType != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    case org.xmlpull.v1.XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case org.xmlpull.v1.XmlPullParser.START_TAG: {

                        Node node = new Node();

                        prefix = xmlPullParser.getPrefix();
                        name = xmlPullParser.getName();

                        StringBuffer buffer = new StringBuffer();
                        // With prefix "s" and name "Envelope" the node is named "s:Envelope"; with
                        // no prefix it is just "Envelope".
                        if (prefix != null && prefix.length() > 0) {
                            buffer.append(prefix);
                            buffer.append(":");
                        }
                        if (name != null && name.length() > 0) {
                            buffer.append(name);
                        }

                        node.setName(buffer.toString());
                        for (int n = xmlPullParser.getAttributeCount(), i = 0; i < n; i++) {
                            node.setAttribute(xmlPullParser.getAttributeName(i), xmlPullParser.getAttributeValue(i));
                        }

                        lastNode = currentNode;

                        currentNode = node;

                        // The new node goes under the element that was open, so nesting follows
                        // tag order. END_TAG climbs back with getParentNode, so the tree shape
                        // depends on this link.
                        if (lastNode != null) {
                            lastNode.addNode(currentNode);
                        }

                        // Only the first start tag sets the root; every later node is reached
                        // through it.
                        if (rootNode == null) {
                            rootNode = currentNode;
                        }
                        break;
                    }
                    case org.xmlpull.v1.XmlPullParser.TEXT: {
                        String text = xmlPullParser.getText();
                        // Text that arrives before any start tag is dropped because no node is
                        // open yet. Each TEXT event calls setValue again on the same open node.
                        if (text != null && currentNode != null) {
                            currentNode.setValue(text);
                        }
                        break;
                    }
                    case org.xmlpull.v1.XmlPullParser.END_TAG: {
                        // Returning to the parent here makes the next sibling tag attach at the
                        // correct level.
                        currentNode = currentNode.getParentNode();
                        break;
                    }
                }

                eventType = xmlPullParser.next();
            }
            return rootNode;
        } catch (Exception e) {
            throw new ParserException(e);
        }
    }

    @Override
    public Node parse(InputStream inputStream) throws ParserException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getPrefix and getName report the prefix and local name
            // separately, which the node naming above combines.
            factory.setNamespaceAware(true);
            return parse(factory.newPullParser(), inputStream);
        } catch (Exception e) {
            throw new ParserException(e);
        }
    }
}

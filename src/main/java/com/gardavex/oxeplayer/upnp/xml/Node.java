package com.gardavex.oxeplayer.upnp.xml;

/**
 * The UPnP stack's XML node, typed so the project's parsers build and walk trees of this class.
 */
public class Node extends org.cybergarage.xml.Node {
    @Override
    public Node getParentNode() {
        return (Node) super.getParentNode();
    }
}

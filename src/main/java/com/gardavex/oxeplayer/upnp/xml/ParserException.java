package com.gardavex.oxeplayer.upnp.xml;

/**
 * Any failure while parsing, as the UPnP stack's ParserException.
 */
public class ParserException extends org.cybergarage.xml.ParserException {
    public ParserException(Exception e) {
        super(e);
    }
}

package com.gardavex.oxeplayer.upnp.xml;

import java.io.InputStream;

/**
 * The UPnP stack's XML parser type, answering the project's Node; set with UPnP.setXMLParser.
 */
public abstract class Parser extends org.cybergarage.xml.Parser {
    @Override
    public abstract Node parse(InputStream inputStream) throws ParserException;
}

/*
 * Stand-in for the device a DLNA search finds (a TV; not served): a small UPnP MediaRenderer on the
 * same UPnP stack. Its AVTransport service takes SetAVTransportURI, Play and Stop and keeps the URI
 * it was given and its state (PLAYING or STOPPED). start() puts it on the network, stop() takes it off
 * and closes the connections it still holds open, as a TV that is switched off does.
 */
package com.seldatia.dlna.renderer;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPSocket;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.device.InvalidDescriptionException;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Records SetAVTransportURI, Play and Stop only in fields that Java code reads through getUri()
 * and getState(); it plays no media, declares no query action such as GetTransportInfo, and sends
 * no events, whereas a real AVTransport renderer reports its transport state over UPnP. Any other
 * action gets false. Every socket that delivers a request is kept, so that stop() can close all of
 * them after the device goes offline.
 */
public class MediaRenderer extends Device implements ActionListener {
    private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String DESCRIPTION = "<?xml version=\"1.0\"?>"
            + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
            + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
            + "<friendlyName>TV</friendlyName><manufacturer>Stand-in</manufacturer><modelName>TV</modelName>"
            + "<serviceList><service><serviceType>" + AVTRANSPORT + "</serviceType>"
            + "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><SCPDURL>/AVTransport/scpd.xml</SCPDURL>"
            + "<controlURL>/AVTransport/control</controlURL><eventSubURL>/AVTransport/event</eventSubURL>"
            + "</service></serviceList></device></root>";
    private static final String SCPD = "<?xml version=\"1.0\"?>"
            + "<scpd xmlns=\"urn:schemas-upnp-org:service-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
            + "<actionList>"
            + action("SetAVTransportURI", arg("CurrentURI", "AVTransportURI")
                    + arg("CurrentURIMetaData", "AVTransportURIMetaData"))
            + action("Play", arg("Speed", "TransportPlaySpeed"))
            + action("Stop", "")
            + "</actionList><serviceStateTable>"
            + variable("A_ARG_TYPE_InstanceID", "ui4") + variable("AVTransportURI", "string")
            + variable("AVTransportURIMetaData", "string") + variable("TransportPlaySpeed", "string")
            + variable("TransportState", "string")
            + "</serviceStateTable></scpd>";

    private volatile String mUri = "";
    private volatile String mState = "STOPPED";
    private final Set<HTTPSocket> mConnections = ConcurrentHashMap.newKeySet();

    public MediaRenderer(String friendlyName) throws InvalidDescriptionException {
        loadDescription(DESCRIPTION);
        setFriendlyName(friendlyName);
        setUDN("uuid:" + UPnP.createUUID());
        getService(AVTRANSPORT).loadSCPD(SCPD);
        setActionListener(this);
    }

    public String getUri() {
        return mUri;
    }

    public String getState() {
        return mState;
    }

    @Override
    public void httpRequestRecieved(HTTPRequest request) {
        mConnections.add(request.getSocket());
        super.httpRequestRecieved(request);
    }

    @Override
    public boolean stop() {
        boolean stopped = super.stop();
        mConnections.forEach(HTTPSocket::close);
        mConnections.clear();
        return stopped;
    }

    @Override
    public boolean actionControlReceived(Action action) {
        switch (action.getName()) {
            case "SetAVTransportURI":
                mUri = action.getArgumentValue("CurrentURI");
                return true;
            case "Play":
                mState = "PLAYING";
                return true;
            case "Stop":
                mState = "STOPPED";
                return true;
            default:
                return false;
        }
    }

    private static String action(String name, String arguments) {
        return "<action><name>" + name + "</name><argumentList>" + arg("InstanceID", "A_ARG_TYPE_InstanceID")
                + arguments + "</argumentList></action>";
    }

    private static String arg(String name, String variable) {
        return "<argument><name>" + name + "</name><direction>in</direction><relatedStateVariable>" + variable
                + "</relatedStateVariable></argument>";
    }

    private static String variable(String name, String type) {
        return "<stateVariable sendEvents=\"no\"><name>" + name + "</name><dataType>" + type + "</dataType></stateVariable>";
    }
}

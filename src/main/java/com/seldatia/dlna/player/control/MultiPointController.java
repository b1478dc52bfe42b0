package com.seldatia.dlna.player.control;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;

/**
 * Drives a renderer through its AVTransport service. The actions go out in order on one worker
 * thread, since the module calls from the main thread.
 */
public class MultiPointController implements IController {
    private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void play(final Device device, final String url) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Action setUri = action(device, "SetAVTransportURI");
                if (setUri == null) {
                    return;
                }
                setUri.setArgumentValue("CurrentURI", url);
                setUri.setArgumentValue("CurrentURIMetaData", "");
                if (setUri.postControlAction()) {
                    Action play = action(device, "Play");
                    play.setArgumentValue("Speed", 1);
                    play.postControlAction();
                }
            }
        });
    }

    @Override
    public void stop(final Device device) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Action stop = action(device, "Stop");
                if (stop != null) {
                    stop.postControlAction();
                }
            }
        });
    }

    // The named action of instance 0, or null if the device has no AVTransport service.
    private static Action action(Device device, String name) {
        Service service = device.getService(AVTRANSPORT);
        if (service == null) {
            return null;
        }
        Action action = service.getAction(name);
        action.setArgumentValue("InstanceID", 0);
        return action;
    }
}

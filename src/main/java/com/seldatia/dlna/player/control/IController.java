package com.seldatia.dlna.player.control;

import org.cybergarage.upnp.Device;

/**
 * Plays a media URL on a renderer and stops it.
 */
public interface IController {
    void play(Device device, String url);

    void stop(Device device);
}

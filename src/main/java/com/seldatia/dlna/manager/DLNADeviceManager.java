/*
 * Runs DLNA discovery as an app-wide singleton: startDiscovery builds a fresh UPnP control point,
 * keeps the media renderers it reports, and passes each change to a listener. The control point
 * starts and stops on one worker thread in call order, while every list change and listener call
 * runs on the main thread. Each search is tied to its own ControlPoint, and callbacks posted by a
 * search that has since been stopped or replaced are dropped by comparing against mControlPoint.
 * The chosen device is stored separately and outlives searches.
 */
package com.seldatia.dlna.manager;

import android.os.Handler;
import android.os.Looper;

import com.gardavex.oxeplayer.upnp.xml.parser.XmlPullParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * Finds DLNA renderers with a UPnP control point and keeps the renderers found and the one chosen.
 * The control point starts and stops on a worker thread; the listener hears everything on the main
 * thread, and only from the search still running.
 */
public class DLNADeviceManager {
    /**
     * Only devices of this type join the list; other device types are ignored when added.
     */
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * Created eagerly, so every caller shares one executor, search and device list.
     */
    private static final DLNADeviceManager sInstance = new DLNADeviceManager();

    /**
     * One thread, so a stop queued after a start runs only once that start's control point has
     * finished starting.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private ControlPoint mControlPoint;
    /**
     * Kept so stopDiscovery can send onFinished to the listener of the search it ends.
     */
    private MediaRenderDeviceChangeListener mListener;
    /**
     * Changed only in main-thread runnables and replaced (not cleared) on stop, so a list already
     * handed out is left as it was.
     */
    private List<Device> mDevices = new ArrayList<>();
    /**
     * Not touched by start or stop, so the chosen renderer survives a new search.
     */
    private Device mCurrentDevice;

    public interface MediaRenderDeviceChangeListener {
        void onStarted();

        void onDeviceListChanged(List<Device> devices);

        void onFinished();
    }

    public static DLNADeviceManager getInstance() {
        return sInstance;
    }

    public void startDiscovery(final MediaRenderDeviceChangeListener listener) {
        // Ends any running search first, so its listener gets onFinished and its pending callbacks
        // fail the identity check.
        stopDiscovery();
        UPnP.setXMLParser(new XmlPullParser());
        // Held in a final local so the callbacks below can check whether their own control point
        // is still the current one.
        final ControlPoint controlPoint = new ControlPoint();
        mControlPoint = controlPoint;
        mListener = listener;
        controlPoint.addDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void deviceAdded(final Device device) {
                if (device.isDeviceType(MEDIA_RENDERER)) {
                    post(controlPoint, new Runnable() {
                        @Override
                        public void run() {
                            // Adds without checking for an existing entry; the listener receives
                            // the live list, not a copy.
                            mDevices.add(device);
                            listener.onDeviceListChanged(mDevices);
                        }
                    });
                }
            }

            @Override
            public void deviceRemoved(final Device device) {
                post(controlPoint, new Runnable() {
                    @Override
                    public void run() {
                        // An Iterator, as Collection.removeIf needs API 24.
                        boolean removed = false;
                        for (Iterator<Device> it = mDevices.iterator(); it.hasNext(); ) {
                            // Matches by UDN rather than by object and removes every entry with
                            // that UDN; removals are not filtered by device type.
                            if (it.next().getUDN().equals(device.getUDN())) {
                                it.remove();
                                removed = true;
                            }
                        }
                        // The listener hears only about removals that changed the list, for
                        // example not for a device that was never a renderer.
                        if (removed) {
                            listener.onDeviceListChanged(mDevices);
                        }
                    }
                });
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // start() also sends the first search.
                controlPoint.start();
                // Posted through the guard, so onStarted is dropped if discovery was stopped or
                // restarted while start() was running.
                post(controlPoint, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStarted();
                    }
                });
            }
        });
    }

    public void stopDiscovery() {
        final ControlPoint controlPoint = mControlPoint;
        final MediaRenderDeviceChangeListener listener = mListener;
        // With no search running there is nothing to stop and no onFinished is sent.
        if (controlPoint == null) {
            return;
        }
        // Cleared at once, before the worker stops the control point, so callbacks already queued
        // from this search fail the guard.
        mControlPoint = null;
        mListener = null;
        mDevices = new ArrayList<>();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                controlPoint.stop();
                // Posted directly instead of through post(), because mControlPoint no longer
                // matches and the guard would drop it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished();
                    }
                });
            }
        });
    }

    /**
     * The live list of the current search; after a stop this returns the new empty list.
     */
    public List<Device> getSearchResult() {
        return mDevices;
    }

    public Device getCurrentDevice() {
        return mCurrentDevice;
    }

    public void setCurrentDevice(Device device) {
        mCurrentDevice = device;
    }

    private void post(final ControlPoint controlPoint, final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Identity comparison: a runnable from an older or stopped control point never
                // runs, even if it was posted earlier.
                if (mControlPoint == controlPoint) {
                    runnable.run();
                }
            }
        });
    }
}

package com.seldatia.dlna.manager;

import android.os.Handler;
import android.os.Looper;

import com.gardavex.oxeplayer.upnp.xml.parser.XmlPullParser;

import java.util.ArrayList;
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
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final DLNADeviceManager sInstance = new DLNADeviceManager();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private ControlPoint mControlPoint;
    private MediaRenderDeviceChangeListener mListener;
    private List<Device> mDevices = new ArrayList<>();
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
        stopDiscovery();
        UPnP.setXMLParser(new XmlPullParser());
        final ControlPoint controlPoint = new ControlPoint();
        mControlPoint = controlPoint;
        mListener = listener;
        controlPoint.addDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void deviceAdded(final Device device) {
                if (device.isDeviceType(MEDIA_RENDERER)) {
                    post(controlPoint, () -> {
                        mDevices.add(device);
                        listener.onDeviceListChanged(mDevices);
                    });
                }
            }

            @Override
            public void deviceRemoved(final Device device) {
                post(controlPoint, () -> {
                    if (mDevices.removeIf(d -> d.getUDN().equals(device.getUDN()))) {
                        listener.onDeviceListChanged(mDevices);
                    }
                });
            }
        });
        mExecutor.execute(() -> {
            // start() also sends the first search.
            controlPoint.start();
            post(controlPoint, listener::onStarted);
        });
    }

    public void stopDiscovery() {
        final ControlPoint controlPoint = mControlPoint;
        final MediaRenderDeviceChangeListener listener = mListener;
        if (controlPoint == null) {
            return;
        }
        mControlPoint = null;
        mListener = null;
        mDevices = new ArrayList<>();
        mExecutor.execute(() -> {
            controlPoint.stop();
            new Handler(Looper.getMainLooper()).post(listener::onFinished);
        });
    }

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
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mControlPoint == controlPoint) {
                runnable.run();
            }
        });
    }
}

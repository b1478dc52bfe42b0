/*
 * Exposes DLNA renderer discovery and video casting to Weex JavaScript pages. Discovery and device
 * state live in the DLNADeviceManager singleton; these methods turn its Device lists into arrays
 * of objects with "ip" and "name" for JS callbacks. playVideo picks the device whose interface
 * address equals the given ip, stores it as the manager's current device and plays through a new
 * MultiPointController held in mController, which stopVideo reuses. destroy ends discovery when
 * the module is torn down.
 */
package com.seldatia.dlna;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seldatia.dlna.manager.DLNADeviceManager;
import com.seldatia.dlna.player.control.IController;
import com.seldatia.dlna.player.control.MultiPointController;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import org.cybergarage.upnp.Device;

public class SeldatiaDLNAWXModule extends WXSDKEngine.DestroyableModule{
    /**
     * Replaced on each playVideo call with non-empty ip and mediaURL, even when that call then
     * reports code 2 or 3; stays null until then, so stopVideo does nothing.
     */
    private IController mController;

    /**
     * The callback is kept alive by the listener, so JS gets a fresh device array on each list
     * change for as long as discovery runs.
     */
    @JSMethod(uiThread = true)
    public void startSearch(JSCallback jsCallback) {

        DLNADeviceManager.getInstance().startDiscovery(new DLNADeviceManager.MediaRenderDeviceChangeListener() {
            // This array belongs to the listener and is filled anew from the full device list on
            // each change, so each callback sends the devices found so far, each once.
            JSONArray retArr = new JSONArray();
            @Override
            public void onStarted() {
                Log.d("==LyzmlDLNAModule==","startSearch onStarted");
            }

            @Override
            public void onDeviceListChanged(List<Device> devices) {
                Log.d("==LyzmlDLNAModule==","startSearch onDeviceListChanged");
                retArr.clear();
                for (int i=0;i<devices.size();i++) {
                    Device dev = devices.get(i);
                    JSONObject item = new JSONObject();
                    item.put("ip",dev.getInterfaceAddress());
                    item.put("name",dev.getFriendlyName());
                    retArr.add(item);
                    // This call sits inside the loop, so a change to three devices fires the
                    // callback three times, with one, two and then three items, always passing the
                    // same array.
                    jsCallback.invokeAndKeepAlive(retArr);
                }
            }

            @Override
            public void onFinished() {
                Log.d("==LyzmlDLNAModule==","startSearch onFinished");
            }
        });
    }

    @JSMethod(uiThread = true)
    public void stopSearch() {
        DLNADeviceManager.getInstance().stopDiscovery();
    }

    @JSMethod(uiThread = true)
    public void getSearchResult(JSCallback callback) {
        List<Device> devices = DLNADeviceManager.getInstance().getSearchResult();
        JSONArray retArr = new JSONArray();
        if (devices!=null&&devices.size()>0) {
            for (int i=0;i<devices.size();i++) {
                Device dev = devices.get(i);
                JSONObject item = new JSONObject();
                item.put("ip",dev.getInterfaceAddress());
                item.put("name",dev.getFriendlyName());
                retArr.add(item);
            }
        }
        callback.invoke(retArr);
    }

    //播放视频
    @JSMethod(uiThread = true)
    public void playVideo(JSONObject param,JSCallback callback) {
        JSONObject result = new JSONObject();
        String ip = param.getString("ip");
        String url = param.getString("mediaURL");
        // Both fields must be non-empty strings, else the result is code 1 with no device lookup.
        if (ip!=null&&ip.length()>0&&url!=null&&url.length()>0) {
            //结果码（0：成功；1：参数错误；2：设备不存在；3：设备连接失败）
            mController = new MultiPointController();
            Device currDev = DLNADeviceManager.getInstance().getCurrentDevice();
            // The search list is scanned only when the current device is absent or has another
            // address; the first device whose address matches wins.
            if (currDev==null||!ip.equals(currDev.getInterfaceAddress())) {
                List<Device> devices = DLNADeviceManager.getInstance().getSearchResult();
                if (devices!=null&&devices.size()>0) {
                    for (int i=0;i<devices.size();i++) {
                        Device dev = devices.get(i);
                        // A match only updates the manager's current device; the re-check after
                        // this loop decides between code 0 and code 3.
                        if (dev.getInterfaceAddress().equals(ip)) {
                            DLNADeviceManager.getInstance().setCurrentDevice(dev);
                            break;
                        }
                    }
                }else {
                    //没有设备
                    result.put("code",2);
                    result.put("desc","设备不存在，请重新搜索");
                    callback.invoke(result);
                    return;
                }
            }
            // Re-read because setCurrentDevice may have changed it above; null or another address
            // here (results, but none matching) gives code 3.
            currDev = DLNADeviceManager.getInstance().getCurrentDevice();
            if (currDev==null||!ip.equals(currDev.getInterfaceAddress())) {
                result.put("code",3);
                result.put("desc","设备连接失败");
            }else {
                // Code 0 means play was called on the matched device; the call's own outcome is
                // not inspected here.
                mController.play(currDev,url);
                result.put("code",0);
                result.put("desc","播放成功");
            }
        }else {
            result.put("code",1);
            result.put("desc","参数错误");
        }
        callback.invoke(result);
    }

    //停止视频
    @JSMethod(uiThread = true)
    public void stopVideo() {
        Device currDev = DLNADeviceManager.getInstance().getCurrentDevice();
        // Needs both a current device and a controller from an earlier playVideo; otherwise the
        // call is ignored.
        if (currDev!=null&&mController!=null) {
            mController.stop(currDev);
        }
    }

    //获取局域网IP地址
    @JSMethod(uiThread = true)
    public void getIpAddress(JSCallback callback) {
        // Stays empty if no interface has a non-loopback IPv4 address or if enumeration throws
        // SocketException.
        String ip = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress address = inet.nextElement();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        // Every match overwrites the last, so with two qualifying interfaces, such
                        // as Wi-Fi and a VPN, the one enumerated last is returned.
                        ip = address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        callback.invoke(ip);
    }

    @Override
    public void destroy() {
        DLNADeviceManager.getInstance().stopDiscovery();
    }
}

/*
 * Connects a DownloaderDepend to the Cronet side of TTNet. init builds one adapter from the depend
 * and registers that same object with both CronetDependManager and CronetAppProviderManager. After
 * that, device id, app id and channel are read from the depend on every call. The app name is read
 * from the application's label resource, and the remaining getters return fixed values.
 */
package com.bytedance.hades.downloader.impl.ttnet;

import android.content.Context;

import com.bytedance.hades.downloader.api.DownloaderDepend;

import org.chromium.CronetAppProviderManager;
import org.chromium.CronetDependManager;

public class CronetDependAdapter extends com.bytedance.ttnet.cronet.a_2 {
    /**
     * Set by init and replaced on each later call. It stays null if the first constructor call
     * throws, for example when depend or its context is null, because init catches the error
     * before assigning.
     */
    public static CronetDependAdapter instance = null;
    private Context context;
    private DownloaderDepend depend;

    public static void init(DownloaderDepend depend) {
        try {
            instance = new CronetDependAdapter(depend);
            CronetDependManager.inst().setAdapter(instance);
            CronetAppProviderManager.inst().setAdapter(instance);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private CronetDependAdapter(DownloaderDepend depend) {
        // The application context is stored rather than the caller's context, since this object is
        // held in a static field for as long as the process lives.
        this.context = depend.getContext().getApplicationContext();
        this.depend = depend;
    }

    @Override
    public String getDeviceId() {
        return depend.getDeviceId();
    }

    @Override
    public String getAppId() {
        return depend.getAppId();
    }

    @Override
    public String getAppName() {
        return getAppLabel(context);
    }

    @Override
    public String getChannel() {
        return depend.getAppChannel();
    }

    private String getAppLabel(Context context) {
        try {
            // Reads the label resource id from the app's own package info. If the label was given
            // as plain text, labelRes is 0, getString throws, and the method returns the empty
            // string.
            int id = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            return context.getResources().getString(id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getBypassBOEJSON() {
        return "";
    }

    @Override
    public String getGetDomainDefaultJSON() {
        return "";
    }

    @Override
    public boolean loggerDebug() {
        return true;
    }
}

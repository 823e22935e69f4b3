/*
 * Hands the HTTP DNS library the Context it asks for, the same one given to the constructor.
 */
package hades.downloader;

import android.content.Context;

import com.bytedancehttpdns.httpdns.HttpDnsDepend;

public class HttpDnsDependImpl implements HttpDnsDepend {
    private final Context context;

    public HttpDnsDependImpl(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }
}

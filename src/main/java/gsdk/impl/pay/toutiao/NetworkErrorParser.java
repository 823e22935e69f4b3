/*
 * Classifies a throwable from a pay API call: any IOException becomes the pay stack's network
 * error, and everything else gives null.
 */
package gsdk.impl.pay.toutiao;

import android.content.Context;

import com.bytedance.pipo.game.ErrorMapper;
import com.bytedance.pipo.game.api.PayError;
import com.bytedance.pipo.game.impl.net.NetEndpoints;

import java.io.IOException;

/** Tells a network failure (no connection, timeout) from other failures of a pay API call. */
public final class NetworkErrorParser {
    private NetworkErrorParser() {
    }

    /** The network failure as the pay stack's network error, or null when the throwable is no network failure. */
    public static PayError parse(Context context, String url, Throwable t) {
        // A null throwable fails the instanceof test and gives null. A timeout on url u gives the
        // message "u: " plus the exception's message.
        return t instanceof IOException ? ErrorMapper.map(NetEndpoints.NETWORK_ERROR, url + ": " + t.getMessage()) : null;
    }
}

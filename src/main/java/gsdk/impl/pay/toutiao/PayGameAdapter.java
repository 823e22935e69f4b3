/*
 * Stores the state the pay stack reports on init so it can read it back later. Volatile makes a
 * read on any thread see the latest write.
 */
package gsdk.impl.pay.toutiao;

import com.bytedance.pipo.game.api.GameAdapter;

/** The SDK's side of the game pay stack's init: it keeps the last init state (-1 before any). */
public class PayGameAdapter implements GameAdapter {
    private volatile int state = -1;

    @Override
    public void onInit(int state) {
        this.state = state;
    }

    @Override
    public int getState() {
        return state;
    }
}

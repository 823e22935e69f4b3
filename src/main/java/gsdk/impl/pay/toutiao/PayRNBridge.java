package gsdk.impl.pay.toutiao;

/** The pay module's API as registered with the host's RN engine (when it has one); the engine only keeps it. */
public class PayRNBridge {
}

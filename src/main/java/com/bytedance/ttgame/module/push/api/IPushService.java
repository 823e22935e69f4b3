/*
 * PushService implements it. One-shot adds take an absolute epoch time or a Calendar. Repeating
 * adds take a fixed period, a day, a week or a count of monthly firings, and all of them answer
 * through the same ILocalPushCallback. The switch set by enableNotification is stored by the app
 * and checked again each time a notification fires.
 */
package com.bytedance.ttgame.module.push.api;

import java.util.Calendar;

/**
 * The game's push entry: local notifications (one-shot or repeating, removed by key), the push
 * click callbacks and the notification switch. Each local notification reports its key to the
 * callback; that key removes it again.
 */
public interface IPushService {

    /** One notification at {@code time} (epoch milliseconds). */
    void addLocalNotification(String firstText, String secondText, long time, String extra, PushInfo info, ILocalPushCallback callback);

    /**
     * Fires once at the calendar's time, read when the call is made, so later changes to the
     * Calendar do not move it.
     */
    void addLocalNotification(String firstText, String secondText, Calendar calendar, String extra, PushInfo info, ILocalPushCallback callback);

    /** Repeats every {@code time} milliseconds, the first one {@code time} from now. */
    void addRepeatLocalNotification(String firstText, String secondText, long time, String extra, PushInfo info, ILocalPushCallback callback);

    /** Repeats daily from {@code calendar}. */
    void addRepeatDayLocalNotification(String firstText, String secondText, Calendar calendar, String extra, PushInfo info, ILocalPushCallback callback);

    /** Repeats weekly from {@code calendar}. */
    void addRepeatWeekLocalNotification(String firstText, String secondText, Calendar calendar, String extra, PushInfo info, ILocalPushCallback callback);

    /** Fires {@code count} times, one month apart, from {@code calendar}. */
    void addRepeatMonthLocalNotification(int count, String firstText, String secondText, Calendar calendar, String extra, PushInfo info, ILocalPushCallback callback);

    /**
     * A null key, or one that is unknown, cancels nothing.
     */
    void removeLocalNotification(String key);

    /**
     * Cancels every stored key, repeating ones included.
     */
    void removeAllLocalNotification();

    /** Adds a callback that gets every push click. */
    void addPushCallback(IPushCallback callback);

    /** When true, a push click runs the default callback instead of the registered ones. */
    void setUseDefaultPushCallback(boolean useDefault);

    /** Turns this app's notifications on or off; turning them on asks for the permission when the system has them off. */
    void enableNotification(boolean enable);

    /** Whether the system lets this app show notifications. */
    boolean areNotificationEnabled();
}

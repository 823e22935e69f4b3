/*
 * Installs handler proxies selected by a bit mask and applies them through activity lifecycle
 * callbacks. init(flags) records the mask and resolves reflection for each selected hook.
 * attach(application) then registers callbacks that hook each activity as it is created, the
 * choreographer on start, and the view root when the decor view attaches. init must come before
 * attach, or attach does nothing. The GC_BOOST bit only sets a flag read through isGcBoostEnabled.
 */
package com.bytedance.common.jato.boost.handler;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Choreographer;
import android.view.View;

public class HandlerHookManager {
    public static final int ACTIVITY_HOOK = 1;
    public static final int VIEW_HOOK = 1 << 1;
    public static final int CHOREOGRAPHER_HOOK = 1 << 2;
    public static final int GC_BOOST = 1 << 3;
    private static boolean initialized = false;
    /**
     * -1 marks init as not yet called. A non-negative mask blocks later init calls, while a
     * negative mask passed in leaves init callable again.
     */
    private static int hookFlags = -1;
    private static boolean gcBoostEnabled = false;

    public static void init(int flags) {
        if (hookFlags >= 0) {
            return;
        }
        hookFlags = flags;
        // If one hook's setup throws, the hooks after it are not set up and initialized stays
        // false. hookFlags stays set, though, so init cannot be retried.
        try {
            installHooks();
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void installHooks() {
        if ((hookFlags & ACTIVITY_HOOK) == ACTIVITY_HOOK) {
            ActivityHandlerHook.hook();
        }
        if ((hookFlags & VIEW_HOOK) == VIEW_HOOK) {
            ViewRootHandlerHook.init();
        }
        if ((hookFlags & CHOREOGRAPHER_HOOK) == CHOREOGRAPHER_HOOK) {
            ChoreographerHandlerHook.init();
        }
        if ((hookFlags & GC_BOOST) == GC_BOOST) {
            gcBoostEnabled = true;
        }
    }

    public static void attach(Application application) {
        if (!initialized) {
            return;
        }
        // Callbacks are registered only if one of the three hook bits is set: flags 8 (GC_BOOST
        // alone) registers nothing, while flags 5 registers. Each call registers another set of
        // callbacks.
        if ((hookFlags & (ACTIVITY_HOOK | VIEW_HOOK | CHOREOGRAPHER_HOOK)) != 0) {
            registerCallbacks(application);
        }
    }

    private static void registerCallbacks(Application application) {
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every created activity gets its own proxy, since each has its own mHandler.
                if ((hookFlags & ACTIVITY_HOOK) == ACTIVITY_HOOK) {
                    ActivityHandlerHook.hookActivity(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Runs on every activity start, but ChoreographerHandlerHook ignores calls after
                // the first hook.
                if ((hookFlags & CHOREOGRAPHER_HOOK) == CHOREOGRAPHER_HOOK) {
                    ChoreographerHandlerHook.hookChoreographer(Choreographer.getInstance());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The hook fires only on a later attach of the decor view. A listener is registered
                // only while the decor view is not attached, so resumes of a shown activity add none.
                View decorView = activity.getWindow().getDecorView();
                if (decorView != null && !decorView.isAttachedToWindow()) {
                    if ((hookFlags & VIEW_HOOK) == VIEW_HOOK) {
                        decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                // Reads the decor view again at attach time, when a ViewRootImpl
                                // exists to hook.
                                ViewRootHandlerHook.hookViewRoot(activity.getWindow().getDecorView());
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public static boolean isGcBoostEnabled() {
        return gcBoostEnabled;
    }
}

/*
 * Runs a Robolectric application as a small Android host: it records broadcasts of chosen actions,
 * turns services the app started or bound into created ServiceControllers, destroys those stopped,
 * and polls conditions while moving the main looper's clock. run is the pump. Each pass idles the
 * main looper, then drains the shadow application's started-service and stopped-service queues,
 * and repeats while either queue gave anything, because creating or destroying a service can post
 * more work. start asks ShadowBindingContextImpl whether an intent was a bind or a start, and
 * serve registers a created service's binder so that bindService connects to it. mServices is
 * shared by run, start and service.
 */
package com.draratro.huey.dlna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The part of Android that the example plays under Robolectric, and no more: it delivers queued
 * main-thread work (broadcasts, service connections), creates and starts the services that were
 * started, creates those that were only bound, destroys those that were stopped, and lets
 * bindService reach a created service.
 */
public final class AndroidHost {

    /**
     * The application Robolectric prepared for this test; every registration, start and bind goes
     * through it.
     */
    public final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers MediaStoreProvider under the "media" authority, so content resolver calls on
     * MediaStore URIs reach it.
     */
    public AndroidHost() {
        // Android's media provider, which the host has and Robolectric lacks
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }
    /**
     * Controllers of created services by component. An entry lives from creation until run drains
     * a stop for it, and its presence is what keeps start from creating a second instance.
     */
    private final Map<ComponentName, ServiceController<? extends Service>> mServices =
            new HashMap<ComponentName, ServiceController<? extends Service>>();
    /**
     * Recorded broadcasts in arrival order, guarded by their own monitor wherever they are read or
     * changed.
     */
    private final List<Intent> mBroadcasts = new ArrayList<Intent>();
    /**
     * Both the real sleep and the looper clock advance of one await step.
     */
    private static final long STEP_MS = 20;
    /**
     * Start id for onStartCommand, shared by all services and pre-incremented, so the first start
     * command gets 1.
     */
    private int mStartId;

    /** Records the broadcasts of the given actions. */
    public void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String a : actions) {
            filter.addAction(a);
        }
        // Each call registers a new receiver, so listening twice to one action records each of its
        // broadcasts twice.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (mBroadcasts) {
                    mBroadcasts.add(intent);
                }
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    /** The last recorded broadcast of an action whose extra has the value given, or null. */
    public Intent broadcast(String action, String extra, String value) {
        synchronized (mBroadcasts) {
            // Scans from the newest entry, so the latest match wins.
            for (int i = mBroadcasts.size() - 1; i >= 0; i--) {
                Intent b = mBroadcasts.get(i);
                // With extra null, any broadcast of the action matches and value is never read.
                // Otherwise value must be non-null, and a broadcast lacking the extra gets null
                // from getStringExtra and does not match.
                if (b.getAction().equals(action) && (extra == null || value.equals(b.getStringExtra(extra)))) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Forgets recorded broadcasts only; the receivers stay registered and keep recording.
     */
    public void clearBroadcasts() {
        synchronized (mBroadcasts) {
            mBroadcasts.clear();
        }
    }

    /** Runs the main looper's work and the service starts and stops asked for since. */
    public void run() {
        ShadowApplication sa = shadowOf(app);
        boolean again = true;
        while (again) {
            // Delivers due main-looper work, such as broadcasts and service connections, before
            // the queues are read.
            shadowOf(Looper.getMainLooper()).idle();
            again = false;
            Intent i;
            while ((i = sa.getNextStartedService()) != null) {
                // A started intent that came from bindService only creates its service; any other
                // also runs onStartCommand.
                start(i, !ShadowBindingContextImpl.bound(i));
                again = true;
            }
            // A stop for a component that was never created is consumed and ignored, but it still
            // causes another pass.
            while ((i = sa.getNextStoppedService()) != null) {
                ServiceController<? extends Service> c = mServices.remove(i.getComponent());
                if (c != null) {
                    c.destroy();
                }
                again = true;
            }
        }
    }

    /** Creates the service of an intent if it is not running; a start also calls onStartCommand. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent, boolean command) {
        // The intent must name a component: an implicit intent gives null here and the next line
        // throws NullPointerException.
        ComponentName cn = intent.getComponent();
        if (!cn.getPackageName().equals(app.getPackageName())) {
            // another app's service: bindService reaches the binder that app registered
            return;
        }
        ServiceController<? extends Service> c = mServices.get(cn);
        if (c == null) {
            try {
                // The service class is loaded from the component's class name; if it cannot be
                // found, an IllegalStateException is thrown.
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(cn.getClassName()), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Stored before create and the nested run, so a queued start for the same component
            // during that run finds this controller and creates nothing new.
            mServices.put(cn, c);
            c.create();
            // The onBind binder is registered before run, so a bindService already waiting for
            // this component connects to it during that run.
            serve(cn, c.get().onBind(intent));
            run();
        }
        if (command) {
            // Flags are 0; the intent is attached so onStartCommand sees its extras.
            c.withIntent(intent).startCommand(0, ++mStartId);
        }
    }

    /**
     * Robolectric's ContextImpl, noting which of the intents it lists among the started services
     * came from bindService: on Android a bind creates a service but never calls onStartCommand.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowBindingContextImpl extends ShadowContextImpl {
        /**
         * Static, so it is shared by every context in this class loader; an entry leaves only when
         * bound is asked about that same intent.
         */
        private static final List<Intent> sBinds = new ArrayList<Intent>();

        @Implementation
        @Override
        protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
            synchronized (sBinds) {
                sBinds.add(service);
            }
            // The intent is recorded before delegating, so it is already known when run finds it
            // among the started services.
            return super.bindService(service, conn, flags);
        }

        /** Whether this intent (the same object) was bound, not started. */
        static boolean bound(Intent intent) {
            synchronized (sBinds) {
                // remove both answers and forgets, so a second call for the same intent returns
                // false.
                return sBinds.remove(intent);
            }
        }
    }

    /** Lets bindService to a component reach this binder. */
    public void serve(ComponentName cn, IBinder binder) {
        // Keys the binder by an intent carrying only the component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, binder);
    }

    /** The running service of a class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        // The component is built from the app's package and cls; the result is null before
        // creation or after a drained stop.
        ServiceController<? extends Service> c = mServices.get(new ComponentName(app, cls));
        return c == null ? null : (T) c.get();
    }

    /**
     * Runs the host until the condition holds; false if it did not within the time given. Android's
     * clock moves on with the time waited.
     */
    public boolean await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // Checks before any sleep, so a condition that already holds returns at once. With
        // timeoutMs 5000, checks happen at 0, 20 … 5000 and 5020, and false comes after the 5020
        // check fails; with 0, false comes after the check at 20.
        for (long waited = 0; ; waited += STEP_MS) {
            run();
            if (condition.call()) {
                return true;
            }
            if (waited > timeoutMs) {
                return false;
            }
            // The real sleep gives service threads time to work, and idleFor moves Robolectric's
            // clock so that delayed main-looper messages fall due.
            Thread.sleep(STEP_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        }
    }
}

// Applies @ContentView, @ViewInject and @Event to activities, fragments and view holders.
package com.framework.xutils.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.framework.xutils.common.util.LogUtil;
import com.framework.xutils.view.annotation.ContentView;
import com.framework.xutils.view.annotation.Event;
import com.framework.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class ViewInjector {
    private static final String TAG = "ViewInjector";

    /**
     * Looks up a view by id in the root being injected: the activity, or the view passed in.
     */
    private interface Finder {
        View find(int id);
    }

    public void inject(Activity activity) {
        int layout = layoutOf(activity.getClass());
        // setContentView runs first so findViewById can find the injected views. Without
        // @ContentView, the activity's current content is searched.
        if (layout != 0) activity.setContentView(layout);
        injectObject(activity, activity.getClass(), activity::findViewById);
    }

    public void inject(Object handler, View view) {
        injectObject(handler, handler.getClass(), view::findViewById);
    }

    /** Inflates the @ContentView layout (not attached) and injects the fragment from it; null without one. */
    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        int layout = layoutOf(fragment.getClass());
        if (layout == 0) return null;
        // With attachToRoot false, the container only supplies layout params. The fragment's view
        // is attached later by the fragment machinery.
        View view = inflater.inflate(layout, container, false);
        injectObject(fragment, fragment.getClass(), view::findViewById);
        return view;
    }

    /**
     * Ends every class walk at framework and JDK classes, so their fields and methods are never
     * scanned.
     */
    private static boolean skip(Class<?> c) {
        if (c == null) return true;
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.");
    }

    private static int layoutOf(Class<?> c) {
        // The nearest class up the hierarchy with @ContentView wins. A result of 0 means none was
        // found.
        for (; !skip(c); c = c.getSuperclass()) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) return cv.value();
        }
        return 0;
    }

    private static void injectObject(Object handler, Class<?> type, Finder finder) {
        if (skip(type)) return;
        // Recurses to the superclass first, so superclass fields and events are bound before the
        // subclass's own.
        injectObject(handler, type.getSuperclass(), finder);
        for (Field f : type.getDeclaredFields()) {
            ViewInject vi = f.getAnnotation(ViewInject.class);
            if (vi == null) continue;
            try {
                View v = finder.find(vi.value());
                if (v == null) throw new IllegalStateException("no view with this id");
                f.setAccessible(true);
                f.set(handler, v);
            } catch (Exception e) {
                LogUtil.e(TAG, "Invalid @ViewInject for " + type.getSimpleName() + "." + f.getName() + ": " + e);
            }
        }
        for (Method m : type.getDeclaredMethods()) {
            Event ev = m.getAnnotation(Event.class);
            if (ev == null) continue;
            m.setAccessible(true);
            for (int id : ev.value()) {
                try {
                    View v = finder.find(id);
                    if (v == null) throw new IllegalStateException("no view with id " + id);
                    Class<?> lt = ev.type();
                    // A dynamic proxy implements the listener interface. Any interface listener
                    // type works this way, not only click listeners.
                    Object listener = Proxy.newProxyInstance(lt.getClassLoader(), new Class<?>[]{lt},
                            (proxy, im, args) -> dispatch(handler, m, proxy, im, args));
                    // The setter is found by naming convention: type OnClickListener means
                    // setOnClickListener(OnClickListener) on the view's class. A view without that
                    // public setter throws here, and the error is logged.
                    v.getClass().getMethod("set" + lt.getSimpleName(), lt).invoke(v, listener);
                } catch (Exception e) {
                    LogUtil.e(TAG, "Invalid @Event for " + type.getSimpleName() + "." + m.getName() + ": " + e);
                }
            }
        }
    }

    private static Object dispatch(Object handler, Method m, Object proxy, Method im, Object[] args) throws Throwable {
        // Object methods are answered by the proxy itself instead of the handler, so listener
        // equality is identity.
        if (im.getDeclaringClass() == Object.class) {
            switch (im.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "Event listener of " + m;
            }
        }
        Class<?> rt = im.getReturnType();
        // Default methods of the listener interface are not forwarded. They return false for a
        // boolean result and null otherwise.
        if (im.isDefault()) return rt == boolean.class ? Boolean.FALSE : null;
        Object r;
        try {
            // The handler method may take no parameters or exactly the listener method's
            // arguments, such as onClick(View).
            r = m.getParameterTypes().length == 0 ? m.invoke(handler) : m.invoke(handler, args);
        } catch (InvocationTargetException e) {
            // Rethrows the handler's own exception instead of the reflection wrapper.
            throw e.getCause();
        }
        // A boolean-returning listener, such as a long-click listener, gets the handler's Boolean
        // result. If the handler returns void or something else, it gets false.
        if (rt == boolean.class) return r instanceof Boolean ? r : Boolean.FALSE;
        return rt == void.class ? null : r;
    }
}

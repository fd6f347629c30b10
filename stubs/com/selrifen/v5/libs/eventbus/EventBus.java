// Stand-in for the event bus library: subscribers register and unregister themselves, and
// post(event, tag) calls each registered method marked @Subscriber with that tag whose argument type
// accepts the event.
package com.selrifen.v5.libs.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        for (Object registered : subscribers) {
            if (registered == subscriber) {
                return;
            }
        }
        subscribers.add(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.removeIf(registered -> registered == subscriber);
    }

    public void post(Object event, String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            for (Class<?> type = subscriber.getClass(); type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    Subscriber mark = method.getAnnotation(Subscriber.class);
                    if (mark != null && mark.tag().equals(tag) && accepts(method, event)) {
                        // Runs at once on the posting thread, unlike the library, whose default
                        // delivery is on the main thread.
                        invoke(subscriber, method, event);
                    }
                }
            }
        }
    }

    private static boolean accepts(Method method, Object event) {
        Class<?>[] params = method.getParameterTypes();
        if (params.length != 1) {
            return false;
        }
        if (event == null) {
            return !params[0].isPrimitive();
        }
        return box(params[0]).isInstance(event);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }
}

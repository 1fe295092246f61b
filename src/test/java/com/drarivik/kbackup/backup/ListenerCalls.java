package com.drarivik.kbackup.backup;

import com.drarivik.kbackup.engine.TaskListener;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** The progress listener a manager reports to: keeps the arguments of the last call of each kind. */
final class ListenerCalls {
    final Map<String, Object[]> last = new HashMap<String, Object[]>();
    final TaskListener listener = (TaskListener) Proxy.newProxyInstance(TaskListener.class.getClassLoader(),
            new Class<?>[] {TaskListener.class}, (proxy, method, args) -> {
                last.put(method.getName(), args);
                return null;
            });

    Object arg(String method, int index) {
        return last.get(method)[index];
    }
}

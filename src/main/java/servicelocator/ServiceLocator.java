package servicelocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds the providers of the SDK's optional modules by their route interface. The start registers
 * each provider ({@link Providers#register}); a lookup with none registered gives null or an empty
 * list, and the caller uses its own default.
 */
public final class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    private final Map<Class<?>, List<Object>> services = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> type, T service) {
        services.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(service);
    }

    /** The first provider registered for the type, or null. */
    public <T> T getService(Class<T> type) {
        List<Object> list = services.get(type);
        return list == null || list.isEmpty() ? null : type.cast(list.get(0));
    }

    public <T> T getProvider(Class<T> type) {
        return getService(type);
    }

    /** Every provider registered for the type, in order of registration. */
    public <T> List<T> getServices(Class<T> type) {
        List<T> result = new ArrayList<>();
        List<Object> list = services.get(type);
        if (list != null) {
            for (Object service : list) {
                result.add(type.cast(service));
            }
        }
        return result;
    }
}

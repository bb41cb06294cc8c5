package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each pair of model class and data class to a factory and caches the loaders it builds. All
 * public methods lock on this registry.
 */
public class ModelLoaderRegistry {
    /**
     * Sentinel cached when no registered factory can build a loader.
     */
    private static final ModelLoader NULL_MODEL_LOADER = new ModelLoader() {
        @Override
        public DataFetcher buildLoadData(Object model, int width, int height) {
            // Never reached through build, which turns this sentinel into null.
            throw new NoSuchMethodError("This should never be called!");
        }

        @Override
        public String toString() {
            return "NULL_MODEL_LOADER";
        }
    };

    /**
     * Registered factories by model class and data class.
     */
    @SuppressWarnings("rawtypes")
    private final Map<Class, Map<Class, ModelLoaderFactory>> factories =
            new HashMap<Class,Map<Class,ModelLoaderFactory>>();

    /**
     * Cache of built loaders by model class and data class.
     */
    @SuppressWarnings("rawtypes")
    private final Map<Class,Map<Class,ModelLoader>> loaderCache =
            new HashMap<Class,Map<Class,ModelLoader>>();

    private final Context context;

    public ModelLoaderRegistry(final Context context) {
        // Keeps the application context, so the registry does not hold on to a shorter-lived
        // context.
        this.context = context.getApplicationContext();
    }

    /**
     *
     * @see #build(Class, Class)
     *
     * @param modelClass The model class.
     * @param dataClass The data class.
     * @param factory The {@link ModelLoaderFactory}.
     * @param <T> The model type.
     * @param <Y> The data type.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T, Y> ModelLoaderFactory<T, Y> register(Class<T> modelClass, Class<Y> dataClass,
                                                                 ModelLoaderFactory<T, Y> factory) {
        // Returns the replaced factory only if no mapping still references it; otherwise it
        // returns null.
        ModelLoaderFactory<T,Y> removed = null;

        // The whole cache is cleared because a new factory can also change which loader a subclass
        // resolves through the superclass fallback.
        loaderCache.clear();

        Map<Class, ModelLoaderFactory> dataToFactories = factories.get(modelClass);
        if (dataToFactories == null) {
            dataToFactories = new HashMap<Class,ModelLoaderFactory>();
            factories.put(modelClass,dataToFactories);
        }
        ModelLoaderFactory<T, Y> result = dataToFactories.put(dataClass, factory);
        if (result != null) {
            removed = result;
            // The replaced factory only counts as removed if no other mapping still uses it.
            for (Map<Class, ModelLoaderFactory> factories : this.factories.values()) {
                // This check runs after the put, so registering the same instance again returns
                // null.
                if (factories.containsValue(removed)) {
                    removed = null;
                    break;
                }
            }
        }

        return removed;
    }

    /**
     * Find the ModelLoader for this type.
     *
     * Caches in an internal map.
     *
     * @param modelClass The model class.
     * @param dataClass The resource class.
     * @param <T> The model type.
     * @param <Y> The data type.
     */
    public synchronized <T, Y> ModelLoader<T,Y> build(Class<T> modelClass, Class<Y> dataClass) {
        ModelLoader<T, Y> loader = getCachedLoader(modelClass, dataClass);
        if (loader != null) {
            // The sentinel marks a lookup already known to fail, so the factory search is not
            // repeated.
            if (NULL_MODEL_LOADER.equals(loader)) {
                return null;
            } else {
                return loader;
            }
        } else {
            ModelLoaderFactory<T, Y> factory = getFactory(modelClass, dataClass);
            if (factory != null) {
                // Built once per pair and then cached. The factory gets this registry, and nested
                // build calls reenter the same lock.
                loader = factory.build(context, this);
                cacheLoader(modelClass, dataClass, loader);
            } else {
                // We can't generate a model loader for the given arguments with the currently registered set of factories.
                putNullLoader(modelClass, dataClass);
            }
            // Null when no factory matched.
            return loader;
        }
    }

    /**
     * Place the {@link #NULL_MODEL_LOADER} into the cache when no registered factory can build a loader
     * for the given arguments.
     */
    private <T, Y> void putNullLoader(Class<T> modelClass, Class<Y> dataClass) {
        cacheLoader(modelClass, dataClass, NULL_MODEL_LOADER);
    }

    private <T, Y> void cacheLoader(Class<T> modelClass, Class<Y> dataClass, ModelLoader<T, Y> loader) {
        Map<Class, ModelLoader> dataToLoaderMap = loaderCache.get(modelClass);
        if (dataToLoaderMap == null) {
            dataToLoaderMap = new HashMap<Class,ModelLoader>();
            loaderCache.put(modelClass,dataToLoaderMap);
        }
        dataToLoaderMap.put(dataClass,loader);
    }

    private <T, Y> ModelLoader<T, Y> getCachedLoader(Class<T> modelClass, Class<Y> dataClass) {
        Map<Class, ModelLoader> dataToLoaderMap = loaderCache.get(modelClass);
        ModelLoader<T,Y> loader = null;
        if (dataToLoaderMap != null) {
            loader = dataToLoaderMap.get(dataClass);
        }
        return loader;
    }

    private <T, Y> ModelLoaderFactory<T, Y> getFactory(Class<T> modelClass, Class<Y> dataClass) {
        ModelLoaderFactory<T, Y> result = null;
        Map<Class, ModelLoaderFactory> dataToFactoryMap = factories.get(modelClass);
        if (dataToFactoryMap != null) {
            result = dataToFactoryMap.get(dataClass);
        }

        if (result == null) {
            // When more than one registered superclass or interface matches, HashMap iteration
            // order decides which is used, not how close the match is.
            for (Class<?> registeredModelClass : factories.keySet()) {
                // Fall back to factories registered for a superclass of the model class.
                if (registeredModelClass.isAssignableFrom(modelClass)) {
                    dataToFactoryMap = factories.get(registeredModelClass);
                    if (dataToFactoryMap != null) {
                        result = dataToFactoryMap.get(dataClass);
                        if (result != null) {
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
}

package unnamed;

import java.net.URL;

/**
 * Lets URL models use a loader built for ModelUrl. Each URL is wrapped in a new ModelUrl, and
 * width and height are passed through unchanged.
 */
public class UrlModelLoader<T> implements ModelLoader<URL, T> {
    private final ModelLoader<ModelUrl, T> concreteLoader;

    public UrlModelLoader(ModelLoader<ModelUrl, T> urlLoader) {
        this.concreteLoader = urlLoader;
    }

    @Override
    public DataFetcher<T> buildLoadData(URL model, int width, int height) {
        return concreteLoader.buildLoadData(new ModelUrl(model), width, height);
    }
}

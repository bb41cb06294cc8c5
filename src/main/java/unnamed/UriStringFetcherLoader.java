/*
 * Supplies the two fetchers that the base Uri loader chooses between: one opens a descriptor for a
 * local Uri, and the other opens a named asset from the app's assets. Any other model goes through
 * the wrapped loader, which the factory builds from the registry for UrlModel.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

public class UriStringFetcherLoader extends UriLoader<ParcelFileDescriptor> implements FileDescriptorModelLoader<Uri> {
    public UriStringFetcherLoader(Context context, ModelLoader<UrlModel, ParcelFileDescriptor> uriLoader) {
        super(context, uriLoader);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> buildUriFetcher(Context context, Uri uri) {
        return new LocalUriFileDescriptorFetcher(context, uri);
    }

    @Override
    protected DataFetcher<ParcelFileDescriptor> buildStringFetcher(Context context, String string) {
        // The asset manager comes from the application context, so the fetcher does not hold on to
        // the caller's context.
        return new AssetFileDescriptorFetcher(context.getApplicationContext().getAssets(), string);
    }

    public static class UriFactory implements ModelLoaderFactory<Uri, ParcelFileDescriptor> {

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(Context context, ModelLoaderRegistry multiFactory) {
            return new UriStringFetcherLoader(context, multiFactory.build(UrlModel.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
        }
    }
}

/*
 * Loads file descriptors for string models by handing the base string loader whatever
 * Uri-to-descriptor loader the registry builds. The factory creates a new loader on each build
 * call and holds no state, so teardown has nothing to release.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

public class StringFetcherLoader extends StringLoader<ParcelFileDescriptor> implements FileDescriptorModelLoader<String> {
    public StringFetcherLoader(ModelLoader<Uri, ParcelFileDescriptor> uriLoader) {
        super(uriLoader);
    }

    public static class Factory implements ModelLoaderFactory<String, ParcelFileDescriptor> {

        @Override
        public ModelLoader<String, ParcelFileDescriptor> build(Context context, ModelLoaderRegistry multiFactory) {
            return new StringFetcherLoader(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
        }
    }
}

/*
 * Adapts a decoder of wrapped stream sources so it accepts a bare InputStream, letting one image
 * decoder serve plain streams.
 */
package unnamed;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an {@link ImageResource} from an {@link InputStream}.
 */
public class StreamResourceDecoder implements ResourceDecoder<InputStream, ImageResource> {

    private final ResourceDecoder<StreamSourceWrapper, ImageResource> loader;

    public StreamResourceDecoder(ResourceDecoder<StreamSourceWrapper, ImageResource> loader) {
        this.loader = loader;
    }

    @Override
    public Resource<ImageResource> decode(InputStream source, int width, int height)
            throws IOException {
        // The stream is wrapped with null as its second argument, and getId returns the wrapped
        // decoder's id, so both decoders report the same id.
        StreamSourceWrapper byteBuffer = new StreamSourceWrapper(source, null);
        return this.loader.decode(byteBuffer, width, height);
    }

    @Override
    public String getId() {
        return this.loader.getId();
    }
}

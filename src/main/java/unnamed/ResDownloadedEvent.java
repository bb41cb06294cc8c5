package unnamed;

import com.module.store.LocalResManager;

/** Posted on the main thread when a download of this kind of resource has ended well. */
public class ResDownloadedEvent {

    public final LocalResManager.ResType type;

    public ResDownloadedEvent(LocalResManager.ResType type) {
        this.type = type;
    }
}

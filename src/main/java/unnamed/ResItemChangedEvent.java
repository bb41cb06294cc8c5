package unnamed;

import com.module.store.LocalResManager;

/** One resource package of a kind has changed (its download, say). */
public class ResItemChangedEvent {

    public final LocalResManager.ResType resType;
    public final Object item;

    public ResItemChangedEvent(LocalResManager.ResType resType, Object item) {
        this.resType = resType;
        this.item = item;
    }
}

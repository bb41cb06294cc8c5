package unnamed;

import com.module.store.LocalResManager;

/** The list of a kind of resource packages on the phone has changed. */
public class ResListChangedEvent {

    public final LocalResManager.ResType resType;

    public ResListChangedEvent(LocalResManager.ResType resType) {
        this.resType = resType;
    }
}

/*
 * Carries one resource change posted by LocalResManager: the kind of change, the resource type and
 * the resource id. All three are set once in the constructor and only read through getters
 * afterwards.
 */
package com.module.store;

public class OnStoreResEvent {
    public enum EventType {
        ADD,
        DELETE,
        INDEX_CHANGE,
        FAILED
    }
    private EventType type;
    private LocalResManager.ResType resType;
    /**
     * For FAILED events this holds whatever resId the rejected item reported.
     */
    private  String resId;
    public OnStoreResEvent(EventType type, LocalResManager.ResType resType, String resId) {
        this.type = type;
        this.resType = resType;
        this.resId = resId;
    }

    public EventType getType() {
        return type;
    }

    public LocalResManager.ResType getResType() {
        return resType;
    }

    public String getResId() {
        return resId;
    }
}

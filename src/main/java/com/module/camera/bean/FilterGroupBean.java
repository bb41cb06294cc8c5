/*
 * Holds a named, identified list of filter options and a selectable flag; the constructor stores
 * each argument unchanged.
 */
package com.module.camera.bean;

import java.util.List;

public class FilterGroupBean {
    public String groupName;
    public String groupId;
    public boolean selectable;
    public List<FilterOption> filters;

    public FilterGroupBean(String groupName, String groupId, List<FilterOption> filters, boolean selectable) {
        this.groupName = groupName;
        this.filters = filters;
        this.selectable = selectable;
        this.groupId = groupId;
    }

}

package com.library.gpuimage;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the renderer's filter group: the filters in the order they apply. */
public class GPUImageFilterGroup extends GPUImageFilter {

    protected final List<GPUImageFilter> filters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
    }

    public List<GPUImageFilter> getMergedFilters() {
        return filters;
    }
}

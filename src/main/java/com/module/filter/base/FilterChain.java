package com.module.filter.base;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;

/**
 * Filters applied one after another: the base filter first, then those added, in order.
 */
public class FilterChain extends GPUImageFilterGroup {

    private GPUImageFilter baseFilter;

    public void setBaseFilter(GPUImageFilter filter) {
        if (baseFilter != null) {
            filters.remove(baseFilter);
        }
        baseFilter = filter;
        if (filter != null) {
            filters.add(0, filter);
        }
    }
}

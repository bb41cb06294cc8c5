package com.module.filter.base;

import android.content.Context;

import com.library.gpuimage.GPUImageFilter;

/**
 * A filter of the app's own shaders. programHandle is the linked program once a renderer has
 * initialised the filter; the renderer here is a stand-in that draws nothing, so it stays 0.
 */
public class BaseFilter extends GPUImageFilter {

    protected int programHandle;

    public BaseFilter(Context context, String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}

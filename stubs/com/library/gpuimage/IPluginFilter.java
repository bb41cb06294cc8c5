package com.library.gpuimage;

/** Stand-in for the renderer's mark of a filter that a resource package brings as code. */
public interface IPluginFilter {
}

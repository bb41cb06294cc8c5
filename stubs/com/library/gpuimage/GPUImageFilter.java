package com.library.gpuimage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's OpenGL renderer (GPUImage): a filter keeps its shaders and the
 * parameters set on it, by location; nothing is drawn. Its life-cycle hooks are called as the
 * renderer would call them and do nothing here.
 */
public class GPUImageFilter {

    private final String vertexShader;
    private final String fragmentShader;
    private final Map<Integer, Float> floats = new HashMap<>();

    public GPUImageFilter() {
        this(null, null);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void onInit() {
    }

    public void onOutputSizeChanged(int width, int height) {
    }

    public void onDestroy() {
    }

    protected void onDrawArraysPre() {
    }

    protected void onDrawArraysAfter() {
    }

    public void setFloat(int location, float value) {
        floats.put(location, value);
    }

    /** The value last set at the location, or null. */
    public Float getFloat(int location) {
        return floats.get(location);
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }
}

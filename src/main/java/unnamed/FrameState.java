/*
 * Mutable holder for an animation's frame range, size, timing, looping and frame list, with
 * package-visible fields and getters only for the frame count and the current index.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class FrameState {
    int startFrame;
    int endFrame;
    int loopCount;
    int width;
    int height;
    boolean looping;
    int delay;
    StickerSpec frame;
    int repeat;
    int[] pixels = null;
    int currentIndex = 0;
    int frameCount = 0;
    List<StickerSpec> frames = new ArrayList<>();

    public int getFrameCount() {
        return frameCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}

package unnamed;

/**
 * Per-sticker frame range, size, timing, trigger and face-anchor settings, with no behavior.
 */
class StickerSpec {
    int startIndex;
    int endIndex;
    int width;
    int height;
    int frames;
    int action;
    int duration;
    boolean looping;
    int[] centerIndexList;
    int maxFaceCount;
    boolean mirrorTexture;
}

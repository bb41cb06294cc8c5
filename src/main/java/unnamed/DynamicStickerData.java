package unnamed;

/**
 * One sticker of a package's config.json: the landmarks it sits between (startIndex, endIndex)
 * and around (centerIndexList), its offset and scale from them, its frame size, its frames (the
 * folder stickerName, how many, how long each, looping), what starts it (action), its sound, on
 * how many faces it shows, and whether its texture is mirrored.
 */
public class DynamicStickerData {

    public int[] centerIndexList;
    public float offsetX;
    public float offsetY;
    public float baseScale;
    public int startIndex;
    public int endIndex;
    public int width;
    public int height;
    public int frames;
    public int action;
    public String stickerName;
    public int duration;
    public boolean looping;
    public String audioPath;
    public boolean audioLooping;
    public int maxFaceCount;
    public boolean mirrorTexture;
}

package unnamed;

/**
 * One sticker of a package's config.json: the landmarks it sits between (startIndex, endIndex)
 * and around (centerIndexList), its offset and scale from them, its frame size, whether its
 * texture is mirrored, and its frames (FrameConfig).
 */
public class DynamicStickerData extends FrameConfig {

    public int[] centerIndexList;
    public float offsetX;
    public float offsetY;
    public float baseScale;
    public int startIndex;
    public int endIndex;
    public int width;
    public int height;
    public boolean mirrorTexture;
}

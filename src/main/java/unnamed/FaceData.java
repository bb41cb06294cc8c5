package unnamed;

import java.util.List;

/** A sticker package's config.json: the beauty level it asks for and its stickers. */
public class FaceData {

    public int beautyLevel;
    public List<DynamicStickerData> stickers;
}

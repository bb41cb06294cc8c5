/*
 * Tests PluginStickerFilter in two ways. It parses sticker configs from JSON strings, checking
 * which keys get defaults and which missing key makes parsing fail. It also checks which package
 * files count as valid plugins.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PluginStickerFilterTest {

    /**
     * Feeds the JSON as UTF-8 bytes, since parseConfig reads from a stream.
     */
    private static FaceData parse(String json) throws Exception {
        return PluginStickerFilter.parseConfig(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * One complete sticker entry. The tests embed it in a stickerList or remove a key from it.
     */
    private static final String STICKER = "{\"centerIndexList\":[43],\"offsetX\":0,\"offsetY\":-1,\"baseScale\":1.5,"
            + "\"startIndex\":0,\"endIndex\":32,\"width\":64,\"height\":40,\"frames\":2,\"action\":0,"
            + "\"stickerName\":\"hat\",\"duration\":200,\"stickerLooping\":1}";

    @Test
    public void theConfigNeedsItsStickerKeysAndDefaultsTheRest() throws Exception {
        // The config holds only stickerList, so beautyLevel and the sticker's maxFaceCount come
        // out as defaults, 0 and 5.
        FaceData config = parse("{\"stickerList\":[" + STICKER + "]}");
        assertEquals(0, config.beautyLevel);
        assertEquals(5, config.stickers.get(0).maxFaceCount);
        // The entry gives stickerLooping as 1, which is expected to read as true.
        assertTrue(config.stickers.get(0).looping);
        try {
            // Dropping the stickerName pair, comma included, keeps the JSON well formed, so the
            // exception can only come from the missing key.
            parse("{\"stickerList\":[" + STICKER.replace("\"stickerName\":\"hat\",", "") + "]}");
            fail("a sticker without its name");
        } catch (JSONException expected) {
            // the required key is missing
        }
    }

    @Test
    public void aPackageIsValidOnlyWithItsIconAndStickers() {
        // The paths are relative to the working directory, so both package files must already
        // exist under target/packages when the tests run.
        assertTrue(new PluginStickerFilter(new File("target/packages/sticker_hat.apk").getAbsolutePath()).isValid());
        assertFalse(new PluginStickerFilter(new File("target/packages/filter_warm.apk").getAbsolutePath()).isValid());
    }
}

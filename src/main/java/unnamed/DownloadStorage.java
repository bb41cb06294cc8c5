package unnamed;

import android.content.Context;

import java.io.File;

/** Where the download engine keeps its files. */
public enum DownloadStorage {
    DEFAULT;

    public File getDirectory(Context context) {
        return new File(context.getFilesDir(), "downloads");
    }
}

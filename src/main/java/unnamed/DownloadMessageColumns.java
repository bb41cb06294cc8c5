/*
 * Exposes the download provider's content URI along with the standard row-id column.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import com.snail.download.provider.DLProvider;

public interface DownloadMessageColumns extends BaseColumns {
    Uri CONTENT_URI = DLProvider.CONTENT_URI;
}

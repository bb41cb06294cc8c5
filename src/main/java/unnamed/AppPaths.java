package unnamed;

import com.library.utils.StorageUtils;
import com.module.AppApplication;

/** The face studio's folder for its pictures. */
public interface AppPaths {

    String FACE_DIR = StorageUtils.getDirPath(AppApplication.getInstance(), ".face");
}

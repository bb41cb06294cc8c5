package unnamed;

import android.content.Context;

import camera.photo.beauty.editor.R;

/** Tells that the picture is saved; closing it goes on to sharing. */
public class ShareDialog extends CommonDialog {

    public ShareDialog(Context context) {
        super(context);
    }

    public void init() {
        setTitle(R.string.share_dialog_title);
        setMessage(R.string.share_dialog_message);
        setPositiveButton(R.string.share_dialog_share, null);
    }
}

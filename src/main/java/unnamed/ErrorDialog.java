package unnamed;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;

import camera.photo.beauty.editor.R;

/** A CommonDialog that tells what went wrong, in styled text whose links can be tapped. */
public class ErrorDialog extends CommonDialog {

    public ErrorDialog(Context context) {
        super(context);
    }

    public void setContent(CharSequence content) {
        messageView.setText(content);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** The close button, hidden until asked for, closes the dialog and does nothing else. */
    public void setCloseVisible(boolean visible) {
        findViewById(R.id.dialog_close).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

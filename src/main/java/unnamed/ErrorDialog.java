package unnamed;

import android.content.Context;
import android.text.method.LinkMovementMethod;

/** A CommonDialog that tells what went wrong, in styled text whose links can be tapped. */
public class ErrorDialog extends CommonDialog {

    public ErrorDialog(Context context) {
        super(context);
    }

    public void setContent(CharSequence content) {
        messageView.setText(content);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

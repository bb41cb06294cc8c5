package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

/**
 * The app's dialog: a title, a message, a negative and a positive button and a close button. A
 * button shows once it is set, and a tap runs its function, with the button's view, then closes
 * the dialog. The close button shows when ErrorDialog asks for it.
 */
public class CommonDialog extends Dialog {

    protected final TextView titleView;
    protected final TextView messageView;

    public CommonDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageRes) {
        messageView.setText(messageRes);
    }

    public void setNegativeButton(int textRes, ViewFunction function) {
        setButton(R.id.dialog_negative, textRes, function);
    }

    public void setPositiveButton(int textRes, ViewFunction function) {
        setButton(R.id.dialog_positive, textRes, function);
    }

    private void setButton(int id, int textRes, final ViewFunction function) {
        TextView button = findViewById(id);
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (function != null) {
                    function.invoke(v);
                }
                dismiss();
            }
        });
    }
}

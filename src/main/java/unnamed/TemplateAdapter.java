/*
 * Binds collage templates into list items. A template whose isStoreEntry is true shows a fixed
 * icon and label, and every other template gets a newly drawn 96-pixel preview of its cells as
 * grey rectangles.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.TextView;

import com.module.collage.bean.CollageTemplate;

import java.util.List;

import camera.photo.beauty.editor.R;

/** The collage layouts as small drawings of their cells, and last the entry to the store. */
public class TemplateAdapter extends BaseRecyclerAdapter<CollageTemplate> {

    public static final int TYPE_TEMPLATE = 0;
    public static final int TYPE_ADD = 1;

    private static final int PREVIEW_PX = 96;

    public TemplateAdapter(Context context, List<CollageTemplate> templates) {
        super(context, R.layout.item_collage_template, templates);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isStoreEntry() ? TYPE_ADD : TYPE_TEMPLATE;
    }

    @Override
    public void bindItem(ItemViewHolder holder, int pos, CollageTemplate item) {
        ImageView preview = holder.getView(R.id.item_img);
        TextView label = holder.getView(R.id.item_txt);
        // Returns early so the store entry gets no drawing.
        if (item.isStoreEntry()) {
            preview.setImageResource(R.drawable.home_btn_icon);
            label.setText(R.string.collage_more_templates);
            return;
        }
        // A holder last bound to the store entry would otherwise keep its label text.
        label.setText(null);
        // A new bitmap is drawn on every bind; nothing is cached per template.
        Bitmap drawing = Bitmap.createBitmap(PREVIEW_PX, PREVIEW_PX, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawing);
        Paint cell = new Paint();
        cell.setColor(Color.rgb(0xB0, 0xBE, 0xC5));
        float gap = 3;
        for (RectF r : item.cells) {
            // Cells are shares from 0 to 1 of the layout, scaled to 96 pixels and inset by 3 on
            // each side. For example, a cell from 0.5 to 1 across is drawn from 51 to 93.
            canvas.drawRect(r.left * PREVIEW_PX + gap, r.top * PREVIEW_PX + gap,
                    r.right * PREVIEW_PX - gap, r.bottom * PREVIEW_PX - gap, cell);
        }
        preview.setImageBitmap(drawing);
    }
}

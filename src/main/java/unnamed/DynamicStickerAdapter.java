package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.module.camera.bean.ImageDynamicStickerBean;

import java.util.List;

import camera.photo.beauty.editor.R;

/**
 * One page of the camera's stickers: each with its icon and name, a mark when its package is not
 * on the phone yet, and the chosen one drawn selected.
 */
public class DynamicStickerAdapter extends BaseRecyclerAdapter<ImageDynamicStickerBean> {

    /** Tells which sticker package is the one applied. */
    public interface SelectedPkgNameProvider {
        String getSelectedPkgName();
    }

    private static final String NONE = "pkg_name_for_unused";

    private final SelectedPkgNameProvider selection;

    public DynamicStickerAdapter(Context context, List<ImageDynamicStickerBean> stickers, String pagePkgName,
                                 SelectedPkgNameProvider selection) {
        super(context, R.layout.item_dynamic_sticker, stickers);
        this.selection = selection;
    }

    @Override
    public void bindItem(ItemViewHolder holder, int pos, ImageDynamicStickerBean item) {
        boolean none = item.style == ImageDynamicStickerBean.STYLE.NOT_USE;
        ImageView icon = holder.getView(R.id.item_img);
        TextView name = holder.getView(R.id.item_txt);
        if (none) {
            icon.setImageResource(R.drawable.icon_sticker_none);
            name.setText(R.string.sticker_none);
        } else {
            Glide.with(context).load(item.iconUrl).placeholder(R.drawable.icon_photo_default).into(icon);
            name.setText(item.displayName);
        }
        String selected = selection.getSelectedPkgName();
        holder.itemView.setSelected(none ? NONE.equals(selected) : item.pkgName != null && item.pkgName.equals(selected));
        holder.getView(R.id.item_badge).setVisibility(
                none || item.loadState == ImageDynamicStickerBean.TYPE.READY ? View.GONE : View.VISIBLE);
    }
}

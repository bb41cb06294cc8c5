/*
 * Each row's entity is mapped by its kind to its PluginPackage, whose own resources give the icon,
 * with the app's default picture when none is found; the delete button, shown only in local mode,
 * asks LocalResManager to delete the entity and removes the row only when that succeeds.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.module.db.DynamicStickerEntity;
import com.module.db.FilterEntity;
import com.module.db.ResEntity;
import com.module.db.StickerEntity;
import com.module.db.TemplateEntity;
import com.module.store.LocalResManager;

import java.util.List;

import camera.photo.beauty.editor.R;

/**
 * The packages on the phone of one kind, each with its icon and name; in local mode each can be
 * deleted, which removes it from the phone's store and from the list.
 */
public class LocalPageAdapter extends BaseRecyclerAdapter<Object> {

    private final boolean localMode;

    @SuppressWarnings("unchecked")
    public LocalPageAdapter(Context context, List list, boolean localMode) {
        super(context, R.layout.item_local_res, list);
        this.localMode = localMode;
    }

    @Override
    public void bindItem(final ItemViewHolder holder, int pos, Object item) {
        // The list must hold only ResEntity objects; anything else fails this cast.
        ResEntity entity = (ResEntity) item;
        PluginPackage pkg = packageOf(entity);
        ImageView icon = holder.getView(R.id.item_img);
        // getIdentifier gives 0 when the package has no icon drawable, and an unloaded package has
        // no resources, so both cases fall to the default picture.
        int iconId = pkg.getResources() == null ? 0
                : pkg.getResources().getIdentifier("icon", "drawable", pkg.getPackageName());
        if (iconId != 0) {
            icon.setImageDrawable(pkg.getResources().getDrawable(iconId, null));
        } else {
            icon.setImageResource(R.drawable.icon_photo_default);
        }
        ((TextView) holder.getView(R.id.item_txt)).setText(entity.getResId());
        View delete = holder.getView(R.id.delete_btn);
        delete.setVisibility(localMode ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from pos, since rows
                // removed earlier shift the later ones; it is negative once the row has left the
                // adapter.
                int position = holder.getAdapterPosition();
                if (position >= 0 && delete(data.get(position))) {
                    data.remove(position);
                    notifyItemRemoved(position);
                }
            }
        });
    }

    private static PluginPackage packageOf(ResEntity entity) {
        if (entity instanceof StickerEntity) {
            return ((StickerEntity) entity).getResource();
        } else if (entity instanceof FilterEntity) {
            return ((FilterEntity) entity).getResource();
        } else if (entity instanceof TemplateEntity) {
            return ((TemplateEntity) entity).getResource();
        }
        // Any entity not of the three kinds above is treated as a DynamicStickerEntity, whose
        // package comes from getState.
        return ((DynamicStickerEntity) entity).getState();
    }

    private static boolean delete(Object entity) {
        LocalResManager store = LocalResManager.getInstance();
        if (entity instanceof StickerEntity) {
            return store.deleteSticker((StickerEntity) entity);
        } else if (entity instanceof FilterEntity) {
            return store.deleteFilter((FilterEntity) entity);
        } else if (entity instanceof TemplateEntity) {
            return store.deleteTemplate((TemplateEntity) entity);
        }
        // Same order of kinds as packageOf; the store's result decides whether the row goes.
        return store.deleteDynamicSticker((DynamicStickerEntity) entity);
    }
}

package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.module.edit.bean.MediaBean;

import java.util.List;

import camera.photo.beauty.editor.R;

/**
 * The strip of the photos chosen for a collage or template. It changes the screen's list itself,
 * and can be kept from taps while a change is on its way.
 */
public class SelectedMediaAdapter extends BaseRecyclerAdapter<MediaBean> {

    private boolean clickEnabled = true;

    public SelectedMediaAdapter(Context context, List<MediaBean> selected) {
        super(context, R.layout.item_selected_media, selected);
    }

    @Override
    public void bindItem(ItemViewHolder holder, int pos, MediaBean item) {
        Glide.with(context).load(item.uri).into((ImageView) holder.getView(R.id.item_img));
    }

    public void addItem(int position, MediaBean bean) {
        data.add(position, bean);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }
}

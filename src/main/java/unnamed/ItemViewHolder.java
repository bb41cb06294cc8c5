package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/** A row of the app's lists: its views found by id, once (the list library's holder does that). */
public class ItemViewHolder extends BaseViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}

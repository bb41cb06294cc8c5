/*
 * Pager adapter that shows one sticker-pack page per bean and forwards sticker picks from the
 * pages to a single listener. setBeans replaces the list and refreshes. Because getItemPosition
 * always returns POSITION_NONE, every refresh destroys and recreates all pages. Each page asks the
 * listener, through the adapter, which pack is selected.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.module.camera.bean.ImageDynamicStickerBean;
import com.module.camera.bean.StickerPackBean;
import com.module.camera.view.DynamicStickerPageContentView;

import java.util.List;

public class StickerPagerAdapter extends PagerAdapter implements DynamicStickerPageContentView.StickerPageCallback {
    private List<StickerPackBean> beans;

    private StickerListener listener;

    public void setBeans(List<StickerPackBean> beans) {
        this.beans = beans;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // getCount returns 0 while beans is null, so the pager asks for no pages before setBeans
        // is called.
        DynamicStickerPageContentView page = new DynamicStickerPageContentView(container.getContext(), beans.get(position));
        page.setCallback(this);
        page.setFocusableInTouchMode(true);
        page.setFocusable(true);
        // 0xffffff has a zero alpha byte, so this color is fully transparent, not white.
        page.setBackgroundColor(0xffffff);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page view is returned as its own key, so an identity comparison is enough.
        return view == o;
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A null list or an out-of-range position gives an empty title instead of throwing; for
        // example, with 3 beans, position 3 fails the size check.
        return beans != null && beans.size() >= position + 1 ? beans.get(position).pkgName : "";
    }

    @Override
    public void onStickerPicked(ImageDynamicStickerBean sticker) {
        // Only NORMAL selects and only NOT_USE removes; other styles, a null sticker and a missing
        // listener are ignored.
        if (sticker != null && listener != null) {
            if (sticker.style == ImageDynamicStickerBean.STYLE.NORMAL) {
                listener.onStickerSelected(sticker);
            } else if (sticker.style == ImageDynamicStickerBean.STYLE.NOT_USE) {
                listener.onStickerRemoved();
            }
        }
    }

    @Override
    public String getSelectedPkgName() {
        // Pages get null when no listener is set.
        return listener != null ? listener.getSelectedPkgName() : null;
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public interface StickerListener {

        void onStickerSelected(ImageDynamicStickerBean sticker);

        void onStickerRemoved();

        String getSelectedPkgName();
    }
}

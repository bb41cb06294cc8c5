/*
 * Pages are the fragments of the given list, in its order, so getCount and getItem follow it; each
 * title comes from the page's type, and notifyMediaChanged passes a change of choice to every
 * page.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.module.edit.bean.MediaBean;
import com.module.gallery.view.MediaFragment;

import java.util.List;

import camera.photo.beauty.editor.R;

/** The gallery's pages, titled by their kind: the photos, the albums. */
public class MediaPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<MediaFragment> pages;

    public MediaPagerAdapter(FragmentManager manager, Context context, List<MediaFragment> pages) {
        super(manager);
        this.context = context;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only TYPE_ALBUMS gets the albums title; any other type is titled as photos.
        return context.getString(pages.get(position).getType() == MediaFragment.TYPE_ALBUMS
                ? R.string.gallery_tab_albums : R.string.gallery_tab_photos);
    }

    /** The choice has changed: every page draws its marks again. */
    public void notifyMediaChanged(MediaBean bean) {
        for (MediaFragment page : pages) {
            page.notifyMediaChanged(bean);
        }
    }
}

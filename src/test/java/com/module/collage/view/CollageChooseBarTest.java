/*
 * Tests CollageTemplate.forPhotos and the collage choose bar. The first test walks every photo
 * count from 1 to MAX_PHOTOS and checks the number of layouts, the cells per layout, and that cell
 * areas add up to the whole collage. The second inflates the bar and installs a store listener
 * that records the kinds it receives. It reads the ratio label across five clicks and clicks the
 * last template item.
 */
package com.module.collage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.module.collage.bean.CollageTemplate;
import com.module.store.activity.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import camera.photo.beauty.editor.R;

@RunWith(RobolectricTestRunner.class)
public class CollageChooseBarTest {

    @Test
    public void eachPhotoCountHasLayoutsWithACellPerPhotoCoveringTheCollage() {
        for (int count = 1; count <= CollageTemplate.MAX_PHOTOS; count++) {
            List<CollageTemplate> layouts = CollageTemplate.forPhotos(count);
            // Counts 1 and above 4 have exactly one layout; counts 2 to 4 have three.
            assertEquals(count <= 1 || count > 4 ? 1 : 3, layouts.size());
            for (CollageTemplate layout : layouts) {
                assertEquals(count, layout.getPhotoCount());
                float area = 0;
                for (RectF cell : layout.cells) {
                    area += cell.width() * cell.height();
                }
                // Cells are in fractions of the collage, so their areas must add up to 1 within
                // 0.0001.
                assertEquals(1f, area, 0.0001f);
            }
        }
        // Count 13, past the loop's range, yields no layouts.
        assertTrue(CollageTemplate.forPhotos(13).isEmpty());
    }

    @Test
    public void theRatioCyclesAndTheLastItemOpensTheStoreTemplates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollageChooseBarView bar = (CollageChooseBarView) LayoutInflater.from(activity)
                .inflate(R.layout.view_collage_choose_bar, null);
        activity.setContentView(bar);
        final List<Integer> opened = new ArrayList<>();
        bar.setStoreEnterClickListenter(new StoreActivity.StoreEnterListener() {
            @Override
            public void onStoreEnter(int kind) {
                opened.add(kind);
            }
        });
        // Three-photo templates; idling lets the RecyclerView lay out its children before they are
        // clicked.
        bar.setCollageTemplates(CollageTemplate.forPhotos(3));
        ShadowLooper.idleMainLooper();

        TextView ratio = bar.findViewById(R.id.ratio_text);
        List<String> shapes = new ArrayList<>();
        // The label is read before each click, so five readings show four ratios and then the
        // first one again.
        for (int i = 0; i < 5; i++) {
            shapes.add(ratio.getText().toString());
            bar.findViewById(R.id.ratio).performClick();
        }
        assertEquals(List.of("1:1", "3:4", "4:3", "9:16", "1:1"), shapes);

        RecyclerView templates = bar.findViewById(R.id.collage_template_recycler_view);
        // The last child of the template list is the store entry, and clicking it reports kind 3
        // once.
        templates.getChildAt(templates.getChildCount() - 1).performClick();
        assertEquals(List.of(3), opened);
    }
}

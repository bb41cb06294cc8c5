package com.module.edit.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditBarsTest {

    @Test
    public void aTitleChosenByCodeIsToldAndOneOutOfRangeIsNot() {
        EditBottomBarTwoTitleView bar = new EditBottomBarTwoTitleView(RuntimeEnvironment.getApplication());
        bar.setTitles("AI", "Decoration");
        final List<Integer> told = new ArrayList<>();
        bar.setOnItemSelectedListener(new EditBottomBarTwoTitleView.ItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                told.add(index);
            }
        });
        bar.setSelectedIndex(1);
        bar.setSelectedIndex(2);
        bar.setSelectedIndex(-1);
        assertEquals(List.of(1), told);
    }
}

/*
 * Checks that each mode button of ModeSelectionActivity starts WebeecamActivity with its ModeType
 * in the SelectedMode extra, and that the main screen built from that intent shows the annotation
 * and pip buttons in its left settings fragment only in advanced mode. openMainScreen asserts the
 * started intent before building the activity from it.
 */
package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fenrenix.webeecamtrial.settings.LeftSideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeSelectionActivityTest {

    private static LeftSideFragment openMainScreen(int modeButton, ModeSelectionActivity.ModeType expected) {
        ModeSelectionActivity modes = Robolectric.setupActivity(ModeSelectionActivity.class);
        modes.findViewById(modeButton).performClick();
        Intent intent = shadowOf(modes).getNextStartedActivity();
        assertEquals(WebeecamActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(expected, intent.getSerializableExtra("SelectedMode"));
        WebeecamActivity main = Robolectric.buildActivity(WebeecamActivity.class, intent).setup().get();
        // The left settings fragment is looked up through the platform fragment manager by its
        // container id.
        return (LeftSideFragment) main.getFragmentManager().findFragmentById(R.id.advanceSettingMenuContainer);
    }

    @Test
    public void normalModeOpensTheMainScreenWithoutAnnotationAndPip() {
        LeftSideFragment left = openMainScreen(R.id.normalModeBtn, ModeSelectionActivity.ModeType.NORMAL_MODE);
        assertEquals(View.INVISIBLE, left.annotationButton.getVisibility());
        assertEquals(View.INVISIBLE, left.pipButton.getVisibility());
        // Normal mode hides only annotation and pip; the resolution button stays.
        assertEquals(View.VISIBLE, left.resolutionButton.getVisibility());
    }

    @Test
    public void advancedModeOpensTheMainScreenWithAnnotationAndPip() {
        LeftSideFragment left = openMainScreen(R.id.advancedModeBtn, ModeSelectionActivity.ModeType.ADVANCED_MODE);
        assertEquals(View.VISIBLE, left.annotationButton.getVisibility());
        assertEquals(View.VISIBLE, left.pipButton.getVisibility());
    }
}

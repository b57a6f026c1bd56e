/*
 * Drives the speech demo screen by typing into the content field and clicking the view that is the
 * second child of the field's parent. Blank text must produce no toast, while real text must end
 * with the completion toast once the main looper is idled.
 */
package com.garlerel.iflymodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theTypedTextIsSpokenAndBlankTextIsNot() {
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText content = (EditText) demo.findViewById(R.id.contentEt);
        ViewGroup screen = (ViewGroup) content.getParent();

        content.setText("   ");
        // The button is found by its position in the field's parent layout, so reordering that
        // layout changes which view is clicked.
        screen.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        content.setText("前方路口右转");
        screen.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("播放完成", ShadowToast.getTextOfLatestToast());
    }
}

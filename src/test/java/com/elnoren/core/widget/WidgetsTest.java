/*
 * Builds a TabHost by hand from two TabButtons defined through attribute sets, then checks the
 * first selection and a label. It then checks that the selection listener can refuse a switch. It
 * also loads two of AnimationHelper's animations to show that their resource ids resolve.
 */
package com.elnoren.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.elnoren.core.AnimationHelper;
import com.elnoren.fanya.aphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void tabHostSwitchesOnClickUnlessVetoed() {
        Context c = RuntimeEnvironment.getApplication();
        TabHost host = new TabHost(c);
        TabButton first = tab(c, "1", "A", "true");
        TabButton second = tab(c, "2", "B", "false");
        host.addView(first);
        host.addView(second);
        // Called directly because the host is not inflated; after it, the button marked selected
        // (id 1) is the current one.
        host.onFinishInflate();
        assertEquals(1, host.getSelectedItemId());
        assertEquals("B", ((TextView) second.findViewById(R.id.tab_button_label)).getText().toString());

        final List<String> events = new ArrayList<String>();
        final boolean[] allow = {false};
        host.setOnSelectedListener(new TabHost.OnSelectedListener() {
            public boolean onSelected(int itemId) {
                events.add("+" + itemId);
                return allow[0];
            }

            public void onUnselected(int itemId) {
                events.add("-" + itemId);
            }
        });
        second.performClick();
        // The listener returned false, so the selection stays and onUnselected is not called.
        assertEquals(1, host.getSelectedItemId());
        allow[0] = true;
        second.performClick();
        assertEquals(2, host.getSelectedItemId());
        // On an accepted switch, the new tab's onSelected runs before the old tab's onUnselected.
        assertEquals("[+2, +2, -1]", events.toString());
        // the animations AnimationHelper names by com.elnoren.core.R's fixed ids
        assertNotNull(AnimationUtils.loadAnimation(c, AnimationHelper.obtainEnterAnim(AnimationHelper.SLIDE_LEFT_RIGHT).enter));
        assertNotNull(AnimationUtils.loadAnimation(c, AnimationHelper.obtainExitAnim(AnimationHelper.HOLD_SLIDE_BOTTOM).exit));
    }

    private static TabButton tab(Context c, String id, String label, String selected) {
        // itemId, label and selected go in as attribute strings, as they would from layout XML.
        return new TabButton(c, Robolectric.buildAttributeSet().addAttribute(R.attr.itemId, id)
                .addAttribute(R.attr.label, label).addAttribute(R.attr.selected, selected).build());
    }
}

/*
 * Checks under Robolectric that the R ids this module uses resolve against the compiled resource
 * table: the gesture-edit layout inflates and its views are found under the expected ids and
 * types, the shake animation resolves as an anim resource, and an attribute from the storage
 * module resolves as an attr.
 */
package com.wellebex.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.wellebex.gesturepasswordgmu.LockIndicator;
import com.wellebex.gesturepasswordgmu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/** The given R ids hold in the resource table that the build compiles. */
@RunWith(RobolectricTestRunner.class)
public class ResourceChainTest {

    @Test
    public void givenLayoutInflatesAndItsViewsAreFoundByTheGivenIds() {
        Context context = RuntimeEnvironment.getApplication();
        // A null parent makes View.inflate return the layout's own root, so findViewById below
        // searches the whole inflated layout.
        View root = View.inflate(context, R.layout.activity_gesture_edit, null);
        assertTrue(root.findViewById(R.id.lock_indicator) instanceof LockIndicator);
        assertTrue(root.findViewById(R.id.text_tip) instanceof TextView);
        assertNotNull(root.findViewById(R.id.gesture_container));
        assertNotNull(root.findViewById(R.id.text_reset_2));
        assertEquals("anim", context.getResources().getResourceTypeName(R.anim.shake));
        // The attr is taken from the storage module's R class, so this also checks that another
        // module's resources are merged into the table this module sees.
        assertEquals("attr", context.getResources().getResourceTypeName(com.wellebex.storage.R.attr.fontStyle));
    }

    @Test
    public void givenAnimLoads() {
        Animation shake = AnimationUtils.loadAnimation(RuntimeEnvironment.getApplication(), R.anim.shake);
        assertTrue(shake instanceof TranslateAnimation);
        // The shake resource must load as a translate animation lasting 300 ms.
        assertEquals(300, shake.getDuration());
    }
}

// Host fix, not part of the app: Robolectric's ViewAnimator shadow divides by the child count in
// showNext, so a ViewFlipper that flips while it has no children yet (harmless on a phone) would end
// the run. Registered in src/test/resources/robolectric.properties.
package com.mellenia.jindianname.stubserver;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

@Implements(ViewAnimator.class)
public class EmptyFlipperShadow extends ShadowViewAnimator {
    @RealObject
    private ViewAnimator animator;

    @Implementation
    @Override
    protected void showNext() {
        // An empty flipper is left as it is; with children the stock shadow's flip runs unchanged.
        if (animator.getChildCount() > 0) {
            super.showNext();
        }
    }
}

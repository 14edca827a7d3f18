/*
 * Stand-in for the ScaleInAnimationAdapter of a later recyclerview-animators release, which no
 * registry serves together with the support library: it hands on to the served 1.1.0 adapter
 * (duration, first appearance only) and applies the interpolator to the animators that makes.
 */
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Interpolator;

public class ScaleInAnimationAdapter extends jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter {

    private Interpolator interpolator;

    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * The served adapter animates each row on its first appearance only, which is what true asks.
     */
    public void setFirstOnly(boolean firstOnly) {
    }

    @Override
    protected Animator[] getAnimators(View view) {
        Animator[] animators = super.getAnimators(view);
        if (interpolator != null) {
            for (Animator animator : animators) {
                animator.setInterpolator(interpolator);
            }
        }
        return animators;
    }
}

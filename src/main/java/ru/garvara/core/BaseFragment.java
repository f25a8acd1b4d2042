/*
 * Fragment base that fades views by alpha and tracks running animators, so that a new change can
 * cancel the previous one. changeViewsVisibility first cancels the tracked animators, then either
 * animates all the given views together to alpha 1 or 0 or sets those values at once. Listeners
 * add an animator on start and remove it on end or cancel, and a cancelled fade snaps its views to
 * their target alpha. Only alpha changes; the visibility flag of the views is left alone.
 */
package ru.garvara.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

    /**
     * Created in onAttach, so cancelAnimations and changeViewsVisibility depend on the fragment
     * having been attached first.
     */
    private List<Animator> mAnimators;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAnimators = new ArrayList<Animator>();
    }

    protected void cancelAnimations() {
        // Iterates over a copy because cancel triggers the listeners, which remove entries from
        // mAnimators and would otherwise break iteration of the live list.
        List<Animator> copy = new ArrayList<Animator>(mAnimators);
        for(Animator animator : copy) {
            animator.cancel();
        }
    }
    
    protected void changeViewsVisibility(List<View> showingViews, List<View> hidingViews, boolean animated) {
        cancelAnimations();
        if (animated) {
            AnimatorSet animatorSet = new AnimatorSet();

            // Each playTogether call adds its animators to the same set, so all fades in both
            // loops start together from each view's current alpha.
            for (View view : showingViews) {
                animatorSet.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 1f));
            }

            for (View view : hidingViews) {
                animatorSet.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f));
            }

            // Both listeners see the same AnimatorSet start, so the set is recorded twice in
            // mAnimators, and each listener removes one of those entries on end or cancel.
            animatorSet.addListener(new AlphaAnimatorListener(1f, showingViews));
            animatorSet.addListener(new AlphaAnimatorListener(0f, hidingViews));

            animatorSet.start();
        } else {
            for (View view : showingViews) {
                view.setAlpha(1f);
            }

            for (View view : hidingViews) {
                view.setAlpha(0f);
            }
        }
    }

    protected class AnimatorListenerImpl extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animation) {
            mAnimators.add(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mAnimators.remove(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mAnimators.remove(animation);
        }
    }

    private class AlphaAnimatorListener extends AnimatorListenerImpl {

        private final List<View> mViews;

        private final float mTargetAlpha;

        /**
         * The views are copied, so a later change to the caller's list does not change which views
         * get snapped on cancel.
         */
        private AlphaAnimatorListener(float targetAlpha, List<View> views) {
            mTargetAlpha = targetAlpha;
            mViews = new ArrayList<View>(views);
        }

        /**
         * An interrupted fade would leave views partly transparent, so on cancel they jump to the
         * target alpha; on a normal end the animators have already reached it.
         */
        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            for(View view : mViews) {
                view.setAlpha(mTargetAlpha);
            }
        }
    }

}

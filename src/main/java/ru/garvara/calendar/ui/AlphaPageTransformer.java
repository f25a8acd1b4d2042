package ru.garvara.calendar.ui;

import android.view.View;

public class AlphaPageTransformer implements SyncedViewPager.PageTransformer {

  private static final float MIN_ALPHA = 0.2f;
  private static final float MAX_ALPHA = 1.f;

  @Override
  public void transformPage(View view, float position) {
    // shift by a third of a page so the fully opaque page is offset from the left edge
    float stepped = position - 1f / 3f;
    // Position 1/3 gives full opacity; at 4/3 or -2/3, and beyond, alpha bottoms out at 0.2.
    float actual = Math.abs(Math.max(-1, Math.min(stepped, 1)));
    view.setAlpha(MAX_ALPHA - actual * (MAX_ALPHA - MIN_ALPHA));
  }

}

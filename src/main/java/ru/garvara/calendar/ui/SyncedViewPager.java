package ru.garvara.calendar.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that scrolls page for page with a partner, so a pager of narrow title pages follows
 * a pager of full-width pages and the other way round. Items are counted by the middle visible
 * page: a pager of pages a third wide shows item - 1, item and item + 1, with item in the middle,
 * where AlphaPageTransformer makes it opaque. ViewPager's own paging by arrow keys and
 * accessibility actions does not know this shift.
 */
public class SyncedViewPager extends ViewPager {

  private SyncedViewPager mPartner;
  /**
   * True while this pager copies its partner's scroll, so it does not scroll the partner back.
   */
  private boolean mFollowing;
  /**
   * The scroll x at which page mPagePosition starts, as of the last onPageScrolled. Scroll x
   * counts from wherever the pager first laid out its pages, so it is read, not computed.
   */
  private int mPageScrollX;
  private int mPagePosition;
  private float mPageOffset;

  public SyncedViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Both pagers need their adapters before they are laid out, and are given the same item.
   */
  public static void syncPagers(SyncedViewPager first, SyncedViewPager second) {
    first.mPartner = second;
    second.mPartner = first;
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
    super.setCurrentItem(item - getMiddleShift(), smoothScroll);
  }

  @Override
  public int getCurrentItem() {
    return super.getCurrentItem() + getMiddleShift();
  }

  @Override
  protected void onPageScrolled(int position, float offset, int offsetPixels) {
    super.onPageScrolled(position, offset, offsetPixels);
    // offsetPixels counts in whole pager widths even for narrower pages, so the page's start
    // is found from offset.
    mPagePosition = position;
    mPageOffset = offset;
    mPageScrollX = getScrollX() - Math.round(offset * getPageWidthPixels());

    if (mPartner != null && !mFollowing) {
      mPartner.follow(position + getMiddleShift(), offset);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // A jump to a far page scrolls before the new pages are laid out, so the page transformer
    // saw them all at the left edge. It runs again now that they have their places.
    super.onPageScrolled(mPagePosition, mPageOffset, Math.round(mPageOffset * getClientWidth()));
  }

  /**
   * Scrolls to the given item plus a fraction of a page, as the partner stands.
   */
  private void follow(int item, float offset) {
    mFollowing = true;

    final int position = item - getMiddleShift();
    // The nearest page becomes current, which keeps the pages around it instantiated. A
    // partner of narrow pages often stands a hair short of its page, at offset 0.9999.
    final int nearestPosition = position + Math.round(offset);
    if (super.getCurrentItem() != nearestPosition) {
      super.setCurrentItem(nearestPosition, false);
    }

    final int pageWidth = getPageWidthPixels();
    scrollTo(mPageScrollX + Math.round((position - mPagePosition + offset) * pageWidth), getScrollY());
    // ViewPager applies the page transformer and tells its listeners only here.
    onPageScrolled(position, offset, Math.round(offset * getClientWidth()));

    mFollowing = false;
  }

  private int getClientWidth() {
    return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
  }

  private int getPageWidthPixels() {
    return (int) (getClientWidth() * getAdapter().getPageWidth(0));
  }

  /**
   * How many pages the middle visible page lies right of ViewPager's current page: 1 for pages a
   * third wide, 0 for full-width pages.
   */
  private int getMiddleShift() {
    return Math.round((1 / getAdapter().getPageWidth(0) - 1) / 2);
  }
}

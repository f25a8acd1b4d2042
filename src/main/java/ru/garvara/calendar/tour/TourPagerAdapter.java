/*
 * Pager adapter that inflates one page view per TourElement and forwards subscription button
 * clicks to a listener by view id. Each page's view serves as its own key object. setElements
 * replaces the list, and because getItemPosition reports every page as gone, the pager rebuilds
 * all visible pages from the new elements.
 */
package ru.garvara.calendar.tour;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.lite.R;

public final class TourPagerAdapter extends PagerAdapter {

  private final OnButtonClickListener mOnButtonClickListener;
  private final List<TourElement> mElements;

  public TourPagerAdapter(final OnButtonClickListener onButtonClickListener,
      final List<TourElement> elements) {
    mOnButtonClickListener = onButtonClickListener;
    // Copies the list, so later changes to the caller's list reach the adapter only through
    // setElements.
    mElements = new ArrayList<>(elements);
  }

  @Override
  public int getCount() {
    return mElements.size();
  }

  @Override
  public boolean isViewFromObject(final View view, final Object object) {
    // instantiateItem returns the inflated view itself as the key.
    return view == object;
  }

  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {
    final View tourPageView = LayoutInflater.from(container.getContext())
        .inflate(R.layout.tour_page_item, container, false);
    final ImageView pageImageView = (ImageView) tourPageView
        .findViewById(R.id.tour_page_image_view);
    final TextView titleTextView = (TextView) tourPageView.findViewById(R.id.tour_title_text_view);
    final TextView descriptionTextView = (TextView) tourPageView
        .findViewById(R.id.tour_description_text_view);
    final ViewGroup buttonsContainer = (ViewGroup) tourPageView
        .findViewById(R.id.button_container);
    final TourElement element = mElements.get(position);
    pageImageView.setImageResource(element.imageResId);
    titleTextView.setText(element.titleTextResId);
    descriptionTextView.setText(element.descriptionTextResId);
    // INVISIBLE rather than GONE keeps the hidden view's space, so the page layout does not shift
    // between the two states.
    if (element.buttonsEnabled) {
      descriptionTextView.setVisibility(View.INVISIBLE);
      buttonsContainer.setVisibility(View.VISIBLE);
      // One listener serves both buttons; the activity tells them apart by view id.
      final InnerClickListener listener = new InnerClickListener();
      tourPageView.findViewById(R.id.month_subscription_button).setOnClickListener(listener);
      tourPageView.findViewById(R.id.year_subscription_button).setOnClickListener(listener);
    } else {
      descriptionTextView.setVisibility(View.VISIBLE);
      buttonsContainer.setVisibility(View.INVISIBLE);
    }
    // The view must be in the container before it is returned; destroyItem later removes the same
    // view.
    container.addView(tourPageView, 0);
    return tourPageView;
  }

  @Override
  public void destroyItem(final ViewGroup container, final int position, final Object object) {
    final View view = (View) object;
    container.removeView(view);
  }

  @Override
  public int getItemPosition(final Object object) {
    // POSITION_NONE makes the pager destroy and re-create every page on notifyDataSetChanged, so
    // changed buttonsEnabled values show on pages already created.
    return POSITION_NONE;
  }

  public void setElements(final List<TourElement> elements) {
    mElements.clear();
    mElements.addAll(elements);
    notifyDataSetChanged();
  }

  private class InnerClickListener implements View.OnClickListener {

    @Override
    public void onClick(final View view) {
      mOnButtonClickListener.onButtonClick(TourPagerAdapter.this, view.getId());
    }
  }

  public static interface OnButtonClickListener {

    public void onButtonClick(final TourPagerAdapter sender, final int buttonId);
  }
}

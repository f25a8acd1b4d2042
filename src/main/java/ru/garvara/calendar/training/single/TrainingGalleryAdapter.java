package ru.garvara.calendar.training.single;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per gallery image of a training; each page is a plain ImageView of the drawable.
 */
public final class TrainingGalleryAdapter extends PagerAdapter {

  private final List<Integer> mImageIds = new ArrayList<>();

  /**
   * An id of -1 (an image without a drawable in the programme) leaves its page empty.
   */
  public void setImageIds(List<Integer> imageIds) {
    mImageIds.clear();
    mImageIds.addAll(imageIds);
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return mImageIds.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ImageView imageView = new ImageView(container.getContext());
    imageView.setImageResource(mImageIds.get(position));
    container.addView(imageView);
    return imageView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}

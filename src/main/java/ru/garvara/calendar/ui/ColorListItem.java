/*
 * A checkable list row that shows a filled circle in a chosen color, with a check mark image over
 * it. The checked state has no field of its own: it is the check image's visibility.
 */
package ru.garvara.calendar.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.garvara.calendar.lite.R;

public final class ColorListItem extends FrameLayout implements Checkable {

  private final ImageView mCircleImageView;
  private final ImageView mCheckedImageView;

  public ColorListItem(Context context) {
    this(context, null);
  }

  public ColorListItem(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Inflating with this view as the root attaches the layout's children directly to this frame.
    LayoutInflater.from(context).inflate(R.layout.color_list_item_raw, this);

    mCircleImageView = (ImageView) findViewById(R.id.color_circle_image_view);
    mCheckedImageView = (ImageView) findViewById(R.id.checked_image_view);
  }

  @Override
  public boolean isChecked() {
    // Only VISIBLE counts as checked, so GONE or INVISIBLE both read as unchecked.
    return mCheckedImageView.getVisibility() == View.VISIBLE;
  }

  @Override
  public void setChecked(boolean checked) {
    // INVISIBLE rather than GONE keeps the check image's space, so the row's layout does not
    // change when it is toggled.
    mCheckedImageView.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void toggle() {
    setChecked(!isChecked());
  }

  public void setColor(int color) {
    // A new oval drawable is built on every call and filled with the given ARGB color int.
    GradientDrawable circleDrawable = new GradientDrawable();
    circleDrawable.setShape(GradientDrawable.OVAL);
    circleDrawable.setColor(color);

    mCircleImageView.setImageDrawable(circleDrawable);
  }

}

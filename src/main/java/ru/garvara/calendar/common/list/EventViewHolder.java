/*
 * Binds one calendar event to a list row and forwards the row's taps to a shared list listener.
 * The constructor registers the holder with the shared context-menu set, finds the row's views and
 * routes their clicks through one inner listener. bindView fills in the title and the formatted
 * date span, then draws the colour marker. Whenever the context-menu set changes, the holder
 * redraws that marker so the row shows whether its event is currently selected.
 */
package ru.garvara.calendar.common.list;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CalendarHelper;

public final class EventViewHolder extends RecyclerView.ViewHolder implements ContextMenuEntities.OnChangeListener {

    /**
     * Day, month and two-digit year separated by dots, applied to both ends of the range.
     */
    private static final String STR_DATE_FORMAT = "dd.MM.yy";
    private final ViewGroup mContainer;
    private final View mColorLineView;
    private final ImageView mColorCircleView;
    private final TextView mTitleTextView;
    private final TextView mDateRangeTextView;

    private final ViewHolderArgs mViewHolderArgs;
    /**
     * Stays null until the first bindView, so callbacks that use it must check for null first.
     */
    private Event mEvent;

    public EventViewHolder(View itemView, final ViewHolderArgs viewHolderArgs) {
        super(itemView);

        mViewHolderArgs = viewHolderArgs;
        // The registration happens once per holder, so every change to the shared set reaches
        // every holder, including those not yet bound.
        mViewHolderArgs.contextMenuEntities.addOnChangeListener(this);
        mContainer = (ViewGroup) itemView.findViewById(R.id.event_list_item_container);
        mColorLineView = itemView.findViewById(R.id.event_color_line_view);
        mColorCircleView = (ImageView) itemView.findViewById(R.id.event_color_circle_view);
        mTitleTextView = (TextView) itemView.findViewById(R.id.event_title_text_view);
        mDateRangeTextView = (TextView) itemView.findViewById(R.id.event_date_range_text_view);

        InnerListener innerListener = new InnerListener();
        mContainer.setOnClickListener(innerListener);
        mContainer.setOnLongClickListener(innerListener);
        mColorCircleView.setOnClickListener(innerListener);
    }

    public void bindView(Event event) {
        mEvent = event;

        mTitleTextView.setText(mEvent.title);

        // Uses the resources' locale so the formatted dates follow the device configuration.
        Locale locale = itemView.getResources().getConfiguration().locale;
        final String strDateStart = CalendarHelper.convertDateTimeToString(
                mEvent.dateRange.dateStart, false, STR_DATE_FORMAT, locale);
        final String strDateEnd = CalendarHelper.convertDateTimeToString(
                mEvent.dateRange.dateEnd, false, STR_DATE_FORMAT, locale);
        // Both formatted dates are passed to one string resource, which decides how the range is
        // joined.
        String strDateRange = itemView.getResources().getString(
                R.string.event_date_range_unformatted, strDateStart, strDateEnd);
        mDateRangeTextView.setText(strDateRange);

        resolveContextMenuShown();
    }

    /**
     * Draws the side line and the circle in the event's colour. A selected event gets a hollow
     * ring whose stroke width comes from a dimension; any other event gets a filled circle. A new
     * drawable is built on each call, so the view never keeps the previous state.
     */
    private void resolveContextMenuShown() {
        final boolean contextMenuShown = mViewHolderArgs.contextMenuEntities.containsEvent(mEvent);
        final int color = mEvent.getColor();

        mColorLineView.setBackgroundColor(color);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        if (contextMenuShown) {
            final int strokeWidth = itemView.getResources()
                    .getDimensionPixelSize(R.dimen.line_stroke_width);
            drawable.setStroke(strokeWidth, color);
        } else {
            drawable.setColor(color);
        }
        mColorCircleView.setImageDrawable(drawable);
    }

    // <editor-fold desc="Listeners">
    private class InnerListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View view) {
            // Dispatch is by view id, so the container and the circle need distinct ids.
            EventViewHolder.this.handleOnClick(view.getId());
        }

        @Override
        public boolean onLongClick(View view) {
            return EventViewHolder.this.handleOnLongClick(view.getId());
        }
    }

    private void handleOnClick(int id) {
        if (id == mContainer.getId()) {
            onContainerClick();
        } else if (id == mColorCircleView.getId()) {
            onColorCircleViewClick();
        }
    }

    private void onContainerClick() {
        // getAdapterPosition can return RecyclerView.NO_POSITION while the adapter is updating,
        // and that value is passed on unchanged.
        mViewHolderArgs.eventListener.onItemClick(this, getAdapterPosition());
    }

    private void onColorCircleViewClick() {
        // The last argument is the state being requested: true when the event is not in the
        // context-menu set yet, false when tapping should remove it.
        mViewHolderArgs.eventListener.onItemContextMenuClick(
                this, getAdapterPosition(), !mViewHolderArgs.contextMenuEntities.containsEvent(mEvent));
    }

    /**
     * Returns true only for the container, which consumes the long press. Any other id returns
     * false so the system handles it normally.
     */
    private boolean handleOnLongClick(int id) {
        boolean result = false;
        if (id == mContainer.getId()) {
            result = true;
            onContainerLongClick();
        }
        return result;
    }

    private void onContainerLongClick() {
        mViewHolderArgs.eventListener.onItemLongClick(this, getAdapterPosition());
    }
    // </editor-fold>

    // <editor-fold desc="ContextMenuEntities.OnChangeListener">
    @Override
    public void onChangeContent(ContextMenuEntities sender, boolean previousStateIsEmpty, boolean nowEmpty) {
        // This guard is needed because the holder listens from construction on and
        // resolveContextMenuShown dereferences mEvent.
        if (mEvent != null) {
            resolveContextMenuShown();
        }
    }
    // </editor-fold>
}

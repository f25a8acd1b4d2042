/*
 * Pager adapter that shows one small title page per date supplied by a DateSourceAdapter,
 * formatting each date with the title and subtitle patterns in the device's current locale. Page
 * views are recycled through a queue of holders. instantiateItem takes a holder from the queue or
 * inflates a new one, binds it and adds its view. destroyItem removes the view and puts its holder
 * back. Each view carries its holder as its tag, and the view itself is the page key. Each page
 * takes one third of the pager width.
 */
package ru.garvara.calendar.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.CalendarHelper;

public class DateTitlePagerAdapter extends PagerAdapter {

    /**
     * Detached holders waiting for reuse, served first in, first out; it can hold more than one
     * when several pages are destroyed before new ones are instantiated.
     */
    private final Queue<ViewHolder> mHolderQueue;

    private final DateSourceAdapter mSourceAdapter;
    private final String mTitleDateFormat;
    private final String mSubtitleDateFormat;

    public DateTitlePagerAdapter(DateSourceAdapter sourceAdapter, String titleDateFormat, String subtitleDateFormat) {
        mSourceAdapter = sourceAdapter;
        mTitleDateFormat = titleDateFormat;
        mSubtitleDateFormat = subtitleDateFormat;
        mHolderQueue = new LinkedList<>();
    }

    @Override
    public int getCount() {
        return mSourceAdapter.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the holder's item view itself
        // as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null on an empty queue instead of throwing, which the check below relies
        // on.
        ViewHolder holder = mHolderQueue.poll();
        if (holder == null) { // Queue is empty, create new holder
            holder = newViewHolder(container);
        }

        bindViewHolder(holder, position);

        container.addView(holder.itemView, 0);

        // Maintain holder queue
        if (mHolderQueue.isEmpty()) {
            // Add a new one, as we will maintain queue with only one holder.
            // There will be one holder, which will be free while drag view pager horizontally.
            mHolderQueue.add(newViewHolder(container));
        }

        // After this call the queue always holds at least one spare holder, so the next page shown
        // while dragging can be bound without inflating.
        return holder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the item view returned by instantiateItem for this position.
        View view = ((View) object);

        container.removeView(view);

        // The tag set in newViewHolder leads back to the holder; queuing it lets a later
        // instantiateItem rebind the same view.
        ViewHolder holder = (ViewHolder) view.getTag();
        mHolderQueue.add(holder);
    }

    private ViewHolder newViewHolder(ViewGroup container) {
        Context context = container.getContext();
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.title_page_item, container, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        itemView.setTag(viewHolder);
        return viewHolder;
    }

    private void bindViewHolder(ViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        // The locale is read from the view's current configuration on every bind, so a recycled
        // page follows the locale in effect at that moment.
        Locale locale = context.getResources().getConfiguration().locale;

        // SimpleDateFormat needs a java.util.Date, so the source DateTime is converted first.
        Date date = CalendarHelper.convertDateTimeToDate(
                mSourceAdapter.getDateTime(position), false);

        holder.bindView(locale, mTitleDateFormat, mSubtitleDateFormat, date);
    }

    @Override
    public float getPageWidth(int position) {
        // With one third per page, three pages fit side by side; for example, a 900 px pager gives
        // each page 300 px.
        return 1 / 3f;
    }

    private static class ViewHolder {
        public final View itemView;
        public final TextView titleTextView;
        public final TextView subtitleTextView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            subtitleTextView = (TextView) itemView.findViewById(R.id.subtitle_text_view);
        }

        public void bindView(Locale locale, String titleDateFormat,
                             String subtitleDateFormat, Date date) {

            // Each text stays null when its pattern is empty, so setText(null) clears any text
            // left from a recycled holder's previous date.
            String title = null;
            String subtitle = null;

            if (!TextUtils.isEmpty(titleDateFormat)) {
                SimpleDateFormat format = new SimpleDateFormat(titleDateFormat, locale);
                // Only the title goes through AppUtils.uppercaseFirstLetter; the subtitle is shown
                // exactly as formatted.
                title = AppUtils.uppercaseFirstLetter(format.format(date), locale);
            }

            if (!TextUtils.isEmpty(subtitleDateFormat)) {
                SimpleDateFormat format = new SimpleDateFormat(subtitleDateFormat, locale);
                subtitle = format.format(date);
            }

            titleTextView.setText(title);
            subtitleTextView.setText(subtitle);
        }
    }

}

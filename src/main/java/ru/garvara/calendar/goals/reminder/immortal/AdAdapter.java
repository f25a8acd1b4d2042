/*
 * Feeds a RecyclerView a fixed list of five promotional cards, each made of an icon, a title and a
 * text resource. onCreateViewHolder inflates one card layout, and onBindViewHolder passes the
 * entry at the same position to AdViewHolder.bindView.
 */
package ru.garvara.calendar.goals.reminder.immortal;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.lite.R;

public class AdAdapter extends RecyclerView.Adapter<AdViewHolder> {

    /**
     * The list is built once per adapter at construction and never changed, so getItemCount is
     * always 5 and positions 0 to 4 map directly onto list indices.
     */
    private final List<AdData> mAdDataList = createAds();

    public AdAdapter() {
    }

    @Override
    public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; parent is still
        // passed so that the layout's params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_view_holder, parent, false);
        return new AdViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AdViewHolder holder, int position) {
        AdData data = mAdDataList.get(position);
        holder.bindView(data);
    }

    @Override
    public int getItemCount() {
        return mAdDataList.size();
    }

    private static List<AdData> createAds() {
        List<AdData> ads = new ArrayList<>();
        ads.add(new AdData(R.drawable.ic_immortal_notification,
                R.string.immortal_reminders_ad_title1,
                R.string.immortal_reminders_ad_text1));
        // Icon id 0 means no icon: bindView only shows images for ids above zero, so this card's
        // icon slot stays blank.
        ads.add(new AdData(0,
                R.string.immortal_reminders_ad_title2,
                R.string.immortal_reminders_ad_text2));
        ads.add(new AdData(R.drawable.ic_immortal_heart,
                R.string.immortal_reminders_ad_title3,
                R.string.immortal_reminders_ad_text3));
        ads.add(new AdData(R.drawable.ic_immortal_discount,
                R.string.immortal_reminders_ad_title4,
                R.string.immortal_reminders_ad_text4));
        ads.add(new AdData(R.drawable.ic_immortal_profile,
                R.string.immortal_reminders_ad_title5,
                R.string.immortal_reminders_ad_text5));
        return ads;
    }
}

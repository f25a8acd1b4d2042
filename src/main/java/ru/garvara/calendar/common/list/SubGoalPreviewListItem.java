/*
 * Compound row view for one sub-goal preview: a checkbox showing whether it is reached and a
 * title. It inflates its own children, and the setters only pass values on to those child views.
 */
package ru.garvara.calendar.common.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.garvara.calendar.lite.R;

public final class SubGoalPreviewListItem extends FrameLayout {

    private final CheckBox mSubGoalReachedCheckBox;
    private final TextView mSubGoalTitleTextView;

    public SubGoalPreviewListItem(Context context) {
        // Delegates with no XML attributes, which allows the row to be created directly in code.
        this(context, null);
    }

    public SubGoalPreviewListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Passing this as the root attaches the inflated children to the frame, so the lookups
        // below search inside it.
        LayoutInflater.from(context).inflate(R.layout.subgoal_preview_list_item_raw, this);

        mSubGoalReachedCheckBox = (CheckBox) findViewById(R.id.subgoal_state_checkbox);
        mSubGoalTitleTextView = (TextView) findViewById(R.id.subgoal_title_text_view);
    }

    public void setSubGoalChecked(boolean checked) {
        mSubGoalReachedCheckBox.setChecked(checked);
    }

    public void setSubGoalTitle(String title) {
        mSubGoalTitleTextView.setText(title);
    }

    public void setCheckBoxResource(int resId) {
        // Replaces the checkbox's button drawable, which lets the adapter choose between the past
        // and future styles.
        mSubGoalReachedCheckBox.setButtonDrawable(resId);
    }
}

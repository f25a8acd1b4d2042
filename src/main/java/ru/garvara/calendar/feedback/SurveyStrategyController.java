/*
 * Shows a one-time survey dialog with three fixed answers in a multiple-choice list plus a
 * free-text field, then reports the chosen answers and any typed text to the analytics plugin. A
 * preference flag set at show makes canBeShown false from then on. While the dialog is open, its
 * views and the selected-answer list live in fields. Each list tap and text edit recomputes
 * whether OK is enabled, and dismissal nulls those fields.
 */
package ru.garvara.calendar.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.feedback.analytics.IFeedbackAnalyticsPlugin;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.PreferenceKeys;

public class SurveyStrategyController {

    private final IFeedbackAnalyticsPlugin mFeedbackAnalyticsPlugin;
    private final SharedPreferences mPreferences;

    /**
     * These four fields are valid only between showSurveyDialog and dismissal; the listeners read
     * them and OnDismissListener clears them.
     */
    private AlertDialog mDialog;
    private ListView mListView;
    private EditText mEditText;
    private List<String> mSelectedEntries;

    public SurveyStrategyController(SharedPreferences preferences, IFeedbackAnalyticsPlugin feedbackAnalyticsPlugin) {
        mPreferences = preferences;
        mFeedbackAnalyticsPlugin = feedbackAnalyticsPlugin;
    }

    public boolean canBeShown() {
        boolean wasShown = mPreferences.getBoolean(PreferenceKeys.PREFERENCE_KEY_SURVEY_STRATEGY_SHOWN, false);
        return !wasShown;
    }

    public void show(Context context) {
        // Committed before showing, so the survey is offered at most once even if it is dismissed
        // unanswered.
        mPreferences.edit().putBoolean(PreferenceKeys.PREFERENCE_KEY_SURVEY_STRATEGY_SHOWN, true).commit();
        showSurveyDialog(context);

        mFeedbackAnalyticsPlugin.onSurveyStrategyShow();
    }

    private void showSurveyDialog(Context context) {
        // A fresh list per dialog, so answers from an earlier showing never carry over.
        mSelectedEntries = new ArrayList<>();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.survey_strategy_title);

        View view = LayoutInflater.from(context).inflate(R.layout.survey_strategy_layout, null);
        dialogBuilder.setView(view);

        mListView = (ListView) view.findViewById(R.id.list_view);
        mEditText = (EditText) view.findViewById(R.id.edit_text);

        ArrayAdapter<String> entriesAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_multiple_choice,
                createEntries(context));
        mListView.setAdapter(entriesAdapter);
        mListView.setOnItemClickListener(new ListViewItemClickListener());

        mEditText.addTextChangedListener(new TextWatcherImpl());

        dialogBuilder.setPositiveButton(R.string.ok, new PositiveClickListener());
        dialogBuilder.setOnDismissListener(new OnDismissListener());

        mDialog = dialogBuilder.create();
        mDialog.show();
        // Must follow show(): an AlertDialog creates its buttons only when shown, so getButton
        // would return null earlier. This starts OK disabled, since nothing is chosen or typed
        // yet.
        resetButtonAvailability();
    }

    private void resetButtonAvailability() {
        boolean anyEntriesChosen = !mSelectedEntries.isEmpty();
        boolean textNotEmpty = !TextUtils.isEmpty(mEditText.getText());

        // OK is enabled when at least one answer is checked or the text field holds any character;
        // for example, unchecking the last answer while the text is empty disables it again.
        boolean enabled = anyEntriesChosen || textNotEmpty;
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
    }

    private static List<String> createEntries(Context context) {
        List<String> entries = new ArrayList<>();
        entries.add(context.getString(R.string.survey_strategy_answer1));
        entries.add(context.getString(R.string.survey_strategy_answer2));
        entries.add(context.getString(R.string.survey_strategy_answer3));
        return entries;
    }

    private void onPositiveClick() {
        // Copied so the free-text answer doesn't alter mSelectedEntries; answers keep tap order
        // with the text last, for example [answer3, answer1, typed text].
        List<String> answers = new ArrayList<>(mSelectedEntries);
        String other = mEditText.getText().toString();

        if (!TextUtils.isEmpty(other)) {
            answers.add(other);
        }

        mFeedbackAnalyticsPlugin.onSurveyStrategyClick(answers);
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // isItemChecked is read after the tap, and the entry string is added, or its first
            // equal copy removed, to match.
            String item = (String) parent.getAdapter().getItem(position);
            boolean checked = mListView.isItemChecked(position);
            if (checked) {
                mSelectedEntries.add(item);
            } else {
                mSelectedEntries.remove(item);
            }
            resetButtonAvailability();
        }
    }

    private class TextWatcherImpl implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            resetButtonAvailability();
        }
    }

    private class OnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs after any close, including OK; the OK listener has already run by then, so
            // onPositiveClick still sees the fields.
            mListView = null;
            mEditText = null;
            mDialog = null;
            mSelectedEntries = null;
        }
    }

    private class PositiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onPositiveClick();
        }
    }
}

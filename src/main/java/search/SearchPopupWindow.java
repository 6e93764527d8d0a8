/*
 * Builds a popup with a text field above a results column. Each edit clears the column and refills
 * it with clickable titles from the channel the publications list currently shows, matched without
 * regard to case. Tapping a title closes the popup, then opens that publication.
 */
package search;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratazo.puZIBrbnb.R;
import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.viewer.activity.publication.PublicationActivity;
import com.dratazo.viewer.activity.publications.publications.PublicationsListFragment;

import java.util.Locale;

/** A search field over the channel's publications: the titles holding the text; a tap opens one. */
public class SearchPopupWindow extends android.widget.PopupWindow {
    private final LinearLayout results;

    public SearchPopupWindow(Activity activity) {
        super(activity);
        // Converts 12 density-independent pixels to screen pixels; the width below does the same
        // for 300.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        EditText query = new EditText(activity);
        query.setHint(R.string.search_hint);
        query.setSingleLine(true);
        content.addView(query);
        results = new LinearLayout(activity);
        results.setOrientation(LinearLayout.VERTICAL);
        content.addView(results);
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Runs after every edit, so the list always matches the current text.
                showResults(activity, text.toString());
            }
        });
        setContentView(content);
        setWidth((int) (300 * activity.getResources().getDisplayMetrics().density));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable lets the field take keyboard input; outside touches dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Lists the publications whose title holds the query (none for an empty query). */
    private void showResults(Activity activity, String query) {
        // Cleared first, so an empty query or a missing channel leaves no stale results.
        results.removeAllViews();
        // Surrounding spaces are trimmed. Lowercasing both sides in the root locale keeps matching
        // independent of the device language.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        // When no channel is shown, there is nothing to search.
        PSCChannel channel = PublicationsListFragment.shownChannel();
        if (needle.isEmpty() || channel == null) {
            return;
        }
        for (final PSCPublication publication : channel.getPublications()) {
            if (publication.getTitle().toLowerCase(Locale.ROOT).contains(needle)) {
                TextView result = new TextView(activity);
                result.setText(publication.getTitle());
                result.setTextSize(18);
                result.setPadding(0, 16, 0, 16);
                result.setOnClickListener(view -> {
                    // Dismissed first, so the popup does not stay over the opened publication.
                    dismiss();
                    PublicationActivity.launch(publication, true);
                });
                results.addView(result);
            }
        }
    }
}

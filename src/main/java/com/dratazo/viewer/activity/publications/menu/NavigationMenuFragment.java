/*
 * Shows the viewer's channels as a single-choice list whose checked row is the channel the
 * publications list shows. A tap launches the launcher from the tapped channel. B builds the list
 * view and adapter, so refresh must not run before it.
 */
package com.dratazo.viewer.activity.publications.menu;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.o_2;

import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.launch.LauncherActivity;
import com.dratazo.viewer.activity.publications.publications.PublicationsListFragment;

import java.util.ArrayList;

/** The drawer's menu: the channels; picking one opens it. */
public class NavigationMenuFragment extends o_2 {
    /**
     * Kept in the same order as the adapter rows, so a click position indexes it directly.
     */
    private final ArrayList<PSCChannel> channels = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    @Override
    public View B(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setBackgroundColor(Color.WHITE);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_activated_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> LauncherActivity.launchFromChannel(channels.get(position), false));
        return list;
    }

    /** Lists the channels, the one shown marked. */
    public void refresh() {
        // Both are cleared together so that positions stay aligned.
        channels.clear();
        adapter.clear();
        PSCChannel shown = PublicationsListFragment.shownChannel();
        for (PSCChannel channel : PSCViewer.getInstance().getChannels()) {
            channels.add(channel);
            adapter.add(channel.getName());
            // Each row's check is set as the row is added. When no channel is shown, isEqual(null)
            // is false and no row is checked.
            list.setItemChecked(channels.size() - 1, channel.isEqual(shown));
        }
    }
}

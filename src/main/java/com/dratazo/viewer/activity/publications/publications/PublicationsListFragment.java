/*
 * Lists the shown channel's publications by title and opens the tapped one. B builds the list and
 * registers the fragment as a channel delegate, and D removes it. refresh rebuilds the rows, and a
 * finished channel sync calls refresh again.
 */
package com.dratazo.viewer.activity.publications.publications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.o_2;

import com.dratazo.sdk.external.PSCChannel;
import com.dratazo.sdk.external.PSCException;
import com.dratazo.sdk.external.PSCPublication;
import com.dratazo.sdk.external.PSCViewer;
import com.dratazo.viewer.activity.publication.PublicationActivity;

import java.util.ArrayList;

/** The list of the channel's publications by title; a tap opens one. */
public class PublicationsListFragment extends o_2 implements PSCViewer.PSCChannelDelegate {
    /** The list view. */
    public View listView;

    /**
     * Kept parallel to the adapter rows, so the click position indexes it.
     */
    private final ArrayList<PSCPublication> publications = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** The channel the list shows: the current one, else the default one. */
    public static PSCChannel shownChannel() {
        PSCChannel channel = PSCViewer.getInstance().getCurrentChannel();
        // Returns null when there is neither a current channel nor a default one, and refresh then
        // leaves the list empty.
        return channel != null ? channel : PSCViewer.getInstance().getDefaultChannel();
    }

    @Override
    public View B(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> PublicationActivity.launch(publications.get(position), true));
        listView = list;
        PSCViewer.getInstance().addChannelDelegate(this);
        return list;
    }

    @Override
    public void D() {
        PSCViewer.getInstance().removeChannelDelegate(this);
    }

    /** Shows the channel's publications; a channel never synchronized is synchronized first. */
    public void refresh() {
        PSCChannel channel = shownChannel();
        publications.clear();
        adapter.clear();
        if (channel != null) {
            // A channel never synced starts a sync and shows no rows for now. The finish notice
            // calls refresh again, and isNew is then false, so this does not loop. After a failed
            // sync the channel stays new, and the next refresh tries again.
            if (channel.isNew()) {
                channel.synchronize();
            }
            // getPublications returns a copy, so the loop is not affected by a sync that finishes
            // at the same time.
            for (PSCPublication publication : channel.getPublications()) {
                publications.add(publication);
                adapter.add(publication.getTitle());
            }
        }
    }

    @Override
    public void onChannelSynchronizationStart(PSCChannel channel) {
    }

    @Override
    public void onChannelSynchronizationFinish(PSCChannel channel) {
        refresh();
    }

    @Override
    public void onChannelSynchronizationError(PSCChannel channel, PSCException exception) {
    }
}

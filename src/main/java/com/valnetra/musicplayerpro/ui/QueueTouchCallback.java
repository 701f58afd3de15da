package com.valnetra.musicplayerpro.ui;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.valnetra.musicplayerpro.adapters.QueueAdapter;

/**
 * Shows the play queue in a list whose rows are reordered by long-press and drag.
 */
public class QueueTouchCallback extends ItemTouchHelper.SimpleCallback {
    private RecyclerView recyclerView;
    private QueueAdapter adapter;
    /**
     * Queue position of the current song; a drag that moves it carries it along.
     */
    private int selected = 0;

    public QueueTouchCallback(RecyclerView recyclerView, Activity activity) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.recyclerView = recyclerView;
        adapter = new QueueAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /**
     * Reloads the queue with the song at the given position as the current one.
     */
    public void selectItem(int position) {
        selected = position;
        adapter.setCurrentSong(position);
        recyclerView.scrollToPosition(position);
    }

    /**
     * -1 updates every row.
     */
    public void updateItemState(int position, boolean isPlaying) {
        adapter.setPlaying(isPlaying, position);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        adapter.moveSong(from, to);
        // The service swaps the two entries, and the current index follows the moved song.
        if (selected == from) {
            selected = to;
        } else if (selected == to) {
            selected = from;
        }
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Rebinding during the drag would drop it, so the current row is marked once it ends.
        adapter.setCurrentSong(selected);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}

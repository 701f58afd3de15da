/*
 * Renders the home-screen widget for the music player. onUpdate only asks PlayMusicService to
 * refresh, and the service passes itself as the context to updateWidget. updateWidget builds a
 * complete RemoteViews on each call from the service's current song and play state. It links the
 * three buttons to service actions and pushes the same views to every placed widget of this
 * provider.
 */
package com.valnetra.musicplayerpro.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.valnetra.musicplayerpro.R;
import com.valnetra.musicplayerpro.services.PlayMusicService;
import com.valnetra.musicplayerpro.util.TrackInfo;

/**
 * Home-screen widget with the current song and previous / play-pause / next buttons that send
 * their actions to PlayMusicService.
 */
public class MusicWidget extends AppWidgetProvider {

    /**
     * The first getInstance call creates this instance, and every later call returns the same
     * object.
     */
    private static MusicWidget instance = null;

    public static MusicWidget getInstance() {
        if (instance == null) {
            instance = new MusicWidget();
        }
        return instance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service loads the saved song and answers with updateWidget.
        Intent intent = new Intent(context, PlayMusicService.class);
        // Without this action the service would only be started; the action tells it to read the
        // saved song and push fresh views.
        intent.setAction(PlayMusicService.ACTION_UPDATE_WIDGET);
        context.startService(intent);
    }

    private PendingIntent buildActionIntent(Context context, String action) {
        Intent intent = new Intent(context, PlayMusicService.class);
        intent.setAction(action);
        // Every button uses request code 0 and no flags. The PendingIntents still stay distinct
        // because their intents carry different actions, and the system compares actions when
        // matching intents.
        return PendingIntent.getService(context, 0, intent, 0);
    }

    /**
     * @param action PlayMusicService.ACTION_PLAY while playing, ACTION_PAUSE while paused
     * @param context the PlayMusicService, whose current song is shown
     */
    public void updateWidget(String action, Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_music);
        // The cast requires the context to be the running PlayMusicService; any other Context
        // throws ClassCastException here.
        TrackInfo song = ((PlayMusicService) context).getCurrentSong();
        // With no current song, the title and artist views keep the text the layout defines,
        // because this new RemoteViews sets nothing on them.
        if (song != null) {
            views.setTextViewText(R.id.widget_title, song.title);
            views.setTextViewText(R.id.widget_artist, song.artist);
        }
        // ACTION_PLAY means music is playing, so the button offers pause; any other action, null
        // included, shows the play arrow.
        views.setImageViewResource(R.id.widget_play, PlayMusicService.ACTION_PLAY.equals(action)
                ? R.drawable.ic_pause_black : R.drawable.ic_play_arrow_black);
        views.setOnClickPendingIntent(R.id.widget_previous, buildActionIntent(context, PlayMusicService.ACTION_REWIND));
        // The middle button always sends ACTION_PLAY; only its icon follows the play state.
        views.setOnClickPendingIntent(R.id.widget_play, buildActionIntent(context, PlayMusicService.ACTION_PLAY));
        views.setOnClickPendingIntent(R.id.widget_next, buildActionIntent(context, PlayMusicService.ACTION_FORWARD));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Updates every widget id placed for this provider with the same views; if no widget is
        // placed, the id array is empty and nothing is drawn.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MusicWidget.class)), views);
    }
}

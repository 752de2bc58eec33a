/*
 * Listens for status broadcasts from several music and video players and records which player is
 * playing and the current title in the WINGTIP_MEDIA_INFO preferences that MediaController reads.
 * onReceive maps each action to a player id, a title and a playing flag. It builds the title from
 * the media store, the intent extras or the file's own metadata. Every path that records state
 * goes through save, which decides whether the event may overwrite the stored player, commits, and
 * then broadcasts ACTION_MEDIA_UPDATED to this package. mCurrentPlayer is reloaded from the
 * preferences on each broadcast, so the state lives in the preferences, not in the receiver
 * instance.
 */
package com.samsung.android.wms.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.samsung.android.wms.util.Logger;

public class MediaInfoReceiver extends BroadcastReceiver {
    private static final String TAG = MediaInfoReceiver.class.getSimpleName();

    private static final String ACTION_MUSIC_STATUS_INFO = "com.sec.android.music.musicservicecommnad.mediainfo";
    private static final String ACTION_VIDEO_STATUS_INFO = "com.sec.android.videoplayer.playerstatus";
    private static final String ACTION_VIDEO_META_CHANGED = "com.sec.android.videoplayer.metachanged";
    private static final String ACTION_MUSIC_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    private static final String ACTION_MUSIC_META_CHANGED = "com.android.music.metachanged";
    private static final String CONTEXT_AWARE_MUSIC_INFO = "android.intent.action.CONTEXT_AWARE_MUSIC_INFO";

    /**
     * Player id loaded at the start of each onReceive; save compares the reporting player against
     * it.
     */
    private int mCurrentPlayer;

    public MediaInfoReceiver() {
        mCurrentPlayer = MediaController.PLAYER_NONE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extra = intent.getExtras();
        // Every action handled below depends on extras, so an intent without any is ignored.
        if (extra == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(intent.getAction()).append(" - ");
        for (String key : extra.keySet()) {
            sb.append(key).append(" : ").append(extra.get(key)).append(", ");
        }
        Logger.d(TAG, sb.toString());

        SharedPreferences repository = context.getSharedPreferences(
                MediaController.REPOSITORY_NAME, Context.MODE_PRIVATE);

        mCurrentPlayer = repository.getInt(MediaController.KEY_PLAYING_PLAYER,
                MediaController.PLAYER_NONE);

        String action = intent.getAction();
        // Music status carries a content uri whose row supplies artist and title; an artist extra,
        // when present, is used in place of the row's artist.
        if (ACTION_MUSIC_STATUS_INFO.equals(action)) {
            Uri uri = extra.getParcelable("uri");
            String title = "";

            if (uri != null) {
                ContentResolver resolver = context.getContentResolver();
                // Try get Music Artist and Name.
                Cursor cursor = null;
                String[] projection = new String[] {
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns.TITLE,
                };

                // A null cursor drops the event, so nothing is saved for it.
                cursor = resolver.query(uri, projection, null, null, null);
                if (cursor == null) {
                    return;
                }

                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        String artist = extra.getString("artist");
                        if (artist == null) {
                            artist = cursor.getString(0);
                        }
                        // Example: with no artist extra, a row artist "A" and row title "T" gives
                        // "A - T".
                        title = titleForMusic(artist, cursor.getString(1));
                    }
                }
                cursor.close();
            }
            // With no uri, or a query that returns no row, the title stays empty, and the empty
            // string is still saved.
            boolean playing = extra.getBoolean("isPlaying", false);
            save(context, repository, title, MediaController.PLAYER_SEC, playing);

        } else if (ACTION_VIDEO_STATUS_INFO.equals(action)) {
            // Defaults to false, so a status without the playing extra counts as a stop.
            boolean playing = extra.getBoolean("playing", false);

            if (!playing) {
                // Only the stop of the video player is recorded here.
                save(context, repository, null, MediaController.PLAYER_VIDEO, false);
            }

        } else if (ACTION_VIDEO_META_CHANGED.equals(action)) {
            // A metachanged event is handled as playing.
            if (intent.hasExtra("title")) {
                // A null title value still records PLAYER_VIDEO as playing, but save keeps the
                // previously stored title.
                String title = extra.getString("title");
                save(context, repository, title, MediaController.PLAYER_VIDEO, true);
            }

        } else if (ACTION_MUSIC_PLAYSTATE_CHANGED.equals(action)) {
            // The two music actions carry the playing flag under different keys: playstate here
            // and playing below.
            boolean playing = extra.getBoolean("playstate", false);
            handleGooglePlayer(context, extra, repository, playing);

        } else if (ACTION_MUSIC_META_CHANGED.equals(action)) {
            boolean playing = extra.getBoolean("playing", false);
            handleGooglePlayer(context, extra, repository, playing);

        } else if (CONTEXT_AWARE_MUSIC_INFO.equals(action)) {
            // TYPE "start" means playing; any other or missing TYPE is saved as stopped.
            String sUri = extra.getString("URI");
            if (sUri == null) {
                return;
            }
            Uri uri = Uri.parse(sUri);
            String type = extra.getString("TYPE");

            // The extension is the text after the last dot of the last path segment, lowercased;
            // for example, "clip.MP4" gives "mp4". A segment without a dot yields the whole
            // segment, and a null segment throws, leaving ext empty.
            String data = uri.getLastPathSegment();
            String ext = "";
            try {
                ext = data.substring(data.lastIndexOf(".") + 1, data.length()).toLowerCase();
            } catch (Exception e) {
                Logger.w(TAG, e.getMessage());
            }
            Logger.w(TAG, "ext : " + ext);

            // A wvm file is treated as video without reading its metadata.
            if (ext.equals("wvm")) {
                try {
                    boolean playing = (type != null && type.equals("start")) ? true : false;
                    // The file name segment itself is saved as the title.
                    save(context, repository, data, MediaController.PLAYER_VIDEO, playing);
                } catch (IllegalArgumentException e) {
                    Logger.w(TAG, e.getMessage());
                } catch (Exception e) {
                    Logger.w(TAG, e.getMessage());
                }

            } else {
                // This action may carry other media too, so only content
                // with a video track is recorded.
                if (uri != null) {
                    // Any failure to open or parse the source is caught below and the event
                    // dropped; release in finally frees the retriever on every path.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(context, uri);

                        String hasVideo, sHeight, sWidth;
                        hasVideo = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                        sHeight = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        sWidth = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String title = retriever
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

                        // All three keys must be present. A non-numeric width or height throws
                        // NumberFormatException, which the generic catch logs.
                        if (hasVideo != null && sHeight != null && sWidth != null) {
                            if (hasVideo.equals("yes") && Integer.parseInt(sWidth) > 0
                                    && Integer.parseInt(sHeight) > 0) {

                                if (title == null) {
                                    // Falls back to the file name when the media has no title tag.
                                    title = uri.getLastPathSegment();
                                }

                                boolean playing = (type != null && type.equals("start")) ? true : false;
                                save(context, repository, title, MediaController.PLAYER_VIDEO, playing);
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        Logger.w(TAG, e.getMessage());
                    } catch (Exception e) {
                        Logger.w(TAG, e.getMessage());
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            Logger.w(TAG, e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves only when both artist and track keys exist, so events without track info leave the
     * stored state untouched; a present key may still hold null, which titleForMusic blanks.
     */
    private void handleGooglePlayer(Context context, Bundle extra,
                                    SharedPreferences repository, boolean playing) {
        if (extra.containsKey("artist") && extra.containsKey("track")) {
            String title = titleForMusic(extra.getString("artist"), extra.getString("track"));
            save(context, repository, title, MediaController.PLAYER_GOOGLE, playing);
        }
    }

    /**
     * Example: with PLAYER_SEC stored, a PLAYER_VIDEO stop is dropped, a PLAYER_VIDEO start
     * replaces it with PLAYER_VIDEO, and a PLAYER_SEC stop stores PLAYER_NONE. A playing event
     * from any player always passes.
     */
    private void save(Context context, SharedPreferences repository, String title, int player,
                      boolean isPlaying) {
        Logger.d(TAG, "currentPlayer : " + mCurrentPlayer + ", player : " + player
                + ", isPlaying : " + isPlaying);
        // A stop from a player other than the current one is ignored;
        // a stop from the current player resets the playing player.
        if (isPlaying || mCurrentPlayer == player || mCurrentPlayer == MediaController.PLAYER_NONE) {
            SharedPreferences.Editor editor = repository.edit();

            // A stop that gets past the check above comes from the current player or arrives when
            // none is stored, so it records PLAYER_NONE.
            if (!isPlaying && (mCurrentPlayer == player || mCurrentPlayer == MediaController.PLAYER_NONE)) {
                player = MediaController.PLAYER_NONE;
            }

            // A null title keeps the title already stored, as with the video stop event.
            if (title != null) {
                Logger.d(TAG, "title : " + title);
                editor.putString(MediaController.KEY_TITLE, title);
            }

            editor.putInt(MediaController.KEY_PLAYING_PLAYER, player);

            // Broadcasts only after a successful synchronous commit, so MediaController reads the
            // new values when it reacts.
            if (editor.commit()) {
                sendUpdatedBroadcast(context);
            }
        }
    }

    private void sendUpdatedBroadcast(Context context) {
        // Notify to the service that media info is updated.
        Intent intent = new Intent(MediaController.ACTION_MEDIA_UPDATED);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Joins artist and name with " - " and blanks a missing half; for example, (null, "Song")
     * gives " - Song". Both missing gives an empty string.
     */
    private static String titleForMusic(String artist, String name) {
        if (artist == null && name == null) {
            return "";
        }

        if (artist == null) {
            artist = "";
        }

        if (name == null) {
            name = "";
        }

        return artist + " - " + name;
    }
}

/*
 * Checks media control both ways with a band connected in a new process. On port 6, the band's
 * control payloads become media key events or a music stream volume, and when the band's media
 * screen opens the phone answers with the current title and volume, then each new title from a
 * metachanged broadcast. On port 7, the phone answers a player query with whether music is active.
 * Key events are read from the AudioManager shadow, and expected title payloads are built with
 * DataComposer.
 */
package com.samsung.android.wms.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.samsung.android.wms.AppHost;
import com.samsung.android.wms.service.communication.protocol.DataComposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WristbandStandIn;

/** The band's media commands reach the audio system; the player's title and volume reach the band. */
@RunWith(RobolectricTestRunner.class)
public class MediaControlJobTest {
    private static final int PORT_MEDIA = 6;
    private static final int PORT_GESTURE = 7;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AudioManager mAudio = mApp.getSystemService(AudioManager.class);
    private WristbandStandIn mBand;

    @Before
    public void connect() {
        AppHost.newProcess();
        AppHost.connected(mApp);
        mBand = WristbandStandIn.current();
    }

    /**
     * Varargs lets tests write the expected payload inline; polls up to 5000 ms for a byte-equal
     * payload on that port.
     */
    private boolean bandGot(int port, byte... payload) {
        return WristbandStandIn.idleUntil(() -> mBand.received(port).stream().anyMatch(p -> Arrays.equals(p, payload)), 5000);
    }

    /**
     * Only ACTION_DOWN events are kept, so a press and its release count once.
     */
    private List<Integer> keysDown() {
        List<Integer> keys = new ArrayList<Integer>();
        for (KeyEvent event : shadowOf(mAudio).getDispatchedMediaKeyEvents()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                keys.add(event.getKeyCode());
            }
        }
        return keys;
    }

    /**
     * Builds the title payload the phone should send, byte 2 then the title with a one-byte
     * length, using the same DataComposer helpers as the encoder.
     */
    private static byte[] title(String title) {
        DataComposer composer = DataComposer.newVariableDataComposer();
        composer.writeByte((byte) 2);
        DataComposer.writeStringWithOneByteLength(composer, title);
        return composer.toByteArray();
    }

    @Test
    public void theBandControlsPlaybackAndVolumeAndGetsThePlayersTitle() {
        // Toggle, then fast forward and rewind released at once: next and previous.
        for (byte control : new byte[] {1, 4, 6, 5, 7}) {
            // Each control payload is 0 followed by the control byte.
            mBand.send(PORT_MEDIA, new byte[] {0, control});
        }
        List<Integer> expected = Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Waits for an exact match of the whole list, so missing, extra or reordered key events
        // all fail.
        assertTrue(keysDown().toString(), WristbandStandIn.idleUntil(() -> keysDown().equals(expected), 5000));

        // Payload {1, 7} sets the music stream volume to 7.
        mBand.send(PORT_MEDIA, new byte[] {1, 7});
        assertTrue(WristbandStandIn.idleUntil(() -> mAudio.getStreamVolume(AudioManager.STREAM_MUSIC) == 7, 5000));

        // The band's media screen opens: it gets the title (none yet) and the volume, then each new title.
        mBand.send(PORT_MEDIA, new byte[] {3});
        // No track metadata has arrived yet, so the title is empty.
        assertTrue(bandGot(PORT_MEDIA, title("")));
        // The volume reply is byte 1 followed by the level 7 set above.
        assertTrue(bandGot(PORT_MEDIA, (byte) 1, (byte) 7));
        // Artist and track are joined as "Artist - Song" in the next title sent.
        mApp.sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("artist", "Artist").putExtra("track", "Song").putExtra("playing", true));
        assertTrue(bandGot(PORT_MEDIA, title("Artist - Song")));
    }

    @Test
    public void theBandsPlayerQueryIsAnsweredWithWhetherMusicPlays() {
        mBand.send(PORT_GESTURE, new byte[] {0});
        // Music is not active, so the reply ends in 0; after setIsMusicActive(true) it ends in 1.
        assertTrue(bandGot(PORT_GESTURE, (byte) 4, (byte) 1, (byte) 0));

        shadowOf(mAudio).setIsMusicActive(true);
        mBand.send(PORT_GESTURE, new byte[] {0});
        boolean answered = bandGot(PORT_GESTURE, (byte) 4, (byte) 1, (byte) 1);
        // Cleared before asserting so the music-active flag is reset whether or not the answer
        // came.
        shadowOf(mAudio).setIsMusicActive(false);
        assertTrue(answered);
    }
}

/*
 * Plays one MIDI track at a time through a single static Player, building each track from resource
 * bytes chosen by its index. currentTrack remembers the last track requested, so resume can
 * restart it after a stop, pause or hide. Game.soundLevel both gates playback and selects the
 * volume.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements Config {

	public static Player player;
	private static VolumeControl volumeControl;
	public static int currentTrack = -1;
	public static boolean firstTrackStarted = false;
	/**
	 * A track index picks both a resource id and a loop flag. Track 0 plays once, and the rest
	 * loop forever; indices 1 and 2, and 3 and 4, share resources.
	 */
	private static int[] trackIds = new int[] { 89, 91, 91, 93, 93, 94 };
	private static boolean[] loopFlags = new boolean[] { false, true, true, true, true, true };
	public static int[] worldTracks = new int[] { 1, 3, 5 };
	private static final int[] VOLUME_LEVELS = new int[] { 0, 25, 50, 100 };

	public static void resume() {
		// Restarts the remembered track only when nothing is playing and no pause, promo, loading,
		// in-game menu or suspension is active. Track 0 is resumed only until it has started once.
		if (!isStarted() && currentTrack != -1 && (currentTrack != 0 || !firstTrackStarted) && Game.state != Game.STATE_PAUSED && Game.state != Game.STATE_PROMO
				&& Game.state != Game.STATE_LOADING && Game.state != Game.STATE_GAME_LOADING && !Game.inGameMenuOpen && !Game.suspended) {
			play(currentTrack);
		}
	}

	public static void play(int track) {
		// At sound level 0 nothing is played and currentTrack stays unchanged.
		if (Game.soundLevel != 0) {
			if (player != null) {
				player.close();
				player = null;
			}

			try {
				player = Manager.createPlayer(new ByteArrayInputStream(Resources.load(trackIds[track])), "audio/midi");
				// Any failure is swallowed, yet currentTrack is still recorded, so a later resume
				// tries the track again. At sound level 2, the volume set is 50.
				player.setLoopCount(loopFlags[track] ? -1 : 1);
				player.realize();
				player.start();
				volumeControl = (VolumeControl) player.getControl("VolumeControl");
				volumeControl.setLevel(VOLUME_LEVELS[Game.soundLevel]);
				if (track == 0) {
					firstTrackStarted = true;
				}
			} catch (Exception e) {
			}

			currentTrack = track;
		}
	}

	public static void applyVolume() {
		if (player != null) {
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(VOLUME_LEVELS[Game.soundLevel]);
			}
		}

	}

	public static void stop() {
		if (player != null) {
			// Closing drops the player but keeps currentTrack, which is what lets resume replay
			// it.
			player.close();
			player = null;
		}

	}

	private static boolean isStarted() {
		return player != null && player.getState() == Player.STARTED;
	}

	private MidiPlayer() {
	}
}

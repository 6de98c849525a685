/*
 * Plays a MIDI resource through the MIDP media API and keeps one Player at a time. play closes any
 * earlier player, then builds, realizes and sets looping on a new one; callers then move it on
 * with prefetch and start. Each lifecycle method acts only in its matching state, so calls out of
 * order do nothing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer {

	private Player player = null;

	VolumeControl volumeControl = null;

	/**
	 * If creation fails, player stays null, which the later methods check.
	 */
	public void play(String locator, boolean loop) {
		if (player != null) {
			player.close();
			player = null;
		}
		InputStream stream = getClass().getResourceAsStream(locator);

		try {
			player = Manager.createPlayer(stream, "audio/midi");
			realize();
			// The short name is the one MicroEmulator's MIDI player answers to.
			volumeControl = (VolumeControl) ((Controllable) player).getControl("VolumeControl");
		} catch (IOException e) {
		} catch (MediaException ae) {
		}
		// If creation failed above, there is no player to loop.
		if (player == null) {
			return;
		}
		if (loop) {
			// A count of -1 repeats without end.
			player.setLoopCount(-1);
		} else {
			player.setLoopCount(1);
		}
	}

	public void realize() {
		// 100 is the unrealized state; realizing it reaches 200, the state prefetch requires.
		if (player.getState() == 100) {
			try {
				player.realize();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void prefetch() {
		if (player != null && player.getState() == 200) {
			try {
				player.prefetch();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void start() {
		// 300 is prefetched; starting it gives 400, the only state stop acts on.
		if (player != null && player.getState() == 300) {
			try {
				player.start();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void setVolume(int volume) {
		if (volumeControl != null) {
			volumeControl.setLevel(volume);
		}
	}

	public void stop() {
		if (player != null && player.getState() == 400) {
			try {
				player.stop();
			} catch (MediaException ex) {
				ex.printStackTrace();
			}
		}
	}

	public void close() {
		if (player != null) {
			// 0 is the closed state, so a player already closed is not closed again.
			if (player.getState() != 0) {
				player.close();
			}
		}
	}

}

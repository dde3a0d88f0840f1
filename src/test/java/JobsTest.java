import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/jobs.md, driving the MIDlet through its own commands. */
public class JobsTest {

	/**
	 * The folder becomes user.home in the restart test, so file-backed record stores land in a
	 * fresh directory each run.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private Phone phone;

	@Before
	public void start() throws Exception {
		// Record stores are kept in memory here, and each test starts its own MIDlet, so the
		// defaults check in the first test sees a fresh start.
		phone = new Phone("memory");
	}

	@After
	public void exit() {
		phone.exit();
	}

	private static SettingsStore settings() {
		// Slot 0 holds the volume level and slot 1 the track flags, as the assertions below read
		// them.
		return new SettingsStore("Settings", 2);
	}

	@Test
	public void startListsTracksAndSavesDefaults() throws Exception {
		assertEquals("Список треков", phone.screen.getTitle());
		assertArrayEquals(new String[] {"Intro", "Theme", "Finale"}, phone.rows());
		assertEquals(80, settings().readSetting(0));
		assertArrayEquals(new boolean[] {true, true, true}, settings().readFlags(1));
	}

	@Test
	public void playStartsTheRowsFile() throws Exception {
		phone.play(1);
		assertEquals(Player.STARTED, phone.screen.player.getState());
		assertEquals("track2.mid", phone.playing());
		assertTrue(phone.shows("stopCommand"));
		assertFalse(phone.shows("selectTracksCommand"));
	}

	@Test
	public void stopThenPlayResumesTheSameRow() throws Exception {
		phone.play(0);
		Player first = phone.screen.player;
		// The pause lets media time move past zero, so the stoppedAt > 0 check below can hold.
		Thread.sleep(500);
		phone.fire("stopCommand");
		// Stop leaves the player prefetched rather than closed, which is what lets the next play
		// on this row resume it.
		assertEquals(Player.PREFETCHED, first.getState());
		assertSame(phone.field("playCommand"), phone.selectCommand());
		assertTrue(phone.shows("selectTracksCommand"));
		long stoppedAt = first.getMediaTime();
		assertTrue(stoppedAt > 0);

		phone.play(0);
		assertSame(first, phone.screen.player);
		assertEquals(Player.STARTED, first.getState());
		assertTrue(first.getMediaTime() >= stoppedAt);
		assertFalse(phone.shows("selectTracksCommand"));

		// Playing another row closes the paused player instead of keeping it.
		phone.play(2);
		assertEquals(Player.CLOSED, first.getState());
		assertEquals("track3.mid", phone.playing());
	}

	@Test
	public void nextAndPreviousMoveAndEndPastEitherEnd() throws Exception {
		// with nothing loaded yet they do nothing
		phone.fire("nextCommand");
		phone.fire("previousCommand");
		// The select command is still playCommand, so the two commands changed nothing.
		assertSame(phone.field("playCommand"), phone.selectCommand());

		phone.play(0);
		Player first = phone.screen.player;
		phone.fire("nextCommand");
		assertEquals(Player.CLOSED, first.getState());
		assertEquals(1, phone.screen.getSelectedIndex());
		assertEquals("track2.mid", phone.playing());
		phone.fire("previousCommand");
		assertEquals(0, phone.screen.getSelectedIndex());
		assertEquals("track1.mid", phone.playing());

		// Going back past row 0 closes the player and returns the screen to its stopped commands.
		phone.fire("previousCommand");
		assertEquals(Player.CLOSED, phone.screen.player.getState());
		assertSame(phone.field("playCommand"), phone.selectCommand());
		assertTrue(phone.shows("selectTracksCommand"));
		assertFalse(phone.shows("stopCommand"));

		phone.play(2);
		phone.fire("nextCommand");
		assertEquals(Player.CLOSED, phone.screen.player.getState());
		assertSame(phone.field("playCommand"), phone.selectCommand());
		// play on the row whose player was closed starts it anew
		phone.play(2);
		assertEquals(Player.STARTED, phone.screen.player.getState());
	}

	@Test
	public void trackEndPlaysTheNextRowThenCloses() throws Exception {
		phone.play(1);
		Player second = phone.screen.player;
		// Track end moves on without any command; waitFor gives up after 10 s, so each track must
		// end sooner.
		Phone.waitFor(() -> phone.screen.player != second);
		assertEquals(2, phone.screen.getSelectedIndex());
		assertEquals("track3.mid", phone.playing());
		Player last = phone.screen.player;
		Phone.waitFor(() -> last.getState() == Player.CLOSED);
		// After the last row ends, the selection goes back to row 0.
		assertEquals(0, phone.screen.getSelectedIndex());
		assertSame(phone.field("playCommand"), phone.selectCommand());
		assertTrue(phone.shows("selectTracksCommand"));
	}

	@Test
	public void volumePreviewsAndSavesOnOkOnly() throws Exception {
		phone.play(2);
		// MicroEmulator's MIDI VolumeControl keeps no level, so the level sent is recorded here
		int[] sent = {-1};
		phone.set("volumeControl", Proxy.newProxyInstance(VolumeControl.class.getClassLoader(),
				new Class[] {VolumeControl.class}, (proxy, method, args) -> sent[0] = (Integer) args[0]));
		Displayable form = (Displayable) phone.field("settingsForm");
		Gauge gauge = (Gauge) phone.field("volumeGauge");

		phone.fire("volumeCommand");
		phone.waitForScreen(form);
		// The gauge shows the saved level divided by ten: 80 gives 8.
		assertEquals(8, gauge.getValue());
		gauge.setValue(5);
		// Calling the listener directly stands in for the user moving the gauge; 5 previews as 50.
		phone.screen.itemStateChanged(gauge);
		assertEquals(50, sent[0]);
		phone.fire("cancelCommand", form);
		phone.waitForScreen(phone.screen);
		// Cancel keeps the saved 80 even though 50 was previewed.
		assertEquals(80, settings().readSetting(0));

		phone.fire("volumeCommand");
		phone.waitForScreen(form);
		assertEquals(8, gauge.getValue());
		gauge.setValue(3);
		phone.fire("okCommand", form);
		phone.waitForScreen(phone.screen);
		assertEquals(30, sent[0]);
		// Only OK writes the level: 3 is sent and stored as 30.
		assertEquals(30, settings().readSetting(0));
	}

	@Test
	public void chooseTracksSavesFlagsAndRebuildsList() throws Exception {
		List chooser = (List) phone.field("trackChooser");
		phone.fire("selectTracksCommand");
		phone.waitForScreen(chooser);
		// Cancel must drop this change, so the rows and flags below stay as they were.
		chooser.setSelectedIndex(0, false);
		phone.fire("cancelCommand", chooser);
		phone.waitForScreen(phone.screen);
		assertArrayEquals(new String[] {"Intro", "Theme", "Finale"}, phone.rows());
		assertArrayEquals(new boolean[] {true, true, true}, settings().readFlags(1));

		// a track stopped on row 0 does not resume once row 0 names another
		phone.play(0);
		phone.fire("stopCommand");
		phone.fire("selectTracksCommand");
		phone.waitForScreen(chooser);
		phone.fire("okCommand", chooser);
		phone.waitForScreen(phone.screen);
		assertArrayEquals(new boolean[] {false, true, true}, settings().readFlags(1));
		assertArrayEquals(new String[] {"Theme", "Finale"}, phone.rows());
		phone.play(0);
		assertEquals("track2.mid", phone.playing());

		// none chosen leaves an empty list
		phone.fire("stopCommand");
		// All false, so no track is chosen.
		chooser.setSelectedFlags(new boolean[3]);
		phone.fire("okCommand", chooser);
		assertEquals(0, phone.screen.size());
	}

	@Test
	public void exitClosesPlayerAndEndsMidlet() throws Exception {
		phone.play(0);
		// the host closes its players too, so the MIDlet's own close is recorded here
		Player playing = phone.screen.player;
		boolean[] closed = {false};
		// This proxy forwards every call to the real player and notes any close.
		phone.screen.player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(),
				new Class[] {Player.class}, (proxy, method, args) -> {
					closed[0] |= method.getName().equals("close");
					return method.invoke(playing, args);
				});
		phone.fire("exitCommand");
		assertTrue(closed[0]);
		// After exit the bridge no longer reports this MIDlet.
		assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void restartShowsSavedChoiceAndVolume() throws Exception {
		phone.exit();
		// Set before starting the file-backed Phone, so its stores go into the temporary folder.
		System.setProperty("user.home", home.getRoot().getPath());
		phone = new Phone("file");
		List chooser = (List) phone.field("trackChooser");
		// Leaving Finale unchosen gives flags {true, true, false} and rows Intro and Theme.
		chooser.setSelectedIndex(2, false);
		phone.fire("okCommand", chooser);
		((Gauge) phone.field("volumeGauge")).setValue(6);
		phone.fire("okCommand", (Displayable) phone.field("settingsForm"));
		phone.fire("exitCommand");

		phone = new Phone("file");
		assertArrayEquals(new String[] {"Intro", "Theme"}, phone.rows());
		assertEquals(60, phone.field("volumeLevel"));
	}
}

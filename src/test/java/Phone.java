import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts MidiPlayerLite in MicroEmulator without a window, as its host does, and
 * fires the screens' own commands.
 */
final class Phone {

	/**
	 * Unlike the standard suppliers, this lets a condition throw checked exceptions.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	final MidiPlayerLite midlet;
	final TrackListScreen screen;

	Phone(String rms) throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "MidiPlayerLite"});
		midlet = (MidiPlayerLite) MIDletBridge.getCurrentMIDlet();
		// The MIDlet shows its first screen some time after start, so this polls for it.
		waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
		screen = (TrackListScreen) Display.getDisplay(midlet).getCurrent();
	}

	static void waitFor(Condition condition) throws Exception {
		// Polls every 20 ms for up to 10 s.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("condition not reached in 10 s");
			Thread.sleep(20);
		}
	}

	/**
	 * setAccessible lets the tests read and replace private fields.
	 */
	private static Field declared(Class type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	Object field(String name) throws Exception {
		return declared(TrackListScreen.class, name).get(screen);
	}

	void set(String name, Object value) throws Exception {
		declared(TrackListScreen.class, name).set(screen, value);
	}

	/**
	 * Calls the listener directly, as if the command had been pressed on the given screen.
	 */
	void fire(String command, Displayable on) throws Exception {
		screen.commandAction((Command) field(command), on);
	}

	void fire(String command) throws Exception {
		fire(command, screen);
	}

	void play(int row) throws Exception {
		screen.setSelectedIndex(row, true);
		fire("playCommand");
	}

	boolean shows(String command) throws Exception {
		// Reads the commands currently added, through Displayable's non-public getCommands.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		return ((Vector) commands.invoke(screen)).contains(field(command));
	}

	Command selectCommand() throws Exception {
		// List's private selCommand field holds the command a select press fires.
		return (Command) declared(List.class, "selCommand").get(screen);
	}

	void waitForScreen(Object shown) throws Exception {
		waitFor(() -> Display.getDisplay(midlet).getCurrent() == shown);
	}

	/** The file the player plays, told by its length in ticks. */
	String playing() throws Exception {
		// Identifies the file by tick length, so the three test tracks need distinct lengths; no
		// match gives null.
		Sequencer sequencer = (Sequencer) declared(screen.player.getClass(), "sequencer").get(screen.player);
		long length = sequencer.getSequence().getTickLength();
		for (int i = 1; i <= 3; i++)
			if (MidiSystem.getSequence(Phone.class.getResourceAsStream("/track" + i + ".mid")).getTickLength() == length)
				return "track" + i + ".mid";
		return null;
	}

	String[] rows() {
		String[] rows = new String[screen.size()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = screen.getString(i);
		return rows;
	}

	void exit() {
		// Does nothing once the MIDlet has exited or another has started, so a test that exits on
		// its own leaves nothing for @After.
		if (MIDletBridge.getCurrentMIDlet() == midlet)
			midlet.destroyApp(true);
	}
}

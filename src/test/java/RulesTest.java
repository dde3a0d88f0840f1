import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the jobs rest on: Codec, DescriptorReader and SettingsStore. */
public class RulesTest {

	@Test
	public void codecIntIsFourBigEndianBytes() {
		// Most significant byte first.
		assertArrayEquals(new byte[] {1, 2, 3, 4}, Codec.toBytes(0x01020304));
		// A negative value keeps its sign through the round trip.
		assertEquals(-2, Codec.toInt(Codec.toBytes(-2)));
	}

	@Test
	public void codecBitmaskKeepsFlagsAndRejectsNoSentinel() {
		// Flag i goes to bit i and a marker bit sits just above the last flag: {true, false} is
		// binary 101.
		assertEquals(5, Codec.toBitmask(new boolean[] {true, false}));
		boolean[] leadingFalse = {false, false, true, false};
		// The marker keeps leading false flags and the array length.
		assertArrayEquals(leadingFalse, Codec.fromBitmask(Codec.toBitmask(leadingFalse)));
		for (int code : new int[] {0, -5}) {
			try {
				// 0 and -5 must both be rejected with IllegalArgumentException.
				Codec.fromBitmask(code);
				fail("accepted " + code);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	private static String[] read(String descriptor) throws Exception {
		return DescriptorReader.readDescriptor(new ByteArrayInputStream(descriptor.getBytes("UTF-8")));
	}

	/**
	 * The timeout makes a reader that hangs on truncated input fail instead of blocking.
	 */
	@Test(timeout = 10000)
	public void descriptorReadsCountThenNames() throws Exception {
		assertArrayEquals(new String[] {"Intro", "Theme"}, read("2\r\nIntro\r\nTheme\r\n"));
		// The stream ends mid-name: the partial name is kept and the missing one is null.
		assertArrayEquals(new String[] {"Intro", "Th", null}, read("3\r\nIntro\r\nTh"));
		// A count with no line break still reads, here giving an empty array.
		assertArrayEquals(new String[0], read("0"));
		try {
			read("two\r\nIntro\r\n");
			fail("accepted a non-numeric count");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void settingsStoreMapsSlotsToRecords() throws Exception {
		// The running Phone makes MicroEmulator's in-memory record stores available to this test.
		Phone phone = new Phone("memory");
		try {
			RecordStore.openRecordStore("Probe", true);
			SettingsStore empty = new SettingsStore("Probe", 2);
			assertEquals(-1, empty.readSetting(0));
			// An empty store gives -1 for a setting and the shared EMPTY_FLAGS instance for flags.
			assertSame(SettingsStore.EMPTY_FLAGS, empty.readFlags(1));

			empty.writeSetting(0, 42);
			empty.writeFlags(1, new boolean[] {false, true});
			SettingsStore reopened = new SettingsStore("Probe", 2);
			assertEquals(42, reopened.readSetting(0));
			assertArrayEquals(new boolean[] {false, true}, reopened.readFlags(1));

			// a store holding only slot 0 still takes slot 1
			RecordStore.openRecordStore("Partial", true).closeRecordStore();
			new SettingsStore("Partial", 2).writeSetting(0, 42);
			// Slot 1 is written after only slot 0 exists.
			new SettingsStore("Partial", 2).writeSetting(1, 7);
			assertEquals(7, new SettingsStore("Partial", 2).readSetting(1));
		} finally {
			phone.exit();
		}
	}
}

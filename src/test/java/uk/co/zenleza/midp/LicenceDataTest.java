/*
 * Runs static byte helpers and initData on a started MIDlet. Fields are written and read back at
 * offsets, then fresh data, data with no header and version-one data are checked at the offsets of
 * the version-two layout.
 */
package uk.co.zenleza.midp;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenverel.midp.qm.Phone;

/** The licence data: little-endian fields, and initData's upgrade of older data. */
public class LicenceDataTest {

	// the MIDlet's commands want the phone
	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	@Test
	public void longsAreLittleEndian() {
		byte[] data = new byte[12];
		// 0x0102030405 written in five bytes from offset 2 puts the low byte 05 at data[2] and the
		// high byte 01 at data[6].
		AbstractMIDlet.writeLong(0x0102030405L, data, 2, 5);
		assertEquals(5, data[2]);
		assertEquals(1, data[6]);
		assertEquals(0x0102030405L, AbstractMIDlet.readLong(data, 2, 5));
		// Only the low bytes are kept: -1 in two bytes reads back as 0xffff, and 0x1ffff loses its
		// top bit the same way.
		AbstractMIDlet.writeLong(-1, data, 0, 2);
		assertEquals(0xffff, AbstractMIDlet.readLong(data, 0, 2));
		AbstractMIDlet.writeLong(0x1ffff, data, 0, 2);
		assertEquals(0xffff, AbstractMIDlet.readLong(data, 0, 2));
	}

	@Test
	public void initDataCreatesOrUpgradesToVersionTwo() throws Exception {
		AbstractMIDlet midlet = Phone.midlet;
		// Null input gives fresh data: the header byte, version 2 in bytes 1 and 2, 0xffff in
		// bytes 29 and 30, and zero at byte 35.
		byte[] fresh = midlet.initData(null);
		assertEquals(0x76, AbstractMIDlet.readLong(fresh, 0, 1));
		assertEquals(2, AbstractMIDlet.readLong(fresh, 1, 2));
		assertEquals(0xffff, AbstractMIDlet.readLong(fresh, 29, 2));
		assertEquals(0, fresh[35]);

		// version 0 data has no header: it moves up three bytes
		byte[] v0 = new byte[100];
		v0[0] = 9;
		v0[33] = 7;
		byte[] up = midlet.initData(v0);
		assertEquals(0x76, AbstractMIDlet.readLong(up, 0, 1));
		assertEquals(2, AbstractMIDlet.readLong(up, 1, 2));
		assertEquals(9, up[3]);
		assertEquals(0, AbstractMIDlet.readLong(up, 29, 2));
		assertEquals(0, AbstractMIDlet.readLong(up, 31, 4));

		// version 1 keeps its expiry, clears the lock code and the licence flag
		byte[] v1 = new byte[100];
		AbstractMIDlet.writeLong(0x76, v1, 0, 1);
		AbstractMIDlet.writeLong(1, v1, 1, 2);
		AbstractMIDlet.writeLong(20000, v1, 29, 2);
		AbstractMIDlet.writeLong(1234, v1, 31, 4);
		v1[35] = 1;
		up = midlet.initData(v1);
		assertEquals(2, AbstractMIDlet.readLong(up, 1, 2));
		assertEquals(20000, AbstractMIDlet.readLong(up, 29, 2));
		assertEquals(0, AbstractMIDlet.readLong(up, 31, 4));
		assertEquals(0, up[35]);
	}
}

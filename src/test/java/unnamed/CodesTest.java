/*
 * Each test builds one helper on its own, with no phone, and checks the exact bytes, numbers or
 * strings it produces.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;

/** TimestampStream codes, licence code checks, TicketCodes digits and ServiceException text. */
public class CodesTest {

	@Test
	public void keyAndEventCodesAreFollowedByTheChangedTimeFields() {
		int[] keys = { -1, '0', '9', '#', '*', 'a' };
		int[] codes = { 0x7f, 0x64, 0x6d, 0x6e, 0x6f, 0xe5 };
		for (int i = 0; i < keys.length; i++) {
			TimestampStream log = new TimestampStream();
			log.writeKeyCode(keys[i]);
			byte[] b = log.toByteArray();
			// A first entry is one code byte followed by six time-field bytes, each with its high
			// bit set.
			assertEquals(codes[i], b[0] & 0xff);
			// the first entry writes every time field
			assertEquals(7, b.length);
			for (int j = 1; j < 7; j++) assertTrue((b[j] & 0xff) >= 0x80);
		}
		// seconds, minutes, hours, day of month, month, year
		Calendar now = Calendar.getInstance();
		TimestampStream full = new TimestampStream();
		full.writeKeyCode('1');
		// Byte 5 is the month field: 0x80 plus the zero-based Calendar month.
		assertEquals(0x80 + now.get(Calendar.MONTH), full.toByteArray()[5] & 0xff);
		TimestampStream log = new TimestampStream();
		log.writeEvent(1);
		log.writeEvent(9);
		byte[] b = log.toByteArray();
		assertEquals(0xf1, b[0] & 0xff);
		assertEquals(0xe6, b[7] & 0xff);
		// The second event writes fewer than seven bytes because unchanged time fields are left
		// out.
		assertTrue(b.length < 7 + 7);

		TimestampStream restored = new TimestampStream(b);
		byte[] r = restored.toByteArray();
		// A stream built from existing bytes appends one full seven-byte entry, whose code byte
		// 0xef follows the restored bytes.
		assertEquals(b.length + 7, r.length);
		assertEquals(0xef, r[b.length] & 0xff);
	}

	@Test
	public void aWrongOrShortCodeIsRejected() {
		String[] codes = { "short", "adgjmptwbehk", "" };
		for (int i = 0; i < codes.length; i++) {
			try {
				// Each of the three codes must make decode throw.
				new KeyedDecoder().decode(null, "123456", codes[i]);
				fail(codes[i]);
			} catch (Exception e) {
			}
		}
		try {
			// The second code fails with the message Code Incorrect.
			new KeyedDecoder().decode(null, "123456", "adgjmptwbehk");
		} catch (Exception e) {
			assertEquals("Code Incorrect", e.getMessage());
		}
		try {
			TicketCodes.encodeChars("12345");
			fail();
		} catch (Exception e) {
			assertEquals("incorrect length", e.getMessage());
		}
	}

	@Test
	public void digitsAreTruncatedOrScaled() {
		// truncateDigits keeps the leading six digits and ignores the sign, so 1234567 and
		// -1234567 both give 123456.
		assertEquals(123456, TicketCodes.truncateDigits(1234567, 6));
		assertEquals(123456, TicketCodes.truncateDigits(-1234567, 6));
		// Short or zero inputs are scaled up to the digit count instead, giving the values checked
		// here.
		assertEquals(405, TicketCodes.truncateDigits(5, 3));
		assertEquals(987654, TicketCodes.truncateDigits(0, 6));
		int code = TicketCodes.generateCode(123456, "Music QM");
		assertTrue(code > 0 && code < 100000000);
		assertEquals(code, TicketCodes.generateCode(123456, "Music QM"));
		assertTrue(code != TicketCodes.generateCode(123457, "Music QM"));
	}

	@Test
	public void serviceExceptionWrapsOnceAndTellsItsCode() {
		ServiceException own = new ServiceException(10005, "Ann2");
		assertTrue(ServiceException.wrap(3002, own) == own);
		ServiceException wrapped = ServiceException.wrap(3002, new java.io.IOException("refused"));
		assertEquals(3002, wrapped.errorCode);
		// toString puts ISL and the code first and the cause after, while getMessage gives only
		// the service text.
		assertEquals("ISL3002 Service unavailable, please try later, (Cause:\njava.io.IOException: refused)", wrapped.toString());
		assertEquals("Service unavailable, please try later", wrapped.getMessage());
		assertEquals("ISL10005 , Ann2", own.toString());
		assertEquals("ISL3001 , x", new ServiceException("x").toString());
		assertEquals("TIL3001 ", new TilException().toString());
	}
}

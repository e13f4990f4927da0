/*
 * Encodes objects as a tagged byte stream and decodes them again. A first byte below 0x80 is a
 * compact signed integer of 1, 2 or 4 bytes. Bytes 128 to 133 mark null, byte array, Vector,
 * server exception, UTF string and full 8-byte long. Writing goes to a given DataOutputStream or
 * an internal buffer, and reading comes from a byte array set by setInput.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This class moves objects on the wire.
 * It must be able to send Strings and arbitrary deep Vectors at a minimum.
 * Numbers are written in a compact variable-length form.
 */
public class ObjectStreamer {
	
	private DataOutputStream m_out = null;
	public DataInputStream m_in = null;
	private ByteArrayOutputStream m_bos = null;
	public boolean m_debug = false;
	
	
	/**
	 * Passing null makes the streamer write into its own buffer, which is the only case where
	 * getOutputBytes returns data.
	 */
	public final void setOutput(DataOutputStream ostr) {
		if (ostr == null) {
			m_bos = new ByteArrayOutputStream();
			ostr = new DataOutputStream(m_bos);
		}
		m_out = ostr;
	}
	
	public final void setInput(byte[] str) {
		m_in = new DataInputStream(new ByteArrayInputStream(str));
	}
	
	public final byte[] getOutputBytes() {
		byte[] ret = null;
		if (m_bos != null) {
			ret = m_bos.toByteArray();
		}
		return ret;
	}
	
	/**
	 * Convenience method, returns null on an I/O failure.
	 */
	public final byte[] serialize(Object obj) {
		byte[] ret = null;
		try {
			setOutput(null);
			writeObject(obj);
			ret = getOutputBytes();
		} catch (IOException e) {
		}
		return ret;
	}
	
	
	/**
	 * For example, tag 0x25 decodes as 0x25 - 0x20 = 5. Tag 0x50 followed by 0x64 decodes as (0x10
	 * << 8) + 0x64 - 0x1000 = 100.
	 */
	public final Object readObject() throws IOException, ServiceException {
		Object obj = null;
		int type = m_in.readUnsignedByte();
		boolean compact = ((type & 0x80) == 0);
		if (compact) {
			if ((type & 0x40) == 0) { // 6 bit range -32 to +31
				obj = new Integer(type - 0x20);
			} else if ((type & 0x60) == 0x40) { // 13 bit range -4096 to +4095
				int i = (type & 0x1F) << 8;
				i += m_in.readUnsignedByte();
				i -= 0x1000;
				obj = new Integer(i);
			} else { // (type & 0x60) == 0x60 29 bit range -268435456 to +268435455
				int i = (type & 0x1F) << (24);
				i += m_in.readUnsignedByte() << 16;
				i += m_in.readUnsignedByte() << 8;
				i += m_in.readUnsignedByte();
				i -= 0x10000000;
				obj = new Integer(i);
			}
		} else {
			obj = readByType(type);
		}
		if (m_debug) {
			System.out.print("R:");
		}
		logValue(obj);
		return obj;
	}
	
	public Object readByType(int type) throws IOException, ServiceException {
		Object obj = null;
		switch (type) {
		case 128: // null
			obj = null;
			break;
		case 129: // byte array
			byte[] bb = new byte[m_in.readUnsignedShort()];
			m_in.readFully(bb);
			obj = bb;
			break;
		case 130: // vector
			// The element count is one unsigned byte, which matches the 255-element limit when
			// writing. Each element is read recursively, so Vectors may nest.
			int count = m_in.readUnsignedByte();
			Vector v = new Vector(count);
			for (int i=0;i<count;i++) {
				v.addElement(readObject());
			}
			obj = v;
			break;
		case 131: // exception
			// from the server
			int errorCode = readInt(); 
			String detail = (String)readObject();
			throw new ServiceException(errorCode,detail);
		case 132: // UTF string
			obj = m_in.readUTF();
			break;
		case 133: // full long
			obj = new Long(m_in.readLong());
			break;
		default:
			throw new AppException("unsupported object type: " + type);
		}
		return obj;
	}
	
	public final int readInt() throws IOException, ServiceException {
		return (int)readLong();
	}

	/**
	 * Only an Integer or a Long is accepted; any other object fails the Long cast.
	 */
	public final long readLong() throws IOException, ServiceException {
		Object obj = readObject();
		if (obj instanceof Integer) {
			return ((Integer)obj).intValue();
		} else {
			return ((Long)obj).longValue();
		}
	}
	
	/**
	 * Byte, Short, Integer and Long all use the compact number form, so they all read back as
	 * Integer or Long. Objects implementing Writable encode themselves.
	 */
	public void writeObject(Object obj) throws IOException {
		if (obj == null) {
			writeTag(128);
		} else  if (obj instanceof Byte) {
			writeCompactLong(((Byte)obj).byteValue());
		} else if (obj instanceof Short) {
			writeCompactLong(((Short)obj).shortValue());
		} else if (obj instanceof Integer) {
			writeCompactLong(((Integer)obj).longValue());
		} else if (obj instanceof Long) {
			writeCompactLong(((Long)obj).longValue());
		} else if (obj instanceof Writable) {
			((Writable)obj).writeTo(this);
		} else if (obj instanceof byte[]) {
			byte[] bytes = (byte[])obj;
			// The length is written as an unsigned short, so 65535 bytes is the most one array can
			// hold.
			if (bytes.length > 0xFFFF) {
				throw new AppException("Unable to write > 65535 bytes m_in one go, try nesting");
			}
			writeTag(129);
			writeRawShort(bytes.length);
			writeRawBytes(bytes);
		} else if (obj instanceof java.lang.Throwable) {
			writeTag(131);
			// Thrown objects are sent with code 3003 unless they already are ServiceExceptions,
			// which keep their own code.
			ServiceException exc = ServiceException.wrap(3003,(Throwable)obj);
			writeCompactLong(exc.errorCode);
			writeObject(exc.detail.toString());
		} else if (obj instanceof Vector) {
			Vector v = (Vector)obj;
			int count = v.size();
			if (count > 255) {
				logValue(v);
				throw new AppException("ObjectStreamer cannot process more than 255 objects m_in a single Vector, try nesting");
			}
			writeTag(130);
			writeTag(count);
			for (int i=0;i<count;i++) {
				// When an element fails to write, the failure itself is written as the next
				// object, and its text is written if that fails too.
				try {
					writeObject(v.elementAt(i));
				} catch (Exception exc) {
					try {
						writeObject(exc);
					} catch (Exception exc2) {
						writeObject(exc2.toString());
					}
				}
			}
		} else {
			// Any other type is sent as its toString text and reads back as a String.
			writeTag(132);
			writeString(obj.toString());
			if (!(obj instanceof String)) {
				System.out.println("ObjectStreamer using String for class " + obj.getClass().getName());
			}
		}
	}
	
	/**
	 * Each range adds an offset so the stored bits are non-negative. For example, 100 becomes 100
	 * + 0x1000 = 0x1064, written as 0x40 + 0x10 = 0x50 and then 0x64. Values of 2^28 or more in
	 * size take tag 133 and 8 raw bytes.
	 */
	public final void writeCompactLong(long value) throws IOException {
		if (value >= -0x20 && value < 0x20) {
			writeTag((int)value + 0x20);
		} else if (value >= -0x1000 && value < 0x1000) {
			value += 0x1000;
			writeTag((byte)((value >> 8) + 0x40));
			writeTag((byte)(value & 0xFF));
		} else if (value >= -0x10000000 && value < 0x10000000) {
			value += 0x10000000;
			writeTag((byte)((value >> 24) + 0x60));
			writeTag((byte)((value >> 16) & 0xFF));
			writeTag((byte)((value >> 8) & 0xFF));
			writeTag((byte)(value & 0xFF));
		} else {
			writeTag(133);
			writeRawLong(value);
		}
	}
	
	public final void writeTag(int b) throws IOException {
		logValue(Integer.toHexString(b));
		m_out.writeByte(b);
	}
	
	private void writeRawShort(int value) throws IOException {
		logValue(Integer.toHexString(value));
		m_out.writeShort(value);
	}
	
	private void writeRawLong(long value) throws IOException {
		logValue(Integer.toHexString((int)value >> 16));
		logValue(Integer.toHexString((int)value & 0xFFFF));
		m_out.writeLong(value);
	}
	
	private void writeString(String value) throws IOException {
		logValue(value);
		m_out.writeUTF(value);
	}
	
	private void writeRawBytes(byte[] bytes) throws IOException {
		logValue("Byte array length: " + bytes.length);
		m_out.write(bytes);
	}
	
	private void logValue(Object obj) {
		if (m_debug) {
			System.out.println("" + obj);
		}
	}
	
}

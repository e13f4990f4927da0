/*
 * Event log held in memory in which each key or command writes one code byte and then its time
 * fields, seconds first. Only fields up to the largest one that changed are written, and all six
 * when no valid year is stored or the year changed. Earlier log bytes can seed the buffer, and
 * writeTo sends the whole buffer as one byte array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * A log of key presses and command events.
 *
 * <p>Each entry is followed by the time fields that changed since the previous entry,
 * each written as one byte of 0x80 plus its value.
 */
public final class TimestampStream extends ByteArrayOutputStream implements Writable {

    private int year;
    private int month;
    private int dayOfMonth;
    private int hour;
    private int minute;
    private int second;

    /**
     * -1 forces a full six-field stamp on the first event.
     */
    private int storedYear=-1;
    private int storedMonth;
    private int storedDayOfMonth;
    private int storedHour;
    private int storedMinute;
    private int storedSecond;

    public TimestampStream() {
        super(1000);
    }

    public TimestampStream(byte[] initialData) {
        this();
        if (initialData != null && initialData.length != 0) {
            this.write(initialData, 0, initialData.length);
        }
        // After any seeded bytes, a 0xef byte with a full timestamp marks where the new entries
        // begin.
        this.writeRaw(0xef);
    }

    private void writeSecond() {
        emit(0x80 + second);
        storedSecond = second;
    }

    private void writeMinute() {
        emit(0x80 + minute);
        storedMinute = minute;
    }

    private void writeHour() {
        emit(0x80 + hour);
        storedHour = hour;
    }

    private void writeDayOfMonth() {
        emit(0x80 + dayOfMonth);
        storedDayOfMonth = dayOfMonth;
    }

    private void writeMonth() {
        emit(0x80 + month);
        storedMonth = month;
    }

    private void writeYear() {
        emit(0x80 + year);
        storedYear = year;
    }

    private void updateTimestamp() {
        Calendar c = Calendar.getInstance();
        // A two-digit year and Calendar's zero-based month keep every field below 0x80, so 0x80
        // plus the value fits in one byte.
        year = c.get(Calendar.YEAR) % 100;
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DATE);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);

        // Write only the fields that changed, unless there is no valid stored year
        if (!(storedYear < 0 || storedYear > 99 || storedYear != year)) {
            if(storedMonth!=month) {
                writeSecond();
                writeMinute();
                writeHour();
                writeDayOfMonth();
                writeMonth();
            } else if(storedDayOfMonth!=dayOfMonth) {
                writeSecond();
                writeMinute();
                writeHour();
                writeDayOfMonth();
            }
            else if(storedHour!=hour) {
                writeSecond();
                writeMinute();
                writeHour();
            }
            else if(storedMinute!=minute) {
                writeSecond();
                writeMinute();
            }
            else if(storedSecond!=second) {
                writeSecond();
            }
        } else {
            writeSecond();
            writeMinute();
            writeHour();
            writeDayOfMonth();
            writeMonth();
            writeYear();
        }
    }

    private void emit(int val) {
        this.write(val);
    }

    /**
     * Writes a keystroke, followed by the changed time fields.
     *
     * @param keyCode keycode from MIDP
     */
    public final void writeKeyCode(int keyCode) {
        // Negative keys become 0x80 plus the code (-1 gives 0x7f), digits '0' to '9' give 0x64 to
        // 0x6d, '#' gives 0x6e, '*' gives 0x6f and anything else 0xe5.
        int codeVal = 0xe5;
        if (keyCode < 0) {
            codeVal = (0x80 + keyCode);
        } else if (keyCode >= 0x30 && keyCode <= 0x39) {
            codeVal = (keyCode + 0x34);
        } else if (keyCode == 0x23) {
            codeVal = 0x6e;
        } else if (keyCode == 0x2a) {
            codeVal = 0x6f;
        }
        emit(codeVal);
        updateTimestamp();
    }

    private void writeRaw(int val) {
        emit(val);
        updateTimestamp();
    }

    public final void writeEvent(int eventType) {
        int codeVal = 0xe6;
        // Command types 1 to 8 map to 0xf1 to 0xf8; any other type is logged as 0xe6.
        if (eventType >= 1 && eventType <= 8) {
            codeVal = 0xf0 + eventType;
        }
        emit(codeVal);
        updateTimestamp();
    }

    public final void writeTo(ObjectStreamer s) throws IOException {
        s.writeObject(this.toByteArray());
    }
}

/*
 * Checks DataUtil's byte codecs on one DataBuffer, written in full and then read from its start,
 * each read moving on past what it took: fixed-size integers, strings with a stop byte, the seven
 * letter codes and the hex form of requests.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How the game writes and reads its kept data and its requests. */
public class DataUtilTest {
    @Test
    public void intsAreWrittenAndReadInTheirSizes() {
        DataBuffer buffer = new DataBuffer();
        DataUtil.writeInt(0x12345678, 4, buffer);
        DataUtil.writeInt(0x1234, 2, buffer);
        DataUtil.writeInt(0xAB, 1, buffer);
        DataUtil.writeInt(-1, 2, buffer);
        // The four writes take 4 + 2 + 1 + 2 bytes. The 2-byte -1 keeps only its low 16 bits.
        assertEquals(9, buffer.length);
        assertEquals(0x12345678, DataUtil.readInt(4, buffer));
        assertEquals(0x1234, DataUtil.readInt(2, buffer));
        assertEquals(0xAB, DataUtil.readInt(1, buffer));
        assertEquals(0xFFFF, DataUtil.readInt(2, buffer)); // two bytes keep no sign
    }

    @Test
    public void stringsEndAtTheirStopByteAZeroOrALineEnd() {
        DataBuffer buffer = new DataBuffer();
        DataUtil.writeString("Ann", buffer);
        DataUtil.writeStringTerminated("a;b", buffer, 0);
        DataUtil.writeStringTerminated("line", buffer, 10);
        DataUtil.writeStringTerminated("next", buffer, 13);
        // Each string takes its characters plus one stop byte.
        assertEquals(4 + 4 + 5 + 5, buffer.length);
        assertEquals("Ann", DataUtil.readString(buffer, 59));
        // The stop byte here is 60, not 59, so the ';' inside the string does not end it. The zero
        // written after it does.
        assertEquals("a;b", DataUtil.readString(buffer, 59 + 1));
        // 9 matches no byte here, so the line ends 10 and 13 end these two strings.
        assertEquals("line", DataUtil.readString(buffer, 9));
        assertEquals("next", DataUtil.readString(buffer, 9));
        assertEquals("", DataUtil.readString(buffer, 9)); // nothing left
    }

    @Test
    public void codes14To1AAreReadAsGermanLetters() {
        DataBuffer buffer = new DataBuffer();
        for (int code = 0x14; code <= 0x1A; code++) {
            DataUtil.writeInt(code, 1, buffer);
        }
        assertEquals("\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u00df", DataUtil.readString(buffer, 9));
    }

    @Test
    public void requestsGoOutAsHexWithThePrintableCharactersTopBitFlipped() {
        // 'A' is 0x41, and 0x41 XOR 0x80 gives 0xC1. HighscoreServer's decode flips the same
        // ranges back.
        assertEquals("c1", DataUtil.toHex("A"));           // 0x41
        assertEquals("bdb1", DataUtil.toHex("=1"));
        assertEquals("64", DataUtil.toHex("\u00e4"));      // Latin-1 too
        assertEquals("0a", DataUtil.toHex("\n"));          // control characters stay
    }
}

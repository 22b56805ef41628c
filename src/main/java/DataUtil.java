/*
 * Static helpers that move integers and byte strings in and out of a DataBuffer, copy one line of
 * a resource file into one, and keep RMS record stores whose records are addressed by zero-based
 * index. Reads advance readPos, writes append at length, and rms record ids are index + 1. Most
 * helpers swallow exceptions, so failures show only as short results, 0 or -1.
 */
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public class DataUtil {

    public static int readInt(int inSize, DataBuffer inBuffer) {
        // read integer from data buffer...

        int code = 0;

        try {
            // Big-endian: sizes above 2 read four bytes, size 2 reads two and size 1 reads one;
            // e.g. size 2 with bytes 0x01 0x02 gives 258. If the data runs out, the bytes
            // assembled so far are returned.
            if (inSize > 2) {
                code = (inBuffer.data[inBuffer.readPos++] & 0xFF) << 24;
                code |= (inBuffer.data[inBuffer.readPos++] & 0xFF) << 16;
            }

            if (inSize > 1) {
                code |= (inBuffer.data[inBuffer.readPos++] & 0xFF) << 8;
            }

            code |= (inBuffer.data[inBuffer.readPos++] & 0xFF);
        } catch (Exception e) {
        }

        return code;
    }

    public static void writeInt(int inValue, int inSize, DataBuffer inBuffer) {
        // write integer to data buffer...

        try {
            // Mirrors readInt, writing the low bytes most significant first (four for any size
            // above 2); writing past the end of the array stops silently.
            if (inSize > 2) {
                inBuffer.data[inBuffer.length++] = (byte) ((inValue & 0xFF000000) >> 24);
                inBuffer.data[inBuffer.length++] = (byte) ((inValue & 0x00FF0000) >> 16);
            }

            if (inSize > 1) {
                inBuffer.data[inBuffer.length++] = (byte) ((inValue & 0x0000FF00) >> 8);
            }

            inBuffer.data[inBuffer.length++] = (byte) (inValue & 0x000000FF);
        } catch (Exception e) {
        }
    }

    public static String readString(DataBuffer inBuffer, int inStopByte) {
        // read string from data buffer...

        String result = "";

        try {
            // Bytes are read from readPos up to length; the terminator is consumed but not added,
            // so the next read starts after it.
            int i = inBuffer.readPos;
            int code;

            while (i < inBuffer.length) {
                code = inBuffer.data[inBuffer.readPos++];

                // Java bytes are signed, so 256 is added to compare against codes 0 to 255.
                if (code < 0) {
                    code += 256;
                }

                if ((code == inStopByte) || (code == 0) || (code == 10) || (code == 13)) {        // linefeed, return
                    // finished reading a line...

                    break;      // exit from function
                }

                // map control codes 0x14-0x1A to accented latin characters...

                if (code == 0x14) {
                    code = 0xC4;
                }

                if (code == 0x15) {
                    code = 0xD6;
                }

                if (code == 0x16) {
                    code = 0xDC;
                }

                if (code == 0x17) {
                    code = 0xE4;
                }

                if (code == 0x18) {
                    code = 0xF6;
                }

                if (code == 0x19) {
                    code = 0xFC;
                }

                if (code == 0x1A) {
                    code = 0xDF;
                }

                result += (char) code;
                i++;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Uses the fixed terminator 0x3B, so readString must be given that byte as inStopByte to find
     * the end.
     */
    public static void writeString(String inValue, DataBuffer inBuffer) {
        // write string to data buffer...

        writeStringTerminated(inValue, inBuffer, 0x3B);
    }

    public static void writeStringTerminated(String inValue, DataBuffer inBuffer, int inTerminate) {
        // write string to data buffer...

        try {
            // Each char is cut to its low 8 bits, so characters above 0xFF do not survive; the
            // terminator byte follows the text.
            char rawData[] = inValue.toCharArray();

            for (int i = 0; i < rawData.length; i++) {
                inBuffer.data[inBuffer.length++] = (byte) rawData[i];
            }

            inBuffer.data[inBuffer.length++] = (byte) inTerminate;
        } catch (Exception e) {
        }
    }

    public static String toHex(String inText) {
        // convert text string to hexadecimal nos...

        String result = "";
        int code;

        for (int i = 0; i < inText.length(); i++) {
            code = inText.charAt(i);      // unicode value

            // Only 0x20 to 0x7F and 0xA0 to 0xFE are flipped; e.g. 'A' (0x41) becomes 0xC1 and is
            // written "c1", while control codes keep their value padded to two digits. Values
            // above 0xFF give more than two digits.
            if (((code >= 0x20) && (code < 0x80)) || ((code >= 0xA0) && (code < 0xFF))) {
                // invert the top bit...

                code ^= 0x80;
            }

            if (code < 16) {
                result += "0";
            }

            result += Integer.toHexString(code);
        }

        return result;
    }

    public static int loadResourceLines(String inName, int inLine, DataBuffer inBuffer, int inMinSize, boolean inXor) {
        // read file resource...

        InputStream is = null;
        int code;
        int line = 0;
        int byteCount = 0;

        // The buffer is reset first, so after a failure it holds only the bytes gathered before
        // it.
        inBuffer.length = 0;
        inBuffer.readPos = 0;

        try {
            is = inBuffer.getClass().getResourceAsStream(inName);

            try {
                // Stops once the buffer is full, so longer lines are cut short.
                while (inBuffer.length < inBuffer.data.length) {
                    code = is.read();

                    // The XOR is applied before the end check; -1 XOR 0x75 stays negative, so the
                    // end of the stream is still detected.
                    if (inXor) {
                        code ^= 0x75;
                    }

                    byteCount++;

                    if (code < 0) {
                        break;      // end of stream
                    }

                    if ((code == 10) && (byteCount >= inMinSize)) {
                        // finished reading current line...
                        // move onto next line...

                        if (line == inLine) {
                            break;      // exit from loop
                        }

                        line++;
                        byteCount = 0;
                    } else if ((code == 13) && (byteCount >= inMinSize)) {
                        // ignore...
                    } else if (line == inLine) {
                        // write to buffer...

                        inBuffer.data[inBuffer.length++] = (byte) (code);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                        is = null;
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        }

        return inBuffer.length;     // return the size of the record
    }

    public static void ensureRecords(String inName, int inCount) {
        // create rms datastore with desired no. of empty records...

        try {
            // Opens or creates the store. Existing records are taken as ids 1 to numRecords and
            // each is overwritten with one zero byte, then records are added until inCount exist;
            // a store with more than inCount records keeps them all.
            RecordStore handle = RecordStore.openRecordStore(inName, true);

            int numRecords = handle.getNumRecords();
            byte data[] = {0};
            int i = 0;

            while (i < numRecords) {
                handle.setRecord(i + 1, data, 0, 1);
                i++;
            }

            while (i < inCount) {
                handle.addRecord(data, 0, 1);
                i++;
            }

            handle.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static int readRecord(String inName, int inIndex, DataBuffer inBuffer) {
        // read record from named rms storage area...

        try {
            // Record id is inIndex + 1. Any failure, such as a missing store (it is not created
            // here) or a record larger than data, sets length to -1.
            inBuffer.readPos = 0;
            RecordStore handle = RecordStore.openRecordStore(inName, false);
            inBuffer.length = handle.getRecord(inIndex + 1, inBuffer.data, 0);
            handle.closeRecordStore();
        } catch (Exception e) {
            inBuffer.length = -1;
        }

        return inBuffer.length;
    }

    public static int writeRecord(String inName, int inIndex, DataBuffer inBuffer) {
        // attempt to write to named record store...

        int result = 0;

        try {
            RecordStore handle = RecordStore.openRecordStore(inName, false);

            // A null buffer blanks the record with one zero byte, as ensureRecords does. The store
            // is opened without creating it, so it must already exist; success returns 0 and any
            // failure -1.
            if (inBuffer == null) {
                byte data[] = {0};
                handle.setRecord(inIndex + 1, data, 0, 1);
            } else {
                handle.setRecord(inIndex + 1, inBuffer.data, 0, inBuffer.length);
            }

            handle.closeRecordStore();
        } catch (Exception e) {
            result = -1;
        }

        return result;
    }
};

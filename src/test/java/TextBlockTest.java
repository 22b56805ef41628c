/*
 * Builds a TextBlock one pixel wider than a sample string, under a 200-wide parent, then sets
 * text. It reads the private lineStart offsets through reflection, counts lines from the height at
 * 10 pixels each, and checks that every line is narrower than the block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** TextBlock's wrap into lines, with the game's font (its glyph sizes; no host, so no image). */
public class TextBlockTest {
    private TextBlock block(String fitting) {
        SceneNode parent = new SceneNode(null);
        parent.width = 200;
        TextBlock block = new TextBlock(parent);
        block.setFont("/res/font", 0);
        block.setWidth(block.measureText(fitting) + 1);
        return block;
    }

    private static int[] lineStarts(TextBlock block, String text) {
        block.setText(text);
        int lines = block.height / 10; // the font's line spacing
        int[] starts = new int[lines];
        System.arraycopy((int[]) Phone.field(block, "lineStart"), 0, starts, 0, lines);
        int[] widths = (int[]) Phone.field(block, "lineWidths");
        for (int i = 0; i < lines; i++) {
            assertTrue("line " + i + " fits", widths[i] < block.width);
        }
        return starts;
    }

    @Test
    public void textWrapsAtSpacesWithinItsWidth() {
        TextBlock block = block("abcd efgh");
        // The space at 9 ends the first line, and the next line starts after it, at 10.
        assertEquals("[0, 10]", java.util.Arrays.toString(lineStarts(block, "abcd efgh ijkl")));
        assertEquals("[0]", java.util.Arrays.toString(lineStarts(block, "abcd efgh")));
    }

    @Test
    public void aWordLongerThanTheWidthBreaksWhereItIsFull() {
        // Four 'a's fill a line, so ten of them break at 4 and 8.
        assertEquals("[0, 4, 8]", java.util.Arrays.toString(lineStarts(block("aaaa"), "aaaaaaaaaa")));
        TextBlock narrow = block("i");
        narrow.setText("mm"); // each glyph wider than the block: one a line
        assertEquals(2 * 10, narrow.height);
    }

    @Test
    public void aBackslashOrNewlineStartsANewLine() {
        // The two backslashes at 2 and 3 each break after themselves, leaving an empty line at 3.
        // The newline at 6 starts the line at 7.
        assertEquals("[0, 3, 4, 7]", java.util.Arrays.toString(lineStarts(block("abcd efgh"), "ab\\\\cd\ne")));
        assertEquals("[0, 1]", java.util.Arrays.toString(lineStarts(block("abcd efgh"), "\n")));
    }
}

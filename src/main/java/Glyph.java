/**
 * Advance excludes the font's letterSpacing, which callers add between glyphs.
 */
public class Glyph {
	public int advance; // Horizontal advance in pixels after this glyph
	public char character; // Unicode character this glyph represents
}

public class BitmapFont extends ImageEntry {
	public Glyph[] glyphs; // Glyph descriptors
	public int glyphCount; // Total number of glyphs in the font set
	public int baseline;
	public int lineSpacing; // Vertical spacing to the next line
	public int letterSpacing; // Horizontal spacing added between glyphs
	public int columns; // Glyph columns in the font's image
	public int atlasHeight;
	public int rows; // Glyph rows in the font's image
	public int color; // Colour of the glyphs (first palette entry)
	public int fileSize; // Byte size of the font's PNG

	/**
	 * Return the glyph index for a given character, or default (0) if not found.
	 */
	public int glyphIndex(final char ch) {
		// Linear scan of the first glyphCount entries; with duplicate characters the first match
		// wins. Characters not in the font map to glyph 0 and draw as it.
		for (int i = 0; i < glyphCount; i++) {
			if (glyphs[i].character == ch) {
				return i;
			}
		}
		return 0;
	}
}

/**
 * TextBlock - Multi-line text rendering with glyph-by-glyph
 * positioning from a BitmapFont.
 */
public class TextBlock extends SceneNode {
	private BitmapFont font; // Font sprite set used for glyph rendering
	private int[] charIndices; // Glyph indices for each character in the text
	private int lineCount; // Number of lines after word-wrapping
	private int[] lineStart; // Character offset where each wrapped line begins
	private int[] lineWidths; // Pixel width of each wrapped line
	private String text; // Display text
	private String fontPath; // Font path for reconstruction on color change
	private int color; // Font color tint
	private AnimSprite renderer; // Shared AnimSprite for rendering individual glyphs

	public TextBlock(SceneNode parent) {
		super(parent);
		// Height stays 0 until wrapText sets it to lineCount times the font's line spacing.
		height = 0;
		// One sprite is moved and laid out once per glyph instead of one node per character.
		renderer = new AnimSprite(this);
	}

	public void layout() {
		try {
			if (charIndices == null || font == null || text == null || lineCount == 0) {
				return;
			}
			int lineIndex = 0;
			int offsetY = 0;
			int offsetX = 0;
			for (int i = 0; i < charIndices.length; i++) {
				// At the start of each wrapped line the x offset restarts, shifted by the free
				// width for flag 8 (right) or half of it for flag 1 (centre).
				if (lineStart[lineIndex] == i) {
					offsetX = 0;
					if ((alignFlags & 8) != 0) {
						offsetX += width - lineWidths[lineIndex];
					}
					if ((alignFlags & 1) != 0) {
						offsetX += (width - lineWidths[lineIndex]) / 2;
					}
					offsetY = font.lineSpacing * lineIndex;
					lineIndex++;
				}
				renderer.setFrame(charIndices[i]);
				renderer.setAnchor(offsetX, offsetY);
				// layoutNode places the sprite relative to this block, using this block's absolute
				// position and clip.
				layoutNode(renderer);
				offsetX += font.glyphs[charIndices[i]].advance + font.letterSpacing;
			}
		} catch (Exception e) {
			return;
		}
	}

	public void clearChildren() {
		if (font != null) {
			// The font's image is handed back to ImageCache before the reference is dropped.
			ImageCache.releaseImage(font.image);
			font = null;
		}
		renderer.clearChildren();
	}

	/**
	 * Set the font sprite for this text block.
	 */
	public void setFont(String path, int color) {
		// The current font is released before the new one is loaded.
		clearChildren();
		fontPath = path;
		this.color = color;
		font = ImageCache.loadFont(fontPath, this.color);
		updateRenderer();
	}

	public void setText(String s) {
		if (s == null) {
			return;
		}
		// Unchanged text skips rewrapping and leaves the dirty flags alone.
		if (s.equals(text)) {
			return;
		}
		text = s;
		wrapText();
		dirtyFlags |= dirtyBit;
	}

	public int measureText(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			int idx = font.glyphIndex(s.charAt(i));
			w += font.glyphs[idx].advance;
		}
		// Gaps are counted between glyphs only: advances 4, 2 and 3 with spacing 1 give 9 + 2 =
		// 11. Characters not in the font are measured with glyph 0.
		w += font.letterSpacing * (s.length() - 1);
		return w;
	}

	/**
	 * Load the font frames into the shared AnimSprite renderer
	 */
	private void updateRenderer() {
		if (font == null || font.image == null) {
			return;
		}
		renderer.loadFrames(font.name, font.columns, font.rows, 0);
	}

	public void setColor(int c) {
		clearChildren();
		color = c;
		// Relies on fontPath from an earlier setFont call.
		font = ImageCache.loadFont(fontPath, color);
		updateRenderer();
		dirtyFlags |= dirtyBit;
	}

	public void setWidth(int newWidth) {
		if (width != newWidth) {
			super.setWidth(newWidth);
			// Line breaks depend on the width, so the text is rewrapped.
			wrapText();
		}
	}

	private void wrapText() {
		// Returning here leaves the previous line data and height in place.
		if (text == null || width == 0) {
			return;
		}
		lineCount = 0;
		int textLength = text.length();
		if (textLength == 0) {
			return;
		}
		charIndices = new int[textLength];
		for (int i = 0; i < textLength; i++) {
			charIndices[i] = font.glyphIndex(text.charAt(i));
		}
		// At most one line per character, plus the final line and the end marker stored after it.
		lineStart = new int[textLength + 2];
		lineWidths = new int[textLength + 1];
		int lineWidth = 0;
		for (int character = 0; character < textLength; character++) {
			// A space records a candidate break: the next line would start after it, and this
			// line's width excludes the space.
			if (font.glyphs[charIndices[character]].character == ' ' ||
					font.glyphs[charIndices[character]].character == '\u00a0') {
				lineStart[lineCount + 1] = character + 1;
				lineWidths[lineCount] = lineWidth;
			}
			// A newline or backslash always ends the line; neither is measured.
			if (text.charAt(character) != '\n' && text.charAt(character) != '\\') {
				if (lineWidth > 0) {
					lineWidth += font.letterSpacing;
				}
				lineWidth += font.glyphs[charIndices[character]].advance;
				// Example with width 20, advances 5 and spacing 1 in "ab cd": the space records a
				// width of 11, and 'c' reaches 21, so the scan jumps back to just after the space
				// and restarts 'c' on a new line.
				if (lineWidth >= width && character > lineStart[lineCount]) {
					if (lineWidths[lineCount] > 0) {
						character = lineStart[lineCount + 1] - 1;
					} else {
						// With no recorded space the line breaks before the current glyph, and its
						// width drops that glyph and its gap.
						lineWidths[lineCount] = lineWidth - font.glyphs[charIndices[character]].advance - font.letterSpacing;
						lineStart[lineCount + 1] = character;
						character--;
					}
					lineWidth = 0;
					lineCount++;
				}
			} else {
				lineStart[lineCount + 1] = character + 1;
				lineWidths[lineCount] = lineWidth;
				lineCount++;
				lineWidth = 0;
			}
		}
		// Closes the last line with whatever width is left, so text without a break still counts
		// as one line.
		lineStart[lineCount + 1] = textLength;
		lineWidths[lineCount] = lineWidth;
		lineCount++;
		dirtyFlags |= dirtyBit;
		height = lineCount * font.lineSpacing;
	}
}

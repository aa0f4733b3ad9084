/**
 * Draws text from a glyph image, using a table built in the constructor that maps character codes
 * below 255 to glyph indices. Per-glyph widths and their running x-offsets let the drawer either
 * draw one frame per glyph or cut a glyph-wide slice from a single strip. The same widths, less
 * the letter spacing, move the pen while drawing, and they also measure text for alignment and
 * word wrapping. Unmapped characters draw nothing and add no width.
 */
public final class BitmapFont {
    private short[] xOffsets;

    private short imageId;

    private boolean useFrames;

    private byte[] charWidths;

    private byte height;
    
    private int charSpacing;

    /**
     * Covers codes 0 to 254; -1 marks a code with no glyph, and chars at 255 or above are skipped
     * everywhere.
     */
    private int[] codeToIndex = new int[255];
    
    public BitmapFont(short imageId, byte[] charWidths, byte height, char[] charset){
        this.imageId = imageId;
        this.charWidths = charWidths;
        this.height = height;        
        // xOffsets[i] is the sum of all earlier widths, so widths 7,7,6 give offsets 0,7,14 into
        // the strip.
        xOffsets = new short[charWidths.length];
        for(int i = 1; i < charWidths.length; i++){
            xOffsets[i] += xOffsets[i-1] + charWidths[i-1];
        }
	// If a character appears twice in charset, the first position wins because of the break.
	for(int i = 0; i < this.codeToIndex.length; i++){
	    this.codeToIndex[i] = -1;
            for(int j = 0; j < charset.length; j++)
                if(i == charset[j]){
		    this.codeToIndex[i] = j;
		    break;
                }
        }
    }

    public final void drawString (Canvas canvas, int x, int y, String text){
	drawCharsRange(canvas, x, y, text.toCharArray(), 0, text.length());
    }
    
    public final void drawChars(Canvas canvas, int x, int y, char[] text){
        drawCharsRange(canvas, x, y, text, 0, text.length);
    }

    public final void drawCharsRange (Canvas canvas, int x, int y, char[] text, int off, int len){
	canvas.resetClip();
	for (int i = off; i < off + len; i++){
            // Unmapped or out-of-table characters are skipped without moving x.
            if(text[i] < codeToIndex.length)
                if(codeToIndex[text[i]] != -1){
                    // In frame mode each glyph is its own frame numbered from imageId; otherwise
                    // the strip is shifted left by the glyph's offset so only its column lands at
                    // x.
                    if(useFrames)
                        canvas.drawFrame(imageId + codeToIndex[text[i]], x, y);
                    else                        
                        canvas.drawGlyph(imageId, x, y, charWidths[codeToIndex[text[i]]], height, -xOffsets[codeToIndex[text[i]]], 0);
                    // Width 7 with spacing 1 moves the pen 6 pixels; a positive spacing packs
                    // glyphs tighter.
                    x += charWidths[codeToIndex[text[i]]] - charSpacing;
                }
	}
	canvas.resetClip();
    }
    
    public final void drawStringAligned(Canvas canvas, int x, int y, String text, byte align){
	drawCharsAligned(canvas, x, y, text.toCharArray(), 0, text.length(), align);
    }
	
    /**
     * 0 keeps x as the left edge, 1 centres on x, 2 makes x the right edge; any other value acts
     * like 0. Width 40 with align 1 at x=88 starts at 68.
     */
    public final void drawCharsAligned (Canvas canvas, int x, int y, char[] text, int off, int len, byte align){
	switch (align){
	    case 0:
		break;
		
            case 1:
		x -= getTextWidth(text, off, len) / 2;
		break;
		
            case 2:
		x -= getTextWidth(text, off, len);
		break;
	}
	drawCharsRange(canvas, x, y, text, off, len);
    }
    
    public final int getCharWidth(char character){
        if(character < codeToIndex.length)
            if(codeToIndex[character] != -1)
                return charWidths[codeToIndex[character]];
        
        return 0;
    }
    
    /**
     * Sums glyph widths and takes off one spacing per gap, so widths 7,6,6 with spacing 1 give
     * 19-2=17.
     */
    public final int getTextWidth(char text[], int off, int len){
        int r = 0;
        int w = 0;
        for (int i = off; i < len + off; i++){
            if((w = getCharWidth(text[i])) != -1)
                r += w;
        }            
        
        if(len > 0)
            r -= (len - 1) * charSpacing;
        
        return r;
    }
    
    public final int getHeight(){
        return height;
    }
    
    /**
     * Breaks the text into lines no wider than W and returns them as new strings; newlines in str
     * are overwritten with spaces in place. Each line keeps its trailing space.
     */
    public final String[] wrapText(char[] str, int W){
        int[] end_positions = new int[str.length];
        int words_count = 0;
        int i = 0;        
        
        while (i < str.length){
	    int t = 0;
	    int e = 0;
	    int j = i;
	    while (j < str.length){
                
                if(str[j] == '\n'){
		    str[j] = ' ';
                    end_positions[words_count++] = j + 1;
                    i = j + 1;
                    break;
                }
                
                // t is the running line width; with W=20 and 7-pixel glyphs at spacing 0, two fit
                // (14) and the third (21) overflows.
                if ((t += getCharWidth(str[j]) - charSpacing) <= W){
		    if (str[j] == ' ')
			e = j;
		    j++;
		    continue;
                }
                
                // line is full: break after the last space that fit, else at this char
		if (e > i){
		    end_positions[words_count++] = e + 1;
		    i = e + 1;
		} 
		else{
		    end_positions[words_count++] = j;
		    i = j;
		}
		break;
            }
	    
	    // Scanning reached the end without overflowing, so the remaining text becomes the last
	    // line below.
	    if (j == str.length)
		break;
        }
        
        // Adds the tail as the final line unless the last break fell exactly at the end; empty
        // input yields no lines.
        if(i != str.length)
	    end_positions[words_count++] = str.length;
        
        String[] rstrs = new String[words_count];
        i = 0;
        for (int j = 0; j < rstrs.length; j++){
            int e2 = end_positions[j];
            rstrs[j] = new String(str, i, e2 - i);
            i = e2;
        }
        
	return rstrs;
    }
    
    public final void setLetterSpacing(int spacing){
        charSpacing = spacing;	
    }
}

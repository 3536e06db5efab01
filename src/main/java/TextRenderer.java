/*
 * Draws and measures text in a small system font, treating '|' as a line break throughout.
 * wrapText turns spaces into '|' so that lines fit a width, measureWidth sizes one line and
 * measureHeight a block, and drawText uses both to place text by its anchor while skipping
 * characters and lines outside the clip. Lines sit lineHeight + 1 pixels apart, and digits get one
 * extra pixel of vertical offset and of advance.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// L' Class to write texts
public class TextRenderer {

    // L' Represents font
    public Font font;

    // L' Represents line height
    public int lineHeight;

    // L' Represents space width
    public int spaceWidth;

    // L' Represents letter spacing
    public int letterSpacing;

    // L' Represents initial line height
    public int initialLineHeight;

    // L' Represents width of a digit
    public int charWidth;

    // L' Constructor
    public TextRenderer(int size, int letterSpacing) {
        try {
        	font = Font.getFont(Font.FACE_SYSTEM , Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // The line height is fixed at 18 rather than taken from the font; initialLineHeight
            // keeps this value for the BASELINE adjustment in drawText.
            lineHeight = 18;
            initialLineHeight = lineHeight;
            charWidth = font.charWidth('0');
        } catch(Exception e) {
        }
        this.letterSpacing = letterSpacing;
        // letterSpacing -1 gives a space width of 1, and 2 gives 5.
        spaceWidth = Math.max(0, this.letterSpacing * 2) + 1;
    }
    
    // L' Draw text
    public void drawText(Graphics g, String text, int x, int y, int anchor) {
        int tx = x, ty = y;
        int from = 0, length = text.length(), advance = 0;
        char[] textChars = text.toCharArray();
        int fontAdd, clipX, clipY, clipW, clipH, clipRight, clipBottom;
        g.setFont(font);
        g.setColor(0xffffff);
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();
        clipRight = clipX + clipW;
        clipBottom = clipY + clipH;
        // Vertical anchors shift the top by the whole block height from measureHeight, or by half
        // of it for VCENTER.
        if((anchor & Graphics.VCENTER) != 0)
            ty -= measureHeight(textChars) >> 1;
        else if((anchor & Graphics.BOTTOM) != 0)
            ty -= measureHeight(textChars);
        else if((anchor & Graphics.BASELINE) != 0)
            ty = ty - measureHeight(textChars) + (lineHeight - initialLineHeight);
        // L' Skip lines above the clip area
        while((ty + lineHeight) < clipY) {
            // Advances from past the next '|' (and one more that follows directly), adding
            // lineHeight + 1 per break, and repeats while the current line still ends above clipY.
            while(true) {
                if(++from < length && textChars[from] != '|')
                    continue;
                from++;
                ty += lineHeight + 1;
                if(from < length && textChars[from] == '|') {
                    from++;
                    ty += lineHeight + 1;
                }
                if(from >= length || textChars[from] != '|')
                    break;
            }
        }
        // The first line drawn is aligned from its own width only, since '|' ends the
        // measurement. Later lines are realigned when each '|' is reached.
        if((anchor & Graphics.HCENTER) != 0)
            tx -= measureWidth(textChars, from) >> 1;
        else if((anchor & Graphics.RIGHT) != 0)
            tx -= measureWidth(textChars, from);
        for(int i = from; i < length; i++) {
            if(textChars[i] == '|') {
                tx = x;
                ty += (lineHeight + 1);
                if(ty > clipBottom)
                    break;
                if((anchor & Graphics.HCENTER) != 0)
                    tx -= (measureWidth(textChars, i + 1) >> 1);
                else if((anchor & Graphics.RIGHT) != 0)
                    tx -= measureWidth(textChars, i + 1);
                continue;
            }
            // Digits are drawn one pixel lower and advance one pixel further.
            fontAdd = (textChars[i] >= '0' && textChars[i] <= '9') ? 1 : 0;
            if(textChars[i] != ' ') {
                // Once a character starts at or past the clip's right edge, the rest of its line
                // is skipped up to the next '|'.
                if(tx < clipRight) {
                    advance = font.charWidth(textChars[i]);
                    if(tx > -advance && (tx + advance) > clipX) {
                        // The saved clip is restored before every character and again at the end.
                        g.setClip(clipX, clipY, clipW, clipH);
                        g.drawChar(textChars[i], tx, ty + fontAdd, Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    for(; i + 1 < length;) {
                        if(textChars[i + 1] == '|')
                            break;
                        i++;
                    }
                }
            } else {
                advance = spaceWidth;
            }
            tx += advance + letterSpacing + fontAdd;
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Replaces a space with '|' when the following word would overflow width, and returns the
     * changed character array; a single word wider than width is never broken.
     */
    public char[] wrapText(String text, int width) {
        int fontAdd, tmpWidth = 0, length = text.length();
        char[] textChars = text.toCharArray();
        for(int i = 0; i < length; i++) {
            if(textChars[i] == ' ') {
                fontAdd = 0;
                if((i + 1) < length) {
                    for(int j = i + 1; j < length; j++) {
                        if(textChars[j] == ' ' || textChars[j] == '|' || tmpWidth + fontAdd > width)
                            break;
                        fontAdd += (font.charWidth(textChars[j]) + letterSpacing);
                    }
                }
                // With width 50, tmpWidth 40, a next word of 12, spaceWidth 3 and letterSpacing
                // -1, 40 + 12 + 3 - 1 = 54 exceeds 50, so this space becomes a break.
                if(tmpWidth + fontAdd + spaceWidth + letterSpacing > width)
                    textChars[i] = '|';
                else
                    tmpWidth += (spaceWidth + letterSpacing);
            }
            if(textChars[i] != '|' && textChars[i] != ' ')
                tmpWidth += (font.charWidth(textChars[i]) + letterSpacing);
            else if(textChars[i] == '|')
                tmpWidth = 0;
        }
        return textChars;
    }

    /**
     * Sums glyph widths (spaceWidth for spaces) plus letterSpacing per character from from,
     * stopping at the first '|'.
     */
    public int measureWidth(char[] textChars, int from) {
        int width = 0;
        for(int i = from; i < textChars.length; i++) {
            if(textChars[i] == ' ') {
                width += spaceWidth;
            } else if(textChars[i] == '|') {
                break;
            } else {
                width += font.charWidth(textChars[i]);
            }
            width += letterSpacing;
        }
        return width;
    }
    
    public int measureText(String text) {
        return measureWidth(text.toCharArray(), 0);
    }

    /**
     * One lineHeight plus lineHeight + 1 per '|'; with height 18, two breaks give 18 + 2 * 19 =
     * 56.
     */
    public int measureHeight(char[] textChars) {
        int height = lineHeight;
        for(int i = 0; i < textChars.length; i++) {
            if(textChars[i] == '|')
                height += (1 + lineHeight);
        }
        return height;
    }
}

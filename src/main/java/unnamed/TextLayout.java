package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout
{

    //宽度得到最大字符个数
    public static final int wrapIndex(String s, Font font, int maxWidth)
    {
        int width = 0;
        for(int k = 0; k < s.length(); k++)
        {
            char c;
            if((c = s.charAt(k)) == '\n')
                return k + 1;
            if((width += font.charWidth(c)) > maxWidth)
                return k;
        }

        return 0;
    }

    public static final int textWidth(String s, Font font)
    {
        int width = 0;
        for(int j = 0; j < s.length(); j++)
            width += font.charWidth(s.charAt(j));

        return width;
    }

    public static final int[] drawWrapped(Graphics graphics, String text, Font font, int maxWidth, int bottom, int firstLine, int x, int y, int lineGap)
    {
        int line = 0;
        int overflow = 0;
        do
        {
            int end;
            // A first character wider than maxWidth also yields 0 here, ending the loop early.
            if((end = wrapIndex(text, font, maxWidth)) == 0)
                break;
            String lineText = text.charAt(end - 1) != '\n' ? text.substring(0, end) : text.substring(0, end - 1);
            // Lines before index firstLine are skipped and lines at or past bottom are not drawn;
            // overflow counts lines that did not fit.
            if(line >= firstLine && y < bottom)
            {
                graphics.drawString(lineText, x, y, 0);
                y += font.getHeight() + lineGap;
            }
            if(y >= bottom)
                overflow++;
            line++;
            text = text.substring(end, text.length());
        } while(true);
        // The unwrapped remainder is drawn under the same rule as the lines before it.
        if(line >= firstLine && y < bottom)
            graphics.drawString(text, x, y, 0);
        // Returns the final y and the count of lines that did not fit.
        return (new int[] { y, overflow });
    }

    public TextLayout()
    {
    }
}

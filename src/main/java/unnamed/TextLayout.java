package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout
{

    //宽度得到最大字符个数
    public static final int wrapIndex(String s, Font font, int i)
    {
        int j = 0;
        for(int k = 0; k < s.length(); k++)
        {
            char c;
            if((c = s.charAt(k)) == '\n')
                return k + 1;
            if((j += font.charWidth(c)) > i)
                return k;
        }

        return 0;
    }

    public static final int textWidth(String s, Font font)
    {
        int i = 0;
        for(int j = 0; j < s.length(); j++)
            i += font.charWidth(s.charAt(j));

        return i;
    }

    public static final int[] drawWrapped(Graphics graphics, String s, Font font, int i, int j, int k, int l, int i1, int j1)
    {
        int k1 = 0;
        int l1 = 0;
        do
        {
            int i2;
            // A first character wider than i also yields 0 here, ending the loop early.
            if((i2 = wrapIndex(s, font, i)) == 0)
                break;
            String s1 = s.charAt(i2 - 1) != '\n' ? s.substring(0, i2) : s.substring(0, i2 - 1);
            // Lines before index k are skipped and lines at or past bottom j are not drawn; l1
            // counts lines that did not fit.
            if(k1 >= k && i1 < j)
            {
                graphics.drawString(s1, l, i1, 0);
                i1 += font.getHeight() + j1;
            }
            if(i1 >= j)
                l1++;
            k1++;
            s = s.substring(i2, s.length());
        } while(true);
        // The unwrapped remainder is drawn under the same rule as the lines before it.
        if(k1 >= k && i1 < j)
            graphics.drawString(s, l, i1, 0);
        // Returns the final y and the count of lines that did not fit.
        return (new int[] { i1, l1 });
    }

    public TextLayout()
    {
    }
}

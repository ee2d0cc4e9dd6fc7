package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A text box for the credits and help panels and the in-game tooltips. The text uses '|' as line
 * breaks and is wrapped to the box width less the margins. DOWN and UP scroll one line, FIRE turns
 * a page and, once the last line is shown, closes the box. The tooltip form is drawn on a white
 * box, with the frame of its icon sheet that attitude picks above the box's left corner.
 */
public final class ScrollText
{
    private final int x, y, width, height, marginX, marginY, color, attitude;
    private final Font font;
    private final Image icon;
    private final Vector lines = new Vector();
    private final int visibleLines;
    private int topLine = 0;
    private boolean done = false;

    public ScrollText(String text, int x, int y, int width, int height, int marginX, int marginY, Font font, int color)
    {
        this(text, x, y, width, height, marginX, marginY, font, color, null, 0);
    }

    public ScrollText(String text, int x, int y, int width, int height, int marginX, int marginY, Font font, int color, String iconPath, int attitude)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.marginX = marginX;
        this.marginY = marginY;
        this.font = font;
        this.color = color;
        this.attitude = attitude;
        icon = (iconPath == null) ? null : ImageCache.getImage(iconPath, false);
        visibleLines = Math.max(1, (height - 2 * marginY) / font.getHeight());

        int start = 0;

        while (start <= text.length())
        {
            int end = text.indexOf('|', start);

            if (end == -1)
                end = text.length();

            wrap(text.substring(start, end), width - 2 * marginX);
            start = end + 1;
        }
    }

    // Breaks one paragraph at the last space that fits, or inside a word longer than the width.
    private void wrap(String paragraph, int maxWidth)
    {
        while (font.stringWidth(paragraph) > maxWidth)
        {
            int cut = paragraph.lastIndexOf(' ');

            while ((cut > 0) && (font.stringWidth(paragraph.substring(0, cut)) > maxWidth))
                cut = paragraph.lastIndexOf(' ', cut - 1);

            if (cut <= 0)
            {
                cut = 1;

                while (font.stringWidth(paragraph.substring(0, cut + 1)) <= maxWidth)
                    cut++;
            }

            lines.addElement(paragraph.substring(0, cut));
            paragraph = paragraph.substring(paragraph.charAt(cut) == ' ' ? cut + 1 : cut);
        }

        lines.addElement(paragraph);
    }

    public void handleKey(int keys)
    {
        int lastTop = Math.max(0, lines.size() - visibleLines);

        if ((keys & DominoCanvas.MASK_DOWN) != 0)
            topLine = Math.min(topLine + 1, lastTop);

        if ((keys & DominoCanvas.MASK_UP) != 0)
            topLine = Math.max(topLine - 1, 0);

        if ((keys & DominoCanvas.MASK_FIRE) != 0)
        {
            if (topLine >= lastTop)
                done = true;
            else
                topLine = Math.min(topLine + visibleLines, lastTop);
        }
    }

    // Returns true once the player has closed the box.
    public boolean paint(Graphics g)
    {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();

        if (icon != null)
        {
            g.setColor(0xFFFFFF);
            g.fillRoundRect(x, y, width, height, 10, 10);
            g.setColor(color);
            g.drawRoundRect(x, y, width, height, 10, 10);

            int iconWidth = icon.getWidth() / 2;
            g.clipRect(x, y - icon.getHeight(), iconWidth, icon.getHeight());
            g.drawImage(icon, x - attitude * iconWidth, y - icon.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        g.setColor(color);
        g.setFont(font);
        g.clipRect(x + marginX, y + marginY, width - 2 * marginX, height - 2 * marginY);

        for (int i = 0; (i < visibleLines) && (topLine + i < lines.size()); i++)
            g.drawString((String) lines.elementAt(topLine + i), x + marginX, y + marginY + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);

        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return done;
    }
}

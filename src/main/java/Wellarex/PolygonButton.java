package Wellarex;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JButton;

// A button shaped by the given points: only the polygon is painted and takes the mouse
public class PolygonButton extends JButton
{
    private static final long serialVersionUID = 1L;
    private Polygon polygon;

    public PolygonButton(int[] x, int[] y)
    {
        // Only x.length points are used, so y needs at least as many entries as x, and any extra y
        // entries are ignored.
        polygon = new Polygon(x, y, x.length);
        // With the content area and border off, nothing is drawn in the rectangular bounds outside
        // the polygon.
        setContentAreaFilled(false);
        setBorderPainted(false);
    }

    protected void paintComponent(Graphics g)
    {
        g.setColor(getBackground());
        g.fillPolygon(polygon);

        // The text sits at the top, the part of a tab that the lower row leaves free
        FontMetrics fm = g.getFontMetrics(getFont());
        g.setColor(getForeground());
        g.setFont(getFont());
        g.drawString(getText(), (getWidth() - fm.stringWidth(getText())) / 2, fm.getAscent() + 3);
    }

    /**
     * Swing asks contains for mouse hit tests, so a point inside the bounds but outside the
     * polygon does not hit this button.
     */
    public boolean contains(int x, int y)
    {
        return polygon.contains(x, y);
    }
}

/*
 * Draws a black check mark from four lines, filling a box ten pixels wide and thirteen tall whose
 * top-left corner is (x, y).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckIcon
{
	public static void drawCheck (Graphics g, int x, int y)
	{
		g.setColor (0x0);
		g.drawLine (x, y + 7, x + 1, y + 9);
		g.drawLine (x, y + 7, x + 2, y + 12);
		g.drawLine (x + 2, y + 9, x + 9, y);
		g.drawLine (x + 2, y + 12, x + 9, y);
	}
}

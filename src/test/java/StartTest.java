/*
 * Follows start-up from the first timed screen, id 6, through the second, id 10, to the main menu.
 * The first screen must go by itself, and a key release must end the second within a second. The
 * menu must be titled Bowling and list its seven items in order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
	@Test
	public void timedScreensLeadToTheMainMenu() throws Exception {
		Bowling game = Phone.start();
		assertEquals(6, game.screenId);
		// the first screen times out, a key release cuts the second short
		Displayable first = Phone.current();
		Phone.waitFor(() -> Phone.current() != first);
		assertEquals(10, game.screenId);
		// Taken just before the key release, so the check at the next steps measures only how fast
		// the key ends screen 10.
		long cut = System.currentTimeMillis();
		((BowlingCanvas) Phone.current()).keyReleased(Canvas.KEY_NUM5);
		Phone.waitFor(() -> Phone.current() instanceof List);
		assertTrue(System.currentTimeMillis() - cut < 1000);
		List menu = (List) Phone.current();
		assertEquals("Bowling", menu.getTitle());
		String[] items = new String[menu.size()];
		for (int i = 0; i < items.length; i++) items[i] = menu.getString(i);
		assertArrayEquals(new String[] { "New game", "Settings", "Curve", "High score", "Instructions", "About", "Exit" }, items);
	}
}

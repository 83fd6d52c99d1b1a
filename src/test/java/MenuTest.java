/*
 * Works main menu items through Phone. Settings changes must be stored for the next start, High
 * score must keep only the best game, and Instructions and About must show their texts. The alert
 * helper opens an item, dismisses the shown Alert with OK, waits for a List again and hands back
 * the Alert for its text.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class MenuTest {
	private static Alert alert(String item) throws Exception {
		Alert alert = (Alert) Phone.open(item);
		Phone.command("OK");
		Phone.waitFor(() -> Phone.current() instanceof List);
		return alert;
	}

	@Test
	public void settingsAreSavedForTheNextStart() throws Exception {
		Bowling game = Phone.start();
		List settings = (List) Phone.open("Settings");
		assertEquals("Backlight", settings.getString(0));
		assertTrue(settings.isSelected(0) && settings.isSelected(1));
		settings.setSelectedIndex(1, false);
		Phone.command("Back");
		Phone.waitFor(() -> game.screenId == 0);
		// Settings start with entries 0 and 1 checked; clearing entry 1 leaves true, false, false,
		// which a new Bowling must read back from its record stores.
		assertArrayEquals(new boolean[] { true, false, false }, Phone.restart().settings);
	}

	@Test
	public void highScoreKeepsTheBestGame() throws Exception {
		Phone.start();
		assertEquals("High score: 0", alert("High score").getString());
		// 5 and 3 make an open frame, and 8 followed by playGame's gutter ball makes another, so
		// no bonus applies and the total is the plain sum 16.
		assertEquals(16, Phone.playGame(5, 3, 8));
		assertEquals("High score: 16", alert("High score").getString());
		// A 9 game is lower than 16, so the kept high score must not change.
		assertEquals(9, Phone.playGame(9));
		assertEquals("High score: 16", alert("High score").getString());
	}

	@Test
	public void instructionsAndAboutShowTheirTexts() throws Exception {
		Phone.start();
		Alert instructions = alert("Instructions");
		assertEquals("Instructions", instructions.getTitle());
		assertTrue(instructions.getString().startsWith("Press any key to stop the aim"));
		Alert about = alert("About");
		assertEquals("About", about.getTitle());
		assertEquals("Bowling\n2.0", about.getString());
	}
}

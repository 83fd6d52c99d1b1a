import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {
	@Test
	public void scoresStrikesSparesAndTheTenthFrameBonus() throws Exception {
		Bowling game = Phone.start();
		Phone.newGame();
		int[] rolls = { 10, 10, 7, 2, 5, 5, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 10 };
		for (int down : rolls) Phone.roll(down);
		assertEquals(7, game.screenId);
		Phone.roll(4);
		assertEquals(9, game.screenId);
		int[] card = Phone.get(game, "frameScores");
		int[] totals = { 27, 46, 55, 68, 71, 71, 71, 71, 71, 95 };
		for (int i = 0; i < 10; i++) assertEquals(totals[i], card[i]);
		assertEquals(95, (int) Phone.get(game, "score"));

		// a spare in the tenth frame gets one bonus roll, a strike too
		Phone.newGame();
		for (int i = 0; i < 18; i++) Phone.roll(0);
		Phone.roll(5);
		Phone.roll(5);
		Phone.roll(10);
		assertEquals(9, game.screenId);
		assertEquals(20, (int) Phone.get(game, "score"));
	}
}

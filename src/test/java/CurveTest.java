/*
 * Picks the first Curve entry instead of the preset Right, then checks that a hand-ticked throw
 * drifts left of the lane's middle. It also checks that a fresh Bowling reads back both the choice
 * and the 300 scored by twelve strikes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class CurveTest {
	@Test
	public void curveChoiceDriftsTheBallAndSurvivesANewHighScore() throws Exception {
		Bowling game = Phone.start();
		List curve = (List) Phone.open("Curve");
		assertEquals("Right", curve.getString(curve.getSelectedIndex()));
		curve.setSelectedIndex(0, true);
		Phone.command("Back");
		Phone.waitFor(() -> game.screenId == 0);

		Phone.newGame();
		Aimer ball = Phone.throwBall(20, 20);
		for (int i = 0; i < 30; i++) game.onTick();
		// throwBall releases the ball at position 64, so after 30 ticks a position under 64 means
		// it curved left.
		assertTrue(ball.position < 64);
		for (int i = 0; i < 12; i++) Phone.roll(10);
		assertEquals(9, game.screenId);

		Bowling again = Phone.restart();
		assertEquals(300, (int) Phone.get(again, "highScore"));
		assertFalse((Boolean) Phone.get(again, "curveRight"));
	}
}

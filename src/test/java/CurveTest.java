import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class CurveTest {
	@Test
	public void curveChoiceDriftsTheBallAndSurvivesANewHighScore() throws Exception {
		Bowling game = Phone.start();
		List menu = Phone.menu();
		Phone.select("Curve");
		Phone.waitFor(() -> Phone.current() != menu);
		List curve = (List) Phone.current();
		assertEquals("Right", curve.getString(curve.getSelectedIndex()));
		curve.setSelectedIndex(0, true);
		Phone.command("Back");
		Phone.waitFor(() -> game.screenId == 0);

		Phone.newGame();
		Aimer ball = Phone.get(game, "ball");
		while (ball.position != 64) game.onTick();
		Phone.key(Canvas.KEY_NUM5);
		for (int i = 0; i < 20; i++) game.onTick();
		Phone.key(Canvas.KEY_NUM5);
		for (int i = 0; i < 20; i++) game.onTick();
		Phone.key(Canvas.KEY_NUM5);
		for (int i = 0; i < 30; i++) game.onTick();
		assertTrue(ball.position < 64);
		for (int i = 0; i < 12; i++) Phone.roll(10);
		assertEquals(9, game.screenId);

		Bowling again = Phone.restart();
		assertEquals(300, (int) Phone.get(again, "highScore"));
		assertFalse((Boolean) Phone.get(again, "useAltMode"));
	}
}

/*
 * Plays games by ticking the game by hand and faking pin falls through Phone. One game runs a real
 * throw to the Game over form. Another pauses while aiming and on the score card, then resumes or
 * restarts. Fixed roll lists check the frame totals for strikes, spares and the tenth frame's
 * bonus rolls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class PlayTest {
	@Test
	public void rollsAGameToGameOver() throws Exception {
		Bowling game = Phone.start();
		Phone.newGame();
		Aimer ball = Phone.throwBall(20, 0);
		// The three keys leave state 3; ticking on must get the ball's height to -10 or below
		// before the state changes.
		assertEquals(3, game.gameState);
		while (game.gameState == 3) game.onTick();
		assertTrue(ball.height <= -10);
		while (game.gameState == 7) game.onTick();
		assertEquals(4, game.gameState);
		// pinsLeft[0] holds the pins still standing after the first throw; every later roll is a
		// gutter ball, so with 3 standing the card and the Game over form both show 7.
		int standing = ((int[]) Phone.get(game, "pinsLeft"))[0];
		assertTrue(standing < 10);
		game.setGameState(5);
		assertEquals(10 - standing, ((int[]) Phone.get(game, "frameScores"))[0]);
		Phone.key(Canvas.KEY_NUM5);
		assertEquals(0, game.gameState);
		while (game.screenId == 7) Phone.roll(0);
		Phone.waitFor(() -> Phone.current() instanceof Form);
		Form over = (Form) Phone.current();
		assertEquals("Game over", over.getTitle());
		assertEquals("Score: " + (10 - standing), ((StringItem) over.get(0)).getText());
		Phone.command("Back");
		Phone.waitFor(() -> game.screenId == 0);
	}

	@Test
	public void pausesWhileAimingOrOnTheCardThenResumesOrRestarts() throws Exception {
		Bowling game = Phone.start();
		Displayable lane = Phone.startGame();
		Aimer ball = Phone.get(game, "ball");
		// Key code -7 while aiming, with the canvas thread running, opens the pause screen, id 8.
		Phone.key(-7);
		assertEquals(8, game.screenId);
		Thread.sleep(500);
		Phone.select("Back");
		Phone.waitFor(() -> Phone.current() == lane);
		int aim = ball.position;
		// the canvas thread ticks the same game on
		Phone.waitFor(() -> ball.position != aim);

		Phone.stopTicking();
		Phone.roll(3);
		Phone.roll(4);
		Phone.aim();
		Phone.key(-7);
		// With the ball rolling after the aim keys, -7 leaves the game on screen 7; once land
		// shows the score card, -7 pauses again.
		assertEquals(7, game.screenId);
		Phone.land(0);
		Phone.key(-7);
		assertEquals(8, game.screenId);
		Phone.select("Restart");
		Phone.waitFor(() -> Phone.current() == lane);
		assertEquals(0, game.gameState);
		// Restart returns the same lane to state 0 and frame 0; the loop then rolls gutter balls
		// until the game leaves screen 7.
		assertEquals(0, (int) Phone.get(game, "frameIndex"));
		while (game.screenId == 7) Phone.roll(0);
	}

	@Test
	public void scoresStrikesSparesAndTheTenthFrameBonus() throws Exception {
		Bowling game = Phone.start();
		Phone.newGame();
		// Strike 10+10+7 gives 27; strike 10+7+2 gives 46; 7+2 gives 55; spare 5+5+3 gives 68; 3+0
		// gives 71; frames six to nine score nothing. Two tenth-frame strikes still leave screen
		// 7, and the third roll of 4 brings the total to 71+24=95.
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
		// Eighteen gutter balls fill frames one to nine; the tenth frame's 5, 5 spare earns the
		// roll of 10, so the game ends at 20.
		for (int i = 0; i < 18; i++) Phone.roll(0);
		Phone.roll(5);
		Phone.roll(5);
		Phone.roll(10);
		assertEquals(9, game.screenId);
		assertEquals(20, (int) Phone.get(game, "score"));
	}
}

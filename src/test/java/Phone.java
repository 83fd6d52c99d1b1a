import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Bowling in MicroEmulator's headless host, once a test JVM, and works it as a player does:
 * keys on the canvas, menu items and commands through commandAction.
 */
class Phone {
	static Bowling game;

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}

	static Bowling start() throws Exception {
		if (game == null) {
			Headless.main(new String[] { "--appclassloader", "system", "Bowling" });
			game = (Bowling) MIDletBridge.getCurrentMIDlet();
			waitFor(() -> current() instanceof BowlingCanvas);
		}
		return game;
	}

	static Displayable current() {
		return Display.getDisplay(game).getCurrent();
	}

	/** The main menu; a key release cuts each timed screen short. */
	static List menu() throws Exception {
		start();
		while (game.screenId != 0) {
			if (game.screenId == 9) {
				waitFor(() -> current() instanceof Form);
			}
			final Displayable shown = current();
			if (shown instanceof Form) {
				command("Back");
			} else {
				((BowlingCanvas) shown).keyReleased(Canvas.KEY_NUM5);
			}
			waitFor(() -> current() != shown);
		}
		waitFor(() -> current() instanceof List);
		return (List) current();
	}

	/** What an item of the main menu shows. */
	static Displayable open(String item) throws Exception {
		List menu = menu();
		select(item);
		waitFor(() -> current() != menu);
		return current();
	}

	static void select(String label) throws Exception {
		List list = (List) get(game, "menuList");
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(label)) {
				list.setSelectedIndex(i, true);
				game.commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** A command of the shown screen, handed to that screen's listener. */
	static void command(String label) throws Exception {
		Displayable shown = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object c : (Vector) commands.invoke(shown)) {
			if (((Command) c).getLabel().equals(label)) {
				((CommandListener) listener.invoke(shown)).commandAction((Command) c, shown);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** New game from the main menu, its canvas thread ticking; returns the lane. */
	static Displayable startGame() throws Exception {
		menu();
		select("New game");
		waitFor(() -> current() instanceof BowlingCanvas && game.screenId == 7);
		return current();
	}

	/** New game from the main menu; the test then ticks the game itself. */
	static void newGame() throws Exception {
		startGame();
		stopTicking();
	}

	/** Ends the canvas thread, which runs while gameStarted is set; the game goes on. */
	static void stopTicking() throws Exception {
		game.gameStarted = false;
		Thread.sleep(300);
		game.gameStarted = true;
	}

	static void key(int code) {
		((BowlingCanvas) get(game, "gameScreen")).keyPressed(code);
	}

	/** One roll from the aim, ended by a key on the score card. */
	static void roll(int down) throws Exception {
		aim();
		land(down);
		key(Canvas.KEY_NUM5);
	}

	/** Ticks the aim to the lane's middle, then the power and the curve meters for as many ticks. */
	static Aimer throwBall(int powerTicks, int curveTicks) {
		Aimer ball = get(game, "ball");
		while (ball.position != 64) game.onTick();
		key(Canvas.KEY_NUM5);
		for (int i = 0; i < powerTicks; i++) game.onTick();
		key(Canvas.KEY_NUM5);
		for (int i = 0; i < curveTicks; i++) game.onTick();
		key(Canvas.KEY_NUM5);
		return ball;
	}

	/** Keys for aim, power and curve: the ball rolls. */
	static void aim() {
		key(Canvas.KEY_NUM5);
		key(Canvas.KEY_NUM5);
		key(Canvas.KEY_NUM5);
	}

	/**
	 * Where the ball ends its run, the first standing pins knocked down; the pin map's hold ends on
	 * the score card.
	 */
	static void land(int down) {
		for (Pin pin : (Pin[]) get(game, "pins")) {
			if (down > 0 && pin.state == 0) {
				pin.state = 5;
				down--;
			}
		}
		game.setGameState(7);
		if (game.gameState == 7) game.setGameState(4);
		game.setGameState(5);
	}

	/** A new game of these rolls, then gutter balls to the Game over form; returns its score. */
	static int playGame(int... rolls) throws Exception {
		newGame();
		for (int down : rolls) roll(down);
		while (game.screenId == 7) roll(0);
		return (Integer) get(game, "score");
	}

	/** The game run again from its record stores, as a new start of the program builds it. */
	static Bowling restart() throws Exception {
		final Bowling[] restarted = new Bowling[1];
		// its own thread, so the running game's MIDlet context stays its own
		Thread thread = new Thread(() -> restarted[0] = new Bowling());
		thread.start();
		thread.join();
		return restarted[0];
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object target, String name) {
		try {
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(target);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * A bowling game for a phone: a packed table of integer pairs describes every menu, form, alert
 * and command, and the game is played on a 128 by 128 canvas. Moving between screens goes through
 * enterScreen: onExitScreen runs for the old id, saving list selections, settings and the curve
 * option, then onEnterScreen builds the new Displayable and loads its images. On screen 7, onTick
 * runs updateGame, which steps the game state and redraws an offscreen image that paintScreen
 * copies. Key presses and state changes go through setGameState, which always runs onStateExit for
 * the old state before onStateEnter for the new one. Each roll is recorded in per-frame arrays
 * that computeScores turns into running totals, and the high score, options and settings are kept
 * in record stores.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Drives every menu and dialog from the packed screenTable and runs one bowling game on the
 * canvas. The current screen id selects the behaviour in onEnterScreen, onExitScreen, onTick and
 * paintScreen.
 */
public class Bowling extends MIDlet implements CommandListener {

	// Screen table: pairs of packed words describing screens, commands, items and alerts
	private int[] screenTable = { 786, 0, -16662251, 1024, -16760651, 1024, -16744155, 1024, -16727963, 2048, -16711547, 2048, -16695291, 2048, -16760635, 0, 786, 8, -16662491, 1032, -16727851, 8, -16760651, 1032, -16744155, 1032, -16727963, 2056, -16711547, 2056, -16695291, 2056, -16760635, 8, 2866, 1, 16810019, 1, -16777051, 1, -16776955, 1, 16390, 5, 114822, 4, 49152160, 1030, 81920000, 1034, 0, 4103, 98406, 3, 4642, 2, 16810019, 2, -16776987, 2, -16777067, 2, 81, 9, 65571, 9 };

	/**
	 * The List of the current list screen, set by buildScreen and nulled by onExitScreen;
	 * buildScreen appends items to it only while infoForm is null.
	 */
	private List menuList;

	/**
	 * The Form of the current form screen; table items go here first whenever it is non-null, so
	 * it must be cleared when a form is left.
	 */
	private Form infoForm;

	/**
	 * Slot i holds the image file numbered i + 1; slots 0 and 7 are loaded by their own screens
	 * and freed on exit, and the rest are loaded once by screen 0.
	 */
	private Image images[];

	private Vector formItems;

	/**
	 * Runs parallel to the list entries: element i is the command id, with its target in bits 0 to
	 * 9 and flags in bits 10 to 13, that commandAction dispatches when entry i is selected.
	 */
	private Vector listCommandIds;

	/**
	 * Remembered selection per screen, each Integer packing the screen id shifted left by 8 with
	 * an 8-bit value below it.
	 */
	private Vector stateValues;

	/**
	 * Stack of screen ids, pushed on a forward command and popped on back.
	 */
	private Vector history;

	/**
	 * First table word of the entry that built the current screen; onExitScreen reads its low
	 * nibble (kind) and bits 4 to 7 (list type) to decide what to clean up.
	 */
	private int currentScreenDef;

	private int currentScreenExtra;

	/**
	 * The game canvas is kept while a game exists, so leaving and re-entering screen 7 resumes the
	 * same game; endGame drops it.
	 */
	private BowlingCanvas gameScreen;

	private boolean imagesLoaded = false;

	private Displayable currentDisplayable;

	public int screenId;

	private int[] pinMapPositions = { 34, 43, 51, 43, 70, 43, 87, 43, 46, 55, 61, 55, 76, 55, 53, 68, 68, 68, 61, 80 };

	public int gameState = 0;

	/**
	 * Three option flags from record 1 of the BOWLING store; index 0 controls the lights and index
	 * 1 sound.
	 */
	public boolean[] settings;

	/**
	 * Stored little-endian in bytes 1 and 2 of ByteStorage record 1.
	 */
	private int highScore;

	private int score;

	private Image frameBuffer = Image.createImage(128, 128);

	private Aimer ball;

	/**
	 * Power and curve both run from 0 to 62 in steps of 2, and they set the bar heights in
	 * drawPowerMeter.
	 */
	private int power;

	private int curve;

	private boolean curveRight;

	private Pin pins[];

	private SpriteStrip pinSprite;

	private SpriteStrip[] strikeTexts;

	/**
	 * Start position of each of the ten pins, restored by resetPins.
	 */
	private int pinRackPositions[][] = { { 45, 26 }, { 55, 26 }, { 65, 26 }, { 75, 26 }, { 50, 30 }, { 60, 30 }, { 70, 30 }, { 55, 34 }, { 65, 34 }, { 60, 38 } };

	/**
	 * Language file contents after its two-byte length header; getString reads every string from
	 * here.
	 */
	public static byte[] stringData;

	/**
	 * gameStarted marks that a game exists; gameActive gates key input and is cleared on pause or
	 * while a menu covers the game.
	 */
	public volatile boolean gameStarted;

	public volatile boolean gameActive;

	/**
	 * Strike text timing: the state lasts while frameCounter goes from 0 to frameLimit, and
	 * animFrame cycles 0, 1, 2, changing every third tick.
	 */
	private int frameCounter;

	private int animFrame;

	private int frameLimit;

	private int strikeStreak;

	/**
	 * Zero-based frame; 10 and 11 are only used as bonus frames after frame 9.
	 */
	private int frameIndex;

	private int rollInFrame;

	private int[] frameScores;

	/**
	 * Two slots per frame, so the first roll of frame k is at rollScores[2k]; a strike fills its
	 * second slot with 0.
	 */
	private int[] rollScores;

	/**
	 * Index of the slot the next roll writes, clamped to the last slot.
	 */
	private int rollIndex;

	private boolean[] strikes;

	/**
	 * Pins still standing after the latest roll of each frame; 0 marks a strike or a spare.
	 */
	private int[] pinsLeft;

	private int firstRollPins;

	public Bowling() {
		System.out.println("Compiled on 12/19/02 14:06:26");
		// Every title comes from getString, so the app asks to be destroyed when the language
		// resource cannot be read.
		loadLanguage("en");
		if (stringData == null) {
			destroyApp(true);
		}
		// Starting at -1 lets the first enterScreen call run onExitScreen without matching any of
		// its cases.
		screenId = -1;
		history = new Vector();
		stateValues = new Vector();
		images = new Image[8];
		ball = new Aimer(this);
		try {
			// The pin sprite and three strike texts are each cut into three frames.
			pinSprite = new SpriteStrip(Image.createImage("/images/003.png"), 3);
			strikeTexts = new SpriteStrip[3];
			for (int i = 0; i < 3; i++) {
				strikeTexts[i] = new SpriteStrip(Image.createImage("/images/text_" + i + ".png"), 3);
				strikeTexts[i].setVisible(true);
			}
		} catch (Exception e) {
		}
		pinSprite.setVisible(true);
		pins = new Pin[10];
		for (int i = 0; i < 10; i++) {
			pins[i] = new Pin(this);
		}
		// A missing record gives all flags true, so the lights and sound start on.
		settings = readFlagsRecord(1, 3);
		if (settings[0]) {
			try {
				DeviceControl.setLights(0, 100);
			} catch (Exception e) {
			}
		}
		// Record layout: byte 0 is the curve direction (0 means right), and bytes 1 and 2 are the
		// high score. Adding 256 and taking the remainder turns a signed byte into 0 to 255, so
		// bytes 44 and 1 give 44 | 256 = 300.
		byte[] data = readByteStorage(1, 3);
		if (data != null) {
			if (data[0] == 0) {
				curveRight = true;
			} else {
				curveRight = false;
			}
			highScore = ((data[1] + 256) % 256) | ((data[2] + 256) % 256 << 8);
		} else {
			curveRight = false;
			highScore = 0;
		}
		// Twelve frames cover ten regular frames and two bonus frames.
		frameScores = new int[12];
		rollScores = new int[24];
		strikes = new boolean[12];
		pinsLeft = new int[12];
	}

	protected void startApp() {
		// After a pause a started game only needs its input turned back on; otherwise the first
		// screen is entered.
		if (gameStarted) {
			gameActive = true;
		} else {
			enterScreen(6);
		}
	}

	protected void pauseApp() {
		gameActive = false;
	}

	protected void destroyApp(boolean unconditional) {
		super.notifyDestroyed();
	}

	public void commandAction(Command c, Displayable d) {
		// Events from a screen that is no longer current are ignored.
		if (d != currentDisplayable) return;
		if (c == List.SELECT_COMMAND) {			
			// An implicit list selection maps the chosen row to its id, and other commands carry
			// their id in the priority; the 14-bit mask keeps the target plus the 0x400 and 0x800
			// flags.
			handleCommand(((Integer) listCommandIds.elementAt(menuList.getSelectedIndex())).intValue() & 0x3fff, false);
		} else {
			handleCommand(c.getPriority() & 0x3fff, c.getCommandType() == Command.BACK);
		}
	}

	private int findStateIndex(int id) {
		for (int i = 0; i < stateValues.size(); i++) {
			// The id is stored above the low 8 bits, so the unsigned shift recovers it.
			if (((Integer) stateValues.elementAt(i)).intValue() >>> 8 == id) {
				return i;
			}
		}
		return -1;
	}

	private void setStateValue(int id, int value) {
		// The value must fit in 0 to 255 because getStateValue masks it with 0xff; id 2 with value
		// 1 is stored as 0x201.
		int v = value | id << 8;
		int idx = findStateIndex(id);
		if (idx == -1) {
			stateValues.addElement(new Integer(v));
		} else {
			stateValues.setElementAt(new Integer(v), idx);
		}
	}

	private int getStateValue(int id) {
		int idx = findStateIndex(id);
		// A screen with nothing remembered reads as selection 0.
		if (idx == -1) return 0;
		return ((Integer) stateValues.elementAt(idx)).intValue() & 0xff;
	}

	public void pushHistory(int id) {
		history.addElement(new Integer(id));
	}

	private int popHistory() {
		// Callers must only go back after a forward move, because lastElement throws on an empty
		// stack.
		int v = ((Integer) history.lastElement()).intValue();
		history.removeElementAt(history.size() - 1);
		return v;
	}

	public void enterScreen(int id) {
		// The exit hook runs while screenId and menuList still describe the old screen, and it
		// needs both to save that screen's state.
		onExitScreen();
		screenId = id;
		onEnterScreen();
	}

	private Displayable buildScreen(int id) {
		Displayable display = null;
		// Every pair whose second word has this id in its low 10 bits adds to the screen, in table
		// order. The container entry (kinds 0, 1, 2 or 6) must therefore come before the command
		// and item entries that attach to it.
		for (int i = 0; i < screenTable.length; i += 2) {
			int w1 = screenTable[i];
			int w2 = screenTable[i + 1];
			if (id == (w2 & 0x3ff)) switch (w1 & 0xf) {
			case 0:
				// The canvas gets the bits of w1 above 13, plus a value joining the flag bits of
				// w2 with bits 4 to 13 of w1.
				display = new BowlingCanvas(this, w1 >>> 14, (w2 & 0x3c00) | ((w1 >> 4) & 0x3ff));
				currentScreenDef = w1;
				currentScreenExtra = w2;
				break;
			case 1:
				display = infoForm = new Form(getString((w1 >> 4) & 0x3ff));
				// Screen 9 also shows the final score.
				if (id == 9) {
					infoForm.append(getString(4) + score);
				}
				display.setCommandListener(this);
				formItems = new Vector();
				currentScreenDef = w1;
				currentScreenExtra = w2;
				break;
			case 2:
				int listType;
				// Bits 4 to 7 give the list type, and the title index starts at bit 8.
				switch ((w1 >> 4) & 0xf) {
				case 1:
					listType = List.IMPLICIT;
					break;
				case 2:
					listType = List.EXCLUSIVE;
					break;
				case 3:
					listType = List.MULTIPLE;
					break;
				default:
					listType = 0;
					break;
				}
				display = menuList = new List(getString((w1 >> 8) & 0x3ff), listType);
				listCommandIds = new Vector();
				display.setCommandListener(this);
				currentScreenDef = w1;
				currentScreenExtra = w2;
				break;
			case 3:
				// Bit 24 makes a BACK command. The priority packs the target from w1 bits 14 to 23
				// into its low 10 bits, the w2 flags into bits 10 to 13, and the bits of w1 from
				// 25 up from bit 13, and commandAction reads them back with the 0x3fff mask.
				display.addCommand(new Command(getString((w1 >> 4) & 0x3ff), ((w1 >> 24 & 1) == 1 ? Command.BACK : Command.SCREEN), (w1 >>> 25 << 13) | (w2 & 0x3c00) | ((w1 >> 14) & 0x3ff)));
				break;
			case 5:
				Image img = null;
				// A top byte of 0xff means no image; any other top byte indexes images.
				if (w1 >>> 24 != 0xff) {
					img = images[w1 >>> 24];
				}
				// The item goes to whichever container is live, which relies on onExitScreen
				// nulling the other.
				if (infoForm != null) {
					if (img != null) {
						infoForm.append(img);
					} else {
						infoForm.append(getString((w1 >> 4) & 0x3ff));
					}
				} else if (menuList != null) {
					menuList.append(getString((w1 >> 4) & 0x3ff), img);
					// The row's target and flags are stored so that selecting the row acts like a
					// command.
					listCommandIds.addElement(new Integer(((w1 >> 14) & 0x3ff) | ((w2 & 0x3c00))));
				}
				break;
			case 6:
				display = new Alert(getString((w1 >> 4) & 0x3ff));
				// Screen 3 appends the high score, and screen 5 adds a suffix line to its message.
				if (id == 3) {
					((Alert) display).setString(getString(19) + highScore);
				} else if (id == 5) {
					((Alert) display).setString(getString((w1 >> 14) & 0x3ff) + "\n" + "2.0");
				} else {
					((Alert) display).setString(getString((w1 >> 14) & 0x3ff));
				}
				// The top byte is the timeout in 50 ms units, so 20 gives 1000 ms, and 0 keeps the
				// alert until it is dismissed.
				int t = (w1 >>> 24) * 50;
				((Alert) display).setTimeout(t == 0 ? Alert.FOREVER : t);
				break;
			}
		}
		// Implicit lists get their remembered row back, clamped to the last row; a failure from
		// setSelectedIndex, as with an empty list, is swallowed.
		if ((display instanceof List) && (currentScreenDef >> 4 & 0xf) == 1) {
			int sel = getStateValue(id);
			if (sel >= ((List) display).size()) {
				sel = ((List) display).size() - 1;
			}
			try {
				((List) display).setSelectedIndex(sel, true);
			} catch (Exception ex) {
			}
		}
		return display;
	}

	private void displayScreen(int id) {
		Display.getDisplay(this).setCurrent(buildScreen(id));
	}

	private void onEnterScreen() {
		Displayable display = null;
		// Screen 7 is not built here because a running game's canvas is reused.
		if (screenId != 7) display = buildScreen(screenId);
		switch (screenId) {
		case 0:
			if (!imagesLoaded) {
				// Files 2.png to 7.png are loaded once; 1.png and 8.png are loaded only by the
				// screens that show them.
				for (int i = 0; i < 8; i++) {
					try {
						if (i + 1 == 1 || i + 1 == 8) continue;
						images[i] = Image.createImage("/images/" + (i + 1) + ".png");
					} catch (Exception ex) {
					}
				}
				imagesLoaded = true;
			}
			break;
		case 6:
			try {
				images[7] = Image.createImage("/images/8.png");
			} catch (Exception ex) {
			}
			break;
		case 10:
			try {
				images[0] = Image.createImage("/images/1.png");
			} catch (Exception ex) {
			}
			playSound(5);
			break;
		case 1:
			// The check boxes start from the saved settings.
			menuList.setSelectedFlags(settings);
			break;
		case 2:
			// Row 0 is the left curve and row 1 the right curve.
			if (curveRight) {
				menuList.setSelectedIndex(1, true);
			} else {
				menuList.setSelectedIndex(0, true);
			}
			break;
		case 7:
			if (gameStarted) {
				gameActive = true;
				// Zeroing the screen definition stops onExitScreen from treating the canvas as a
				// form or list when it is left.
				currentScreenDef = 0;
				currentScreenExtra = 0;
				display = gameScreen;
			} else {
				gameStarted = true;
				gameActive = true;
				// A new game builds its canvas and resets the scores, the aimer and the pins.
				display = gameScreen = (BowlingCanvas) buildScreen(screenId);
				resetGame();
				ball.reset();
				resetPins();
			}
			break;
		}
		// Nothing is shown if the table has no entry for the id.
		if (display != null) {
			currentDisplayable = display;
			Display.getDisplay(this).setCurrent(display);
		}
	}

	private void onExitScreen() {
		switch (screenId) {
		case 6:
			// Full-screen images are freed as soon as their screen is left.
			images[7] = null;
			break;
		case 1:
			// The check boxes are read back into settings, stored with true as byte 0, and the
			// light setting is applied at once.
			menuList.getSelectedFlags(settings);
			writeFlagsRecord(settings, 1);
			if (settings[0]) {
				try {
					DeviceControl.setLights(0, 100);
				} catch (Exception e) {
				}
			} else {
				try {
					DeviceControl.setLights(0, 0);
				} catch (Exception e) {
				}
			}
			break;
		case 2:
			// The existing record is read first so the high score bytes survive when only the
			// direction byte changes.
			byte[] data = readByteStorage(1, 3);
			if (menuList.getSelectedIndex() == 0) {
				data[0] = 1;
				curveRight = false;
			} else {
				data[0] = 0;
				curveRight = true;
			}
			writeByteStorage(data, 1);
			break;
		case 10:
			images[0] = null;
			break;
		}
		// Cleanup depends on the kind of screen being left, taken from its table word.
		switch (currentScreenDef & 0xf) {
		case 1:
			formItems = null;
			infoForm = null;
			break;
		case 2:
			// Only implicit lists remember their selection.
			if ((currentScreenDef >> 4 & 0xf) == 1) {
				setStateValue(screenId, menuList.getSelectedIndex());
			}
			menuList = null;
			listCommandIds = null;
			break;
		}
	}

	public void handleCommand(int id, boolean backKey) {
		// Flag 0x400 moves forward and records the current screen for back. Flag 0x800 only
		// replaces the display, so screenId, history and the enter and exit hooks are left alone.
		if ((id & 0x400) != 0) {
			pushHistory(screenId);
			enterScreen(id & 0x3ff);
			return;
		}
		if ((id & 0x800) != 0) {
			displayScreen(id & 0x3ff);
			return;
		}
		if (backKey || (id == 2)) {
			setStateValue(screenId, 0);
			// Clearing the list-type bits stops onExitScreen from storing the selection again
			// after it was just reset to 0.
			currentScreenDef &= ~0xf0;
			enterScreen(popHistory());
			return;
		}
		switch (id & 0x3ff) {
		case 1:
			destroyApp(true);
			break;
		case 4:
			enterScreen(0);
			break;
		case 3:
			gameActive = true;
			resetGame();
			ball.reset();
			resetPins();
			// resetGame leaves score alone, so this saves the previous game's score before the new
			// game starts.
			saveHighScore();
			enterScreen(7);
			// The state is set after enterScreen, because entering screen 7 without a started game
			// runs the resets again.
			gameState = 0;
			onStateEnter(0);
			break;
		}
	}

	private void resetPins() {
		for (int i = 0; i < 10; i++) {
			pins[i].setPosition(pinRackPositions[i]);
			// State 0 means standing, which renderFrame and the state 7 strike test both check.
			pins[i].state = 0;
			pins[i].timer = 0;
		}
	}

	private void drawPinSprite(Graphics g, int x, int y, boolean standing) {
		pinSprite.setPosition(x, y);
		pinSprite.setFrame(standing ? 0 : 1);
		pinSprite.draw(g);
	}

	/**
	 * The blue bar grows with power and the red bar, drawn over it, with curve, each from the
	 * bottom. Both stop at 62, so a full bar's top edge is at y 67.
	 */
	private void drawPowerMeter(Graphics g) {
		// Both fills start one pixel below the last row, so a bar of height n covers n - 1 visible
		// rows.
		g.drawImage(images[2], 128, 128, Graphics.BOTTOM | Graphics.RIGHT);
		g.setColor(0x4000ff);
		g.fillRect(119, 128 - power + 1, 8, power);
		g.setColor(0xff0000);
		g.fillRect(119, 128 - curve + 1, 8, curve);
	}

	private void drawOverlay(Graphics g) {
		g.drawImage(images[3], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void drawFrameGrid(Graphics g) {
		// A grid of 4 by 3 cells, 25 wide and 26 tall, starting at (14, 25); the two lines close
		// the right and bottom edges at x 114 and y 103.
		for (int col = 0; col < 4; col++) {
			for (int row = 0; row < 3; row++) {
				g.drawImage(images[4], col * 25 + 14, row * 26 + 25, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setColor(0xffffff);
		g.drawLine(14, 103, 114, 103);
		g.drawLine(114, 25, 114, 103);
	}

	private void drawPins(Graphics g) {
		for (int i = 0; i < 10; i++) {
			// Knocked pins are moved to (1000, 1000) by onStateExit(3), so they are drawn off
			// screen.
			g.drawImage(images[5], pins[i].x, pins[i].y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Game states: 0 aiming, 1 and 2 fill power then curve, 3 ball rolling, 7 strike text, 4 pin
	 * result, 5 score card.
	 */
	private void updateGame() {
		switch (gameState) {
		case 0:
			ball.update();
			break;
		case 1:
			// Power fills by 2 each tick, reaching 62 after 31 ticks, and then the curve starts on
			// its own; a key press moves on earlier.
			if (power < 62) {
				power += 2;
			} else {
				setGameState(2);
			}
			break;
		case 2:
			if (curve < 62) {
				curve += 2;
			} else {
				setGameState(3);
			}
			break;
		case 3:
			// advance returns false when the roll is over; the one-second sleep blocks the thread
			// that called onTick before the strike check.
			if (!ball.advance(power, curve, curveRight)) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
				}
				setGameState(7);
			}
			for (byte j = 0; j < 10; j++)
				pins[j].checkCollision(pins, ball.position, ball.height);
			break;
		case 7:
			if (frameCounter > frameLimit || strikeStreak < 0) {
				setGameState(4);
			} else {
				if (frameCounter % 3 == 0) {
					if (strikeTexts[strikeStreak] != null) strikeTexts[strikeStreak].setFrame(animFrame);
					animFrame++;
					animFrame %= 3;
				}
				frameCounter++;
			}
			break;
		}
		renderFrame();
	}

	private void renderFrame() {
		Graphics g = frameBuffer.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		switch (gameState) {
		case 0:
		case 1:
		case 2:
		case 3:
			g.drawImage(images[1], 64, 128, Graphics.BOTTOM | Graphics.HCENTER);
			drawPowerMeter(g);
			// Pins only animate while the ball is in play.
			for (int i = 0; i < 10; i++)
				pins[i].tick();
			drawPins(g);
			ball.draw(g);
			g.drawImage(images[6], 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			// The frame number is shown counting from 1.
			g.drawString("" + (frameIndex + 1), 126, 2, Graphics.TOP | Graphics.RIGHT);
			break;
		case 4:
			g.drawImage(images[1], 64, 128, Graphics.BOTTOM | Graphics.HCENTER);
			drawPins(g);
			g.drawImage(images[6], 0, 0, Graphics.TOP | Graphics.LEFT);
			drawOverlay(g);
			// pinMapPositions holds the map spot of pin i as x,y pairs; state 0 draws it standing.
			for (int i = 0; i < 10; i++) {
				int px = pinMapPositions[i * 2];
				int py = pinMapPositions[i * 2 + 1];
				if (pins[i].state == 0) {
					drawPinSprite(g, px, py, true);
				} else {
					drawPinSprite(g, px, py, false);
				}
			}
			break;
		case 5:
			g.drawImage(images[1], 64, 128, Graphics.BOTTOM | Graphics.HCENTER);
			drawPins(g);
			g.drawImage(images[6], 0, 0, Graphics.TOP | Graphics.LEFT);
			drawPowerMeter(g);
			// The score card is drawn over the lane.
			drawFrameGrid(g);
			drawScores(g);
			break;
		case 7:
			g.drawImage(images[1], 64, 128, Graphics.BOTTOM | Graphics.HCENTER);
			drawPins(g);
			g.drawImage(images[6], 0, 0, Graphics.TOP | Graphics.LEFT);
			strikeTexts[strikeStreak].draw(g);
			break;
		}
	}

	public void onTick() {
		switch (screenId) {
		case 7:
			updateGame();
			break;
		}
	}

	public void onKeyInput(int keyCode) {
		if (!gameActive) return;
		switch (screenId) {
		default:
			break;
		case 7:
			// Key code -7 opens screen 8 only while aiming, charging or viewing scores, and it is
			// ignored while the ball rolls or a result is shown. Any other key moves aiming to
			// power, power to curve, curve to rolling, and the score card to the next roll.
			if (keyCode == -7) {
				if (gameState <= 2 || gameState == 5) {
					gameActive = false;
					enterScreen(8);
				}
			} else
				switch (gameState) {
				case 0:
					setGameState(1);
					break;
				case 1:
					setGameState(2);
					break;
				case 2:
					setGameState(3);
					break;
				case 5:
					setGameState(0);
					break;
				}
		}
	}

	public void onSignal(int signal) {
	}

	public void paintScreen(Graphics g) {
		switch (screenId) {
		case 6:
			g.drawImage(images[7], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case 7:
			// The game screen only copies the image that renderFrame drew.
			g.drawImage(frameBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;
		case 10:
			g.drawImage(images[0], 64, 64, Graphics.VCENTER | Graphics.HCENTER);
			break;
		}
	}

	private byte[] readByteStorage(int index, int size) {
		byte data[] = null;
		try {
			// A missing store or record, or a record of another length, yields a zeroed array, so
			// callers always get exactly size bytes.
			RecordStore store = RecordStore.openRecordStore("ByteStorage", false);
			data = store.getRecord(index);
			store.closeRecordStore();
		} catch (Exception ex) {
			data = new byte[size];
		}
		if (size != data.length) {
			data = new byte[size];
		}
		return data;
	}

	private void writeByteStorage(byte data[], int index) {
		try {
			RecordStore store = RecordStore.openRecordStore("ByteStorage", true);
			// Record ids start at 1; one-byte records are added until the index exists, then it is
			// overwritten.
			while (store.getNumRecords() < index) {
				store.addRecord(data, 0, 1);
			}
			store.setRecord(index, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	private boolean[] readFlagsRecord(int index, int count) {
		boolean result[] = new boolean[count];
		try {
			RecordStore store = RecordStore.openRecordStore("BOWLING", false);
			byte data[] = store.getRecord(index);
			for (int i = 0; i < count; i++) {
				// Byte 0 means true; any failure, including a record shorter than count, makes
				// every flag true.
				if (data[i] == 0) {
					result[i] = true;
				}
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			for (int i = 0; i < count; i++) {
				result[i] = true;
			}
		}
		return result;
	}

	private void writeFlagsRecord(boolean data[], int index) {
		byte temp[] = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// This inverts the read mapping: true is stored as 0.
			temp[i] = data[i] ? (byte) 0 : (byte) 1;
		}
		try {
			RecordStore store = RecordStore.openRecordStore("BOWLING", true);
			while (store.getNumRecords() < index) {
				store.addRecord(temp, 0, 1);
			}
			store.setRecord(index, temp, 0, temp.length);
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	private Vector readStringTable(int language) {
		Vector result = new Vector();
		try {
			RecordStore store = RecordStore.openRecordStore("BOWLINGStrings" + language, false);
			byte data[] = store.getRecord(1);
			// Record 1 holds the little-endian count, and the strings follow in records 2 to count
			// + 1, so a count of 3 reads records 2, 3 and 4. A failure returns the strings read so
			// far.
			int count = (((data[0] + 256) % 256) | (((data[1] + 256) % 256) << 8)) + 2;
			DataInputStream dataInputStream;
			for (int i = 2; i < count; i++) {
				dataInputStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(i)));
				result.addElement(dataInputStream.readUTF());
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
		return result;
	}

	private void writeStringTable(int language, Vector table) {
		try {
			try {
				// Deleting first makes the recreated store number its records from 1 again,
				// matching the read layout.
				RecordStore.deleteRecordStore("BOWLINGStrings" + language);
			} catch (Exception e) {
			}
			RecordStore store = RecordStore.openRecordStore("BOWLINGStrings" + language, true);
			byte data[] = new byte[2];
			data[0] = (byte) (table.size() & 0xff);
			data[1] = (byte) (table.size() >> 8 & 0xff);
			store.addRecord(data, 0, data.length);
			for (int i = 0; i < table.size(); i++) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				(new DataOutputStream(stream)).writeUTF((String) table.elementAt(i));
				data = stream.toByteArray();
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/**
	 * The first two bytes give the little-endian total length including themselves. stringData is
	 * set only if the file holds the rest; otherwise it stays null.
	 */
	private void loadLanguage(String code) {
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("lang/" + code
					+ ".lng"));
			byte data[] = new byte[2];
			stream.readFully(data, 0, 2);
			// Header bytes 16 and 0 mean 14 more bytes; readFully throws if the file is shorter,
			// which leaves stringData unchanged.
			int length = (((data[0] + 256) % 256) | (((data[1] + 256) % 256) << 8)) - 2;
			data = new byte[length];
			stream.readFully(data);
			stringData = data;
			stream.close();
		} catch (Exception ex) {
		}
	}

	public static String getString(int index) {
		// Byte 0 is the encoding, and a table of little-endian offsets into stringData follows.
		// After the increment, entry i starts at the offset in bytes 2i+1 and 2i+2 and ends at the
		// next offset, so index 0 reads its start from bytes 3 and 4 and its end from bytes 5 and
		// 6.
		index++;
		int end = (((stringData[index * 2 + 3]) + 256) % 256) | ((((stringData[index * 2 + 4]) + 256) % 256) << 8);
		int start = (((stringData[index * 2 + 1]) + 256) % 256) | ((((stringData[index * 2 + 2]) + 256) % 256) << 8);
		byte[] data = new byte[end - start];
		System.arraycopy(stringData, start, data, 0, data.length);
		switch (stringData[0]) {
		case 0:
			// Encoding 0 uses the platform default charset.
			return new String(data, 0, data.length);
		case 1:
			// Encoding 1 is UTF-16 with the low byte first.
			StringBuffer buffer = new StringBuffer(data.length / 2);
			for (int i = 0; i < (data.length - 1); i += 2) {
				buffer.append((char) (((((data[i + 1]) + 256) % 256) << 8) | (((data[i]) + 256) % 256)));
			}
			return buffer.toString();
		case 2:
			try {
				// Encoding 2 is decoded by readUTF after a big-endian length is put in front; any
				// other encoding gives null.
				byte dbuffer[] = new byte[data.length + 2];
				dbuffer[0] = (byte) (data.length >>> 8);
				dbuffer[1] = (byte) data.length;
				System.arraycopy(data, 0, dbuffer, 2, data.length);
				return (new DataInputStream(new ByteArrayInputStream(dbuffer))).readUTF();
			} catch (Exception ex) {
			}
		}
		return null;
	}

	private void drawSlashMark(Graphics g, int frame) {
		// Frame 5 sits in column 1 of row 1, giving x 55 and y 58; the stroke rises 8 right and 6
		// up.
		int bx = 16 + 25 * (frame % 4) + 14;
		int by = 37 + (frame / 4) * 26 - 5;
		g.drawLine(bx, by, bx + 8, by - 6);
	}

	private void drawCrossMark(Graphics g, int frame) {
		int bx = 16 + 25 * (frame % 4) + 14;
		int by = 37 + (frame / 4) * 26 - 5;
		g.drawLine(bx, by, bx + 8, by - 6);
		by = 37 + (frame / 4) * 26 - 11;
		g.drawLine(bx, by, bx + 8, by + 6);
	}

	private void drawScores(Graphics g) {
		g.setColor(0xffffff);
		for (byte i = 0; i <= frameIndex; i++) {
			// A strike shows its total only once two later frames exist and a spare only after
			// one, because their bonuses are not known before; open frames always show it.
			if (strikes[i]) {
				drawCrossMark(g, i);
				if (frameIndex >= i + 2 && gameState == 5) {
					if (frameScores[i] != 0) {
						g.drawString("" + frameScores[i], 16 + 25 * (i % 4), 37 + (i / 4) * 26, Graphics.TOP | Graphics.LEFT);
					}
				}
			} else {
				if (pinsLeft[i] <= 0) {
					drawSlashMark(g, i);
					if (frameIndex >= i + 1 && gameState == 5) {
						if (frameScores[i] != 0) {
							g.drawString("" + frameScores[i], 16 + 25 * (i % 4), 37 + (i / 4) * 26, Graphics.TOP | Graphics.LEFT);
						}
					}
				} else {
					g.drawString("" + frameScores[i], 16 + 25 * (i % 4), 37 + (i / 4) * 26, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	private void resetGame() {
		// pinsLeft of 10 means nothing down yet.
		frameIndex = 0;
		rollInFrame = 0;
		rollIndex = 0;
		firstRollPins = 0;
		for (int i = 0; i < 12; i++) {
			frameScores[i] = 0;
			strikes[i] = false;
			pinsLeft[i] = 10;
		}
		for (int i = 0; i < rollScores.length; i++) {
			rollScores[i] = 0;
		}
	}

	/**
	 * A frame's base value is the pins down in it. A strike adds the pins of the next frame, or,
	 * when that is a strike too, 10 and the first roll of the frame after. A spare adds the next
	 * frame's first roll at rollScores[2*k], since every frame takes two roll slots. A spare then 7
	 * on the next first roll gives 10 + 7 = 17. Running totals follow up to frame 9; the bonus
	 * frames 10 and 11 count only as its bonus.
	 */
	private void computeScores() {
		for (int k = 0; k <= frameIndex; k++) {
			// strikes[k] marks a strike, and pinsLeft of 0 without a strike marks a spare.
			frameScores[k] = 10 - pinsLeft[k];
			if (k >= 2) {
				if (strikes[k - 1]) {
					frameScores[k - 1] = 10 - pinsLeft[k - 1] + 10 - pinsLeft[k];
				} else if (pinsLeft[k - 1] == 0) {
					frameScores[k - 1] = 10 - pinsLeft[k - 1] + rollScores[k * 2];
				}
				if (strikes[k - 2]) {
					// Two strikes in a row followed by 7 give 10 + 10 + 7 = 27 to the first.
					if (strikes[k - 1]) frameScores[k - 2] = 10 - pinsLeft[k - 2] + 10 - pinsLeft[k - 1] + rollScores[k * 2];
				} else if (pinsLeft[k - 2] == 0) {
					frameScores[k - 2] = 10 - pinsLeft[k - 2] + rollScores[(k - 1) * 2];
				}
			} else if (k >= 1) {
				if (strikes[k - 1]) {
					frameScores[k - 1] = 10 - pinsLeft[k - 1] + 10 - pinsLeft[k];
				} else if (pinsLeft[k - 1] == 0) {
					frameScores[k - 1] = 10 - pinsLeft[k - 1] + rollScores[k * 2];
				}
			}
		}
		// Running totals stop at frame 9, so bonus frames never add their own base again.
		for (int k = 1; k <= frameIndex && k < 10; k++) {
			frameScores[k] += frameScores[k - 1];
		}
		// During the bonus frames the score is frame 9's total.
		score = frameScores[frameIndex < 10 ? frameIndex : 9];
		if (score > 300) {
			score = 300;
		}
	}

	private void endGame() {
		// The high score is saved before any game state is cleared, and screen 9 then shows the
		// score.
		saveHighScore();
		frameIndex = 0;
		rollInFrame = 0;
		gameStarted = false;
		gameActive = false;
		// Dropping the canvas makes the next game build a new one.
		gameScreen = null;
		enterScreen(9);
	}

	private void saveHighScore() {
		if (score > highScore) {
			highScore = score;
			// The whole three-byte record is rewritten, so the current curve direction is stored
			// with the new score; 300 becomes bytes 44 and 1.
			byte[] data = new byte[3];
			if (curveRight) {
				data[0] = 0;
			} else {
				data[0] = 1;
			}
			data[1] = (byte) (score & 0xff);
			data[2] = (byte) (score >>> 8 & 0xff);
			writeByteStorage(data, 1);
		}
	}

	private void playPinSound() {
		// Called before rollIndex moves on, so this reads the roll just recorded; the sound is
		// picked by 0, 1 to 3, 4 to 6 or 7 and more pins.
		if (rollScores[rollIndex] <= 0) {
			playSound(0);
		} else if (rollScores[rollIndex] <= 3) {
			playSound(1);
		} else if (rollScores[rollIndex] <= 6) {
			playSound(2);
		} else {
			playSound(3);
		}
	}

	private void playSound(int index) {
		// Sound plays only when settings[1] is on; tune 5 reads up to 150 bytes and the others
		// 100, played once in tone format at gain 80.
		if (settings[1]) {
			try {
				InputStream stream = getClass().getResourceAsStream("/" + index + ".ott");
				byte data[];
				if (index == 5) {
					data = new byte[150];
				} else {
					data = new byte[100];
				}
				stream.read(data);
				stream.close();
				Sound sound = new Sound(data, Sound.FORMAT_TONE);
				sound.setGain(80);
				sound.play(1);
			} catch (Exception ex) {
			}
		}
	}

	public void setGameState(int state) {
		// onStateEnter may call setGameState itself, as state 7 does, so the calls nest and the
		// inner state wins.
		onStateExit(gameState);
		gameState = state;
		onStateEnter(gameState);
	}

	public void onStateExit(int gameState) {
		switch (gameState) {
		case 3:
			for (int i = 0; i < 10; i++) {
				if (pins[i].state != 0) {
					// Knocked pins are moved off the 128-pixel view until resetPins puts them
					// back.
					pins[i].x = 1000;
					pins[i].y = 1000;
				}
			}
			break;
		case 5:
			// A strike uses a second, zeroed roll slot, keeping two slots per frame for
			// computeScores. Reaching frame 12 ends the game after two bonus strikes, and frame 11
			// after a bonus strike that follows a spare in frame 9.
			if (strikes[frameIndex]) {
				rollInFrame = 0;
				rollIndex++;
				if (rollIndex >= rollScores.length) {
					rollIndex = rollScores.length - 1;
				}
				rollScores[rollIndex] = 0;
				frameIndex++;
				if (frameIndex >= 12 || (frameIndex == 11 && !strikes[9])) {
					endGame();
				}
			} else {
				// An open tenth frame ends the game; after a spare, the frame moves to 10 for one
				// bonus roll.
				if (rollInFrame >= 1) {
					rollInFrame = 0;
					frameIndex++;
					if (frameIndex == 10) {
						if (pinsLeft[9] != 0) {
							endGame();
						}
					} else if (frameIndex >= 11) {
						endGame();
					}
				} else {
					// After a spare in frame 9 the first bonus roll is the only one, and after a
					// strike the second bonus roll is the last.
					if ((frameIndex == 11) || ((frameIndex == 10) && (!strikes[9]))) {
						endGame();
					} else {
						rollInFrame = 1;
					}
				}
			}
			break;
		case 7:
			for (int i = 0; i < 3; i++) {
				// All strike texts are hidden and the streak reset before the next state.
				if (strikeTexts[i] != null) strikeTexts[i].setVisible(false);
			}
			strikeStreak = 0;
			break;
		}
	}

	public void onStateEnter(int gameState) {
		switch (gameState) {
		case 0:
			if (rollInFrame == 0) {
				// Pins are reset only for a first roll, so a second roll faces what is left.
				resetPins();
			}
			power = 0;
			curve = 0;
			ball.reset();
			break;
		case 4:
			int totalPins = 0;
			for (int i = 0; i < 10; i++) {
				if (pins[i].state == 0) totalPins++;
			}
			pinsLeft[frameIndex] = totalPins;
			if (rollInFrame == 0) {
				firstRollPins = totalPins;
				// If 3 pins stand after the first roll, it scores 7; if 1 stands after the second,
				// that roll scores 10 - 1 - 7 = 2.
				rollScores[rollIndex] = 10 - totalPins;
			} else {
				rollScores[rollIndex] = 10 - totalPins - rollScores[rollIndex - 1];
			}
			if (frameIndex >= 2) {
				if (strikes[frameIndex]) {
					if (strikes[frameIndex - 1]) {
						if (strikes[frameIndex - 2]) {
							playSound(4);
						} else {
							playSound(4);
						}
					} else {
						playSound(4);
					}
				} else {
					playPinSound();
				}
			} else if (frameIndex >= 1) {
				if (strikes[frameIndex]) {
					if (strikes[frameIndex - 1]) {
						playSound(4);
					} else {
						playSound(4);
					}
				} else {
					playPinSound();
				}
			} else {
				if (strikes[frameIndex]) {
					playSound(4);
				} else {
					playPinSound();
				}
			}
			rollIndex++;
			// The roll index is clamped so it cannot run past the 24 slots.
			if (rollIndex >= rollScores.length) rollIndex = rollScores.length - 1;
			break;
		case 5:
			computeScores();
			break;
		case 7:
			// A strike needs a first roll that leaves no pin standing; anything else goes straight
			// to the pin result.
			if (rollInFrame >= 1) {
				setGameState(4);
				return;
			} else {
				for (int i = 0; i < 10; i++) {
					if (pins[i].state == 0) {
						setGameState(4);
						return;
					}
				}
			}
			frameCounter = 0;
			animFrame = 0;
			frameLimit = 50;
			strikeStreak = 0;
			// strikeStreak picks the text: 0 for a single strike, 1 after one strike, 2 after two or
			// more.
			if (frameIndex >= 2) {
				if (strikes[frameIndex - 1]) {
					if (strikes[frameIndex - 2]) {
						strikeStreak = 2;
					} else {
						strikeStreak = 1;
					}
				}
			} else if (frameIndex == 1) {
				if (strikes[frameIndex - 1]) {
					strikeStreak = 1;
				}
			}
			// The frame is marked a strike before state 4 counts its pins.
			strikes[frameIndex] = true;
			if (strikeStreak < 0 || strikeTexts[strikeStreak] == null) break;
			strikeTexts[strikeStreak].setVisible(true);
			strikeTexts[strikeStreak].setPosition(12, 34);
			break;
		}
	}
}

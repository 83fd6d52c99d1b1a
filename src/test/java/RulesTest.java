/*
 * Checks game pieces outside the menus. It loads BitImage from a resource and changes its bits,
 * then hits a Pin with the ball or a falling neighbour. It also bounces the Aimer's aim, narrows
 * the lane and wraps SpriteStrip frames. BitImage is loaded a second time through a loader whose
 * resource streams yield one byte per read, and its bits must match a normal load. Aimer is built
 * on the game from Phone.start, and the sprite check starts the game before creating an Image.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RulesTest {
	@Test
	public void bitImageLoadsEachLayoutAndChangesItsBits() throws Exception {
		BitImage image = new BitImage("/bits.img");
		assertEquals(136, image.getWidth());
		assertEquals(1, image.getHeight());
		// 136 pixels by 1 row packs into 136/8 = 17 bytes; the two-argument form with 0 gives
		// twice that, 34, for the same file.
		assertEquals(17, image.getBits().length);
		assertEquals(16, image.getBits()[16]);
		BitImage planes = new BitImage("/bits.img", 0);
		assertEquals(34, planes.getBits().length);
		assertEquals(116, planes.getBits()[33]);

		image.invert();
		// invert flips every bit, turning 16 (0x10) into 0xef; xor with 0xff at byte 16 flips it
		// back to 16.
		assertEquals((byte) 0xef, image.getBits()[16]);
		byte[] mask = new byte[17];
		mask[16] = (byte) 0xff;
		image.xorWith(mask);
		assertEquals(16, image.getBits()[16]);
		byte[] before = image.getBits().clone();
		// A 16-byte mask, one byte shorter than the bits, must leave every byte as it was.
		image.xorWith(new byte[16]);
		assertArrayEquals(before, image.getBits());

		// a stream that hands over one byte a read, as a jar's may hand over part of an entry
		ClassLoader trickle = new ClassLoader(RulesTest.class.getClassLoader()) {
			// Defining BitImage in this loader sends that class's Class.getResourceAsStream
			// lookups to the override below; every other name goes to the parent.
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("BitImage")) return super.loadClass(name, resolve);
				try {
					byte[] code = Files.readAllBytes(
							Paths.get(getParent().getResource("BitImage.class").toURI()));
					return defineClass(name, code, 0, code.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(getParent().getResourceAsStream(name)) {
					public int read(byte[] b, int off, int len) throws IOException {
						// Caps each bulk read at one byte, yet the bits built from this stream
						// must equal those of a normal load.
						return super.read(b, off, Math.min(len, 1));
					}
				};
			}
		};
		Object slow = trickle.loadClass("BitImage").getConstructor(String.class)
				.newInstance("/bits.img");
		assertArrayEquals(new BitImage("/bits.img").getBits(),
				(byte[]) slow.getClass().getMethod("getBits").invoke(slow));
	}

	@Test
	public void pinFallsAwayFromWhereItIsHit() {
		Pin[] none = new Pin[0];
		// Each row gives the ball's x at y 36, then the pin's expected state, x and y. A ball at
		// 53, right of the pin at 50, gives state 9 and shifts the pin left to 47; a ball at 39
		// shifts it right to 53.
		int[][] hits = { { 53, 9, 47, 30 }, { 46, 5, 50, 28 }, { 39, 1, 53, 33 } };
		for (int[] hit : hits) {
			Pin pin = pinAt(50, 30);
			assertTrue(pin.checkCollision(none, hit[0], 36));
			assertEquals(hit[1], pin.state);
			assertEquals(hit[2], pin.x);
			assertEquals(hit[3], pin.y);
		}
		Pin missed = pinAt(50, 30);
		// A ball at (53, 33) or (54, 36) misses, and the pin stays in state 0.
		assertFalse(missed.checkCollision(none, 53, 33));
		assertFalse(missed.checkCollision(none, 54, 36));
		assertEquals(0, missed.state);

		Pin falling = pinAt(46, 31);
		falling.state = 5;
		Pin knocked = pinAt(50, 30);
		// The ball at (0, 0) is far off, so only the falling neighbour can hit. From x 46, left of
		// the pin, it gives state 1; from x 52, on the right, it gives state 5.
		assertTrue(knocked.checkCollision(new Pin[] { falling }, 0, 0));
		assertEquals(1, knocked.state);
		falling.x = 52;
		knocked = pinAt(50, 30);
		assertTrue(knocked.checkCollision(new Pin[] { falling }, 0, 0));
		assertEquals(5, knocked.state);
	}

	private static Pin pinAt(int x, int y) {
		Pin pin = new Pin(null);
		pin.setPosition(new int[] { x, y });
		return pin;
	}

	@Test
	public void aimBouncesAndTheLaneNarrowsAsTheBallRolls() throws Exception {
		Aimer aimer = new Aimer(Phone.start());
		aimer.reset();
		int least = 128, most = 0;
		for (int i = 0; i < 100; i++) {
			aimer.update();
			least = Math.min(least, aimer.position);
			most = Math.max(most, aimer.position);
		}
		// Over 100 updates the aim runs between 8 and 92, turning back at each end.
		assertEquals(8, least);
		assertEquals(92, most);

		// advance returns true while the ball still rolls; in that time its height stays above -10
		// and minPos and maxPos close in.
		assertTrue(aimer.advance(30, 0, false));
		int minPos = aimer.minPos, maxPos = aimer.maxPos;
		while (aimer.advance(30, 0, false)) {
			assertTrue(aimer.height > -10);
		}
		assertTrue(aimer.minPos > minPos && aimer.maxPos < maxPos);
	}

	@Test
	public void spriteFramesWrap() throws Exception {
		Phone.start();
		// With 12 as the second argument, frame 13 reads back as 1, that is 13 mod 12.
		SpriteStrip strip = new SpriteStrip(Image.createImage(10, 120), 12);
		strip.setFrame(13);
		assertEquals(1, strip.getFrame());
	}
}

/*
 * Moves a figure drawn as a body strip and an arm strip, first sideways while aiming and then up
 * the screen. Call reset first: it sets the start values, and its scale of 99 marks the slope as
 * not yet computed. update sweeps position back and forth and records it as anchor. advance then
 * calls roll, which lowers height, rebuilds position from anchor along a slanted path, adds a
 * growing curve offset and clamps the result to lane bounds. advance returns false once height is
 * -10 or below.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Aimer {
	public int scale;
	public int anchor;
	public int accumulator;
	public int step;
	public int ratio;
	public int minPos;
	public int maxPos;
	private int tick;
	private int index;
	private boolean movingLeft;
	public SpriteStrip bodySprite;
	public SpriteStrip armSprite;
	public Random random = new Random();
	private Bowling game;
	private int direction;
	public int position;
	public int height;

	public Aimer(Bowling g) {
		this.game = g;
		initRatio();
		try {
			// The body strip has 12 frames, four groups of three chosen by step; the arm strip has
			// 4, one for each value of step / 3.
			this.bodySprite = new SpriteStrip(Image.createImage("/images/001.png"), 12);
			this.armSprite = new SpriteStrip(Image.createImage("/images/002.png"), 4);

		} catch (Exception localException) {
		}
	}

	public void reset() {
		this.accumulator = 0;
		this.step = 9;
		this.scale = 99;
		this.direction = -2;
		this.position = 80;
		this.height = 111;

		this.bodySprite.setPosition(this.position, this.height);
		this.armSprite.setPosition(this.position, this.height);

		this.bodySprite.setVisible(true);
		this.armSprite.setVisible(true);
	}

	public void update() {
		// The tests are strict, so a sweep starting at 80 in steps of 2 runs down to 8 and up to
		// 92 before it turns.
		if (this.position < 10) {
			this.direction = 2;
		} else if (this.position > 90) {
			this.direction = -2;
		}

		this.position += this.direction;

		int frame = 0;
		// Both branches keep the body frame inside the group step to step + 2 and step through it.
		// With step 9 on the else branch, frame 10 gives 10 - 1 - 9 = 0 and so 9, while frame 9
		// gives -1, which wraps to 2 and so 11.
		if (this.movingLeft) {
			frame = this.bodySprite.getFrame() + 1 - this.step > 2 ? 0 : this.bodySprite.getFrame() + 1
					- this.step;
		} else {
			frame = this.bodySprite.getFrame() - 1 - this.step < 0 ? 2 : this.bodySprite.getFrame() - 1
					- this.step;
		}
		frame += this.step;

		// Position always moves by 2, so the body frame changes on every other call.
		if (position % 4 == 0) {
			this.bodySprite.setFrame(frame);
		}

		this.bodySprite.setPosition(this.position, this.height);
		this.armSprite.setFrame(this.step / 3);
		this.armSprite.setPosition(this.position, this.height);
		this.anchor = this.position;
	}

	public boolean advance(int power, int curve, boolean right) {
		roll(power, curve, right);

		if (this.height > -10) {
			this.bodySprite.setPosition(this.position, this.height);
			this.armSprite.setPosition(this.position, this.height);
			return true;
		}
		return false;
	}

	public void draw(Graphics g) {
		this.armSprite.draw(g);
		this.bodySprite.draw(g);
	}

	public void roll(int power, int curve, boolean right) {
		// Height drops by power / 15 when that is at least 2, else by 1. Example: power 45 drops 3,
		// power 20 drops 1.
		if (power / 15 > 1)
			this.height -= power / 15;
		else {
			this.height--;
		}
		updatePosition();
		// The accumulator only grows, so the sideways shift increases. With curve 10 each call,
		// shifts run 0, 1, 1, 2.
		this.accumulator += curve;
		int shift = this.accumulator / 20;

		if (right)
			this.position += shift;
		else {
			this.position -= shift;
		}
		if (this.position < this.minPos)
			this.position = this.minPos;
		if (this.position > this.maxPos) {
			this.position = this.maxPos;
		}
		// Step picks the frame group by height. Above 89 it keeps its earlier value, which is 9
		// after reset, so the arm frame step / 3 falls from 3 to 0 as the figure climbs.
		if (this.height < 70)
			this.step = 0;
		else if (this.height < 80)
			this.step = 3;
		else if (this.height < 90) {
			this.step = 6;
		}
		int frame = 0;
		if (right)
			frame = this.bodySprite.getFrame() + 1 - this.step > 2 ? 0 : this.bodySprite.getFrame() + 1
					- this.step;
		else {
			frame = this.bodySprite.getFrame() - 1 - this.step < 0
					|| this.bodySprite.getFrame() - 1 - this.step > 2 ? 2 : this.bodySprite.getFrame() - 1
					- this.step;
		}
		frame += this.step;

		this.armSprite.setFrame(this.step / 3);
		this.bodySprite.setFrame(frame);
		this.bodySprite.setPosition(this.position, this.height);
	}

	/**
	 * Position is rebuilt from anchor on every call, so roll's curve shift is an offset from this
	 * straight path and is not added up across calls.
	 */
	public void updatePosition() {
		if (this.anchor == 64)
			this.position = this.anchor;
		else {
			if (this.scale == 99) {
				computeScale(this.anchor);
			}

			this.position = ((111 - this.height) / this.scale + this.anchor);
		}

		// lane bounds narrow as the ball travels up the screen
		this.minPos = (111 - this.height) / this.ratio;
		// Example: at height 71 the distance travelled is 40, which gives minPos 20 and maxPos 95.
		this.maxPos = ((111 - this.height) / -this.ratio + 125 - 10);
	}

	public void initRatio() {
		this.ratio = 2;
	}

	/**
	 * The slope bends the path toward x 64. Anchor 32 gives i 32 and j 17, so scale is -80 / -15 =
	 * 5, and after 40 pixels position is 40. An anchor right of 64 gives a negative scale.
	 */
	public void computeScale(int value) {
		int i = 0;
		int j = 0;
		if (this.anchor != 64)
			if (this.anchor < 64) {
				i = 64 - this.anchor;
				j = i * 34 / 64;
				this.scale = (-80 / (j - i));
			} else {
				i = this.anchor - 64;
				j = i * 34 / 64;
				this.scale = (-80 / (i - j));
			}
	}
}

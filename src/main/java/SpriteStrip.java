/*
 * Shows one frame at a time from a vertical strip image whose frames share its width. draw clips
 * to the current frame's rectangle and shifts the image so only that frame falls inside the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteStrip {
	protected int x;
	protected int y;
	protected boolean visible;
	protected boolean hidden;
	protected int frame;
	protected int frameHeight;
	protected int frameWidth;
	private int frameCount;
	Image image;

	SpriteStrip(Image image, int frameCount) {
		this.frameCount = frameCount;
		// Integer division drops leftover rows, so a 50-pixel image split into 4 frames gives
		// 12-pixel frames.
		this.frameHeight = image.getHeight() / frameCount;
		this.frameWidth = image.getWidth();
		this.image = image;
	}

	int getFrame() {
		return this.frame;
	}

	int getX() {
		return this.x;
	}

	int getY() {
		return this.y;
	}

	void setFrame(int frame) {
		// Frame indexes wrap, so frame 13 of 12 shows frame 1 and frame -1 shows frame 11.
		this.frame = (frame % this.frameCount + this.frameCount) % this.frameCount;
	}

	void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		if (y <= 128 && y + frameHeight >= 0)
			hidden = false;
		else
			hidden = true;

		hidden = false;
	}

	void setVisible(boolean visible) {
		this.visible = visible;
	}

	boolean isVisible() {
		return this.visible;
	}

	void draw(Graphics g) {
		if (this.visible && !this.hidden) {
			// frames are stacked vertically; clip to the current one
			g.setClip(this.x, this.y, this.frameWidth, this.frameHeight);
			// Frame 2 with a frame height of 16 draws the image 32 pixels above y. After drawing,
			// the clip is reset to 0, 0, 128 by 128.
			g.drawImage(this.image, this.x, this.y - this.frame * frameHeight,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, 128, 128);
		}
	}
}

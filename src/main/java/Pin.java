/**
 * A bowling pin. State 0 means standing, and states 1 to 9 set a sideways speed, from 4 right
 * through none at 5 to 4 left. tick applies that speed, plus 2 up per call, while timer counts
 * down. checkCollision sets the state, a timer of 15 to 30 and a small jump. A falling pin 1 or 2
 * rows below at a matching offset triggers it first; otherwise the pin's place across the ball's
 * 15-wide box decides. Example: ball x 50 and pin x 56 give state 4, x 60 and 4 up, then 16 ticks
 * of 1 right and 2 up. A pin never matches itself, because the row test excludes its own y.
 */
public class Pin {
	public int x;
	public int y;
	public byte state;
	public byte timer = 0;

	private Bowling game;

	public Pin(Bowling game) {
		this.game = game;
		this.state = 0;
	}

	public void setPosition(int[] position) {
		this.x = position[0];
		this.y = position[1];
	}

	public boolean overlaps(Pin b) {
		return false;
	}

	public void tick() {
		if (this.timer != 0) {
			this.timer--;
			switch (this.state) {
			case 1:
				this.x += 4;
				break;
			case 2:
				this.x += 3;
				break;
			case 3:
				this.x += 2;
				break;
			case 4:
				this.x += 1;
				break;
			case 5:
				break;
			case 6:
				this.x -= 1;
				break;
			case 7:
				this.x -= 2;
				break;
			case 8:
				this.x -= 3;
				break;
			case 9:
				this.x -= 4;
			}

			this.y -= 2;
		}
	}

	// checks for a hit by a falling pin first, then by the ball
	public boolean checkCollision(Pin[] pins, int ballX, int ballY) {
		byte currentPin = 0;
		while (currentPin < pins.length) {
			if ((pins[currentPin].state != 0) && (this.y + 1 <= pins[currentPin].y)
					&& (this.y + 2 >= pins[currentPin].y)) {
				if (this.x - 4 == pins[currentPin].x) {
					this.state = 1;
					this.timer = 15;
					return true;
				}
				if ((this.x - 4 < pins[currentPin].x) && (this.x + 2 > pins[currentPin].x)) {
					this.state = 3;
					this.x -= 2;
					this.y -= 3;
					this.timer = 15;
					return true;
				}
				if (this.x + 2 == pins[currentPin].x) {
					this.state = 5;
					this.y -= 2;
					this.timer = 15;
					return true;
				}
				if ((this.x + 2 < pins[currentPin].x) && (this.x + 4 > pins[currentPin].x)) {
					this.state = 7;
					this.x += 2;
					this.y -= 3;
					this.timer = 15;
					return true;
				}
				if (this.x + 4 == pins[currentPin].x) {
					this.state = 9;
					this.timer = 15;
					return true;
				}
			}
			currentPin++;
		}

		if ((ballY - 4 >= this.y) && (ballY - 7 <= this.y) && (ballX - 3 <= this.x)
				&& (ballX + 11 >= this.x)) {
			if (ballX - 3 == this.x) {
				this.state = 9;
				this.x -= 3;
				this.timer = 16;
				return true;
			}
			if ((ballX - 2 == this.x) || (ballX - 1 == this.x)) {
				this.state = 8;
				this.y -= 1;
				this.x -= 4;
				this.timer = 16;
				return true;
			}
			if ((ballX == this.x) || (ballX + 1 == this.x)) {
				this.state = 7;
				this.y -= 3;
				this.x -= 3;
				this.timer = 16;
				return true;
			}
			if ((ballX + 2 == this.x) || (ballX + 3 == this.x)) {
				this.state = 6;
				this.y -= 4;
				this.x -= 4;
				this.timer = 16;
				return true;
			}
			if (ballX + 4 == this.x) {
				this.state = 5;
				this.y -= 2;
				this.timer = 17;
				return true;
			}
			if ((ballX + 5 == this.x) || (ballX + 6 == this.x)) {
				this.state = 4;
				this.y -= 4;
				this.x += 4;
				this.timer = 16;
				return true;
			}
			if ((ballX + 7 == this.x) || (ballX + 8 == this.x)) {
				this.state = 3;
				this.y -= 3;
				this.x += 3;
				this.timer = 16;
				return true;
			}
			if ((ballX + 9 == this.x) || (ballX + 10 == this.x)) {
				this.state = 2;
				this.y -= 1;
				this.x += 4;
				this.timer = 16;
				return true;
			}
			if (ballX + 11 == this.x) {
				this.state = 1;
				this.y += 3;
				this.x += 3;
				this.timer = 30;
				return true;
			}
		}
		return false;
	}
}

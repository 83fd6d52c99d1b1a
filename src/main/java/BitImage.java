/*
 * Holds a bitmap with one bit per pixel, eight pixels per byte, either blank or read from a
 * resource. Callers can flip every bit, or XOR in another bitmap of the same byte length. getBits
 * returns the live array, so writes through it change this image.
 */
import java.io.DataInputStream;

public class BitImage {
	private int width;
	private int height;
	private byte[] bits;

	public BitImage(int w, int h) {
		this.width = w;
		this.height = h;
		this.bits = new byte[w * h / 8];
	}

	public BitImage(String path) throws Exception {
		load(path, false);
	}

	public BitImage(String path, int i) throws Exception {
		load(path, true);
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public byte[] getBits() {
		return this.bits;
	}

	public void invert() {
		for (int i = 0; i < this.bits.length; i++)
			this.bits[i] = ((byte) (this.bits[i] ^ 0xFFFFFFFF));
	}

	public void xorWith(byte[] image) {
		if (image.length != this.bits.length) {
			return;
		}
		for (int i = 0; i < this.bits.length; i++)
			this.bits[i] = ((byte) (this.bits[i] ^ image[i]));
	}

	// header: one byte width, two bytes height (big-endian), then 1-bit pixel data
	private void load(String path, boolean split) throws Exception {
		DataInputStream is = new DataInputStream(getClass().getResourceAsStream(path));
		byte[] header = new byte[3];
		is.readFully(header);
		// Adding 256 and taking % 256 turns a signed byte into 0 to 255. Header bytes 1 and 44
		// give a height of 300.
		this.width = ((header[0] + 256) % 256);
		this.height = ((header[1] + 256) % 256 << 8 | (header[2] + 256) % 256);
		// A split load reads twice the bytes of one width by height bitmap, and readFully fills
		// the whole buffer.
		if (split)
			this.bits = new byte[this.width * this.height / 8 * 2];
		else {
			this.bits = new byte[this.width * this.height / 8];
		}

		is.readFully(this.bits);
		is.close();
	}
}

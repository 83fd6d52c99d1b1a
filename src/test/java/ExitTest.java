import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		Bowling game = Phone.start();
		Phone.menu();
		Phone.select("Exit");
		// the emulator's launcher takes over from the destroyed MIDlet
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}
}

/*
 * Full-screen canvas that either runs the game or acts as a timed screen, chosen by flag bit
 * 0x1000. In game mode, key presses go to onKeyInput and repeats and releases go to onSignal,
 * while a thread started by the constructor calls onTick and repaints at a fixed pace. Otherwise
 * the thread waits out the delay, or a key release when bit 0x400 is set, and then calls
 * handleCommand with 0x400 added.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class BowlingCanvas extends FullCanvas implements Runnable
{
  private Bowling game;
  private int delay;
  private int flags;
  private long lastTime;

  public BowlingCanvas(Bowling game, int delay, int flags)
  {
    this.game = game;
    this.delay = delay;
    this.flags = flags;

    // The thread starts at once, so in game mode gameStarted must already be true, or the loop
    // ends on its first check.
    new Thread(this).start();
  }

  protected void paint(Graphics g)
  {
    this.game.paintScreen(g);
  }

  protected void keyPressed(int code)
  {
    if ((this.flags & 0x1000) != 0)
    {
      this.game.onKeyInput(code);
    }
  }

  protected void keyRepeated(int code)
  {
    if ((this.flags & 0x1000) != 0)
    {
      this.game.onSignal(code);
    }
  }

  protected void keyReleased(int code)
  {
    if ((this.flags & 0x1000) != 0)
    {
      this.game.onSignal(code);
    }
    else if ((this.flags & 0x400) != 0)
    {
      // wakes the waiting timer thread early
      synchronized (this) {
        notifyAll();
      }
    }
  }

  public void run()
  {
    if ((this.flags & 0x1000) != 0)
    {
      // game loop: about 50 ms per frame; state 4 is held for 4 seconds before moving to state 5
      while (this.game.gameStarted) {
        if (!this.game.gameActive) {
          continue;
        }
        this.game.onTick();
        repaint();
        serviceRepaints();

        // lastTime starts at 0, so the first frame never sleeps. Later, a tick that took 10 ms
        // sleeps 40 ms to fill out the 50.
        long timeSpent = System.currentTimeMillis() - this.lastTime;

        if (this.game.gameState == 4)
        {
          if (timeSpent < 4000L) {
            try {
              Thread.sleep(4000L - timeSpent);
            }
            catch (Exception e)
            {
            }
          }
          this.lastTime = System.currentTimeMillis();
          this.game.setGameState(5);
        }
        else
        {
          if (timeSpent < 50L) {
            try {
              Thread.sleep(50L - timeSpent);
            }
            catch (Exception e)
            {
            }

          }
          this.lastTime = System.currentTimeMillis();
        }
      }
    }
    else
    {
      // timed screen: wait for the delay or a key release, then report back
      synchronized (this) {
        try {
          // A delay of 0 waits until a notify arrives.
          wait(this.delay);
        } catch (Exception e) {
        }
      }
      this.game.handleCommand(this.flags | 0x400, false);
    }
  }

}

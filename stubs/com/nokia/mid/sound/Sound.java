package com.nokia.mid.sound;

/**
 * Stand-in for the phone's own Nokia UI class: a tune for the phone's speaker. There is no speaker
 * here, so it plays nothing.
 */
public class Sound
{
  public static final int FORMAT_TONE = 1;

  public Sound(byte[] data, int type)
  {
  }

  public void setGain(int gain)
  {
  }

  public void play(int loop)
  {
  }
}

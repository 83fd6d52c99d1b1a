package com.nokia.mid.ui;

/**
 * Stand-in for the phone's own Nokia UI class: the phone's backlight. There is none here, so
 * setting it does nothing.
 */
public class DeviceControl
{
  public static void setLights(int num, int level)
  {
  }
}

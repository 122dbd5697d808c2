/*
 * Pairs one route leg's display text with its integer duration in seconds.
 */
package com.beltevia.direction;

public class Duration
{
  public String text;
  public int value;
  
  public Duration(String text, int value)
  {
    this.text = text;
    this.value = value;
  }
}

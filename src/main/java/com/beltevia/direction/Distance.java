/*
 * Pairs one route leg's display text with its integer distance in meters.
 */
package com.beltevia.direction;

public class Distance
{
  public String text;
  public int value;
  
  public Distance(String text, int value)
  {
    this.text = text;
    this.value = value;
  }
}

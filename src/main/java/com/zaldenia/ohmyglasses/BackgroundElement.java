/*
 * Holds seven integers as a serializable record, filled either from seven separate arguments or
 * from an array.
 */
package com.zaldenia.ohmyglasses;

import java.io.Serializable;

public class BackgroundElement implements Serializable
{
  private static final long serialVersionUID = 1L;
  int[] Param = new int[7];
  
  public BackgroundElement(int value0, int value1, int value2, int value3, int value4, int value5, int value6)
  {
    this.Param[0] = value0;
    this.Param[1] = value1;
    this.Param[2] = value2;
    this.Param[3] = value3;
    this.Param[4] = value4;
    this.Param[5] = value5;
    this.Param[6] = value6;
  }
  
  /**
   * Copies only the first seven entries; a shorter array throws ArrayIndexOutOfBoundsException,
   * and any extra entries are ignored.
   */
  public BackgroundElement(int[] values)
  {
    for (int i = 0; i < this.Param.length; i++)
    {
      this.Param[i] = values[i];
    }
  }
}

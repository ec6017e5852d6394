package com.talbeza.android.nflifebrowser.webkit;

/**
 * Each constant's nativeValue is given explicitly, so reordering the constants does not change it.
 */
public enum ExtrasType
{
  NONE(0), 
  FIND(1), 
  SELECTION(2), 
  CURSOR_RING(3);

  final int nativeValue;

  private ExtrasType(int value)
  {
    this.nativeValue = value;
  }
}

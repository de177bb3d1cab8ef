/*
 * Pairs an int-to-int SparseIntArray of counts with a general HashMap, and declares no methods.
 */
package app.common;

import android.util.SparseIntArray;

import java.util.HashMap;

public class IdCounter
{
  private SparseIntArray counts = new SparseIntArray();
  private HashMap values = new HashMap<>();
}

/*
 * Adapts a java.util.Vector to the Collectionable collection calls and maps 1-based numeric
 * indexes to the vector's 0-based positions. canHandle must first succeed with a Vector. It stores
 * the vector in the shared field, and item, add, count, _NewEnum and remove all work on that
 * field, so they fail on null before then. Errors are reported as AutomationException with one
 * fixed code, sometimes with a message constant.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

/** <p>Exposes a java.util.Vector as a COM collection.</p>
 */
public class JavaUtilVectorCollector implements Collectionable
{
  /**
   * Holds the caller's Vector itself, assigned by canHandle, so edits made here change that
   * caller's object.
   */
  Vector vector;

  /**
   * An array argument is reduced to its first element. A Number n reads element n-1, so 1 gives
   * the first element. A null element or a non-number index throws AutomationException without
   * logging.
   */
  public java.lang.Object item(java.lang.Object index) throws AutomationException
  {
    if (index != null && index.getClass().isArray())
      index = Array.get(index, 0);

    if (index != null && index instanceof Number)
    {
      int i = ((Number)index).intValue() - 1; // (1 based)
      Object object = vector.elementAt(i);
      if (object == null)
        throw new AutomationException(2147614725L);
      return object;
    }
    else
    {
      throw new AutomationException(2147614725L);
    }
  }

  /**
   * Inserts keyObj before or after one anchor, given as a 1-based Number or as an element matched
   * by equals, or appends it when no anchor is given.
   */
  public void add(Object keyObj, Object clazz, Object before, Object after) 
    throws AutomationException
  {
    // Logged before validation, so a rejected clazz still shows in the debug log.
    Log.log(Log.LEVEL_DEBUG, decodeString("") + clazz);

    if (clazz != null)
      throw new AutomationException(
         2147614725L, 
         Messages.KEY_CANNOT_BE_SPECIFIED);

    if (before != null)
    {
      if (after != null)
        throw new AutomationException(
           2147614725L, 
           Messages.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);

      int index = -1;

      // index instead of object
      if (before instanceof Number)
      {
        // before=3 inserts at index 2, which pushes the old third element back. The numeric path
        // returns only when Dispatch.branchFlag is 0.
        index = ((Number)before).intValue() - 1; // 1 based
        if (Dispatch.branchFlag == 0) {vector.insertElementAt(keyObj, index);
          return;}
      }

      // object itself?
      index = vector.indexOf(before);
      if (index == -1)
        throw new AutomationException(
           2147614725L, 
           Messages.BEFORE_OBJECT_NOT_FOUND);
      vector.insertElementAt(keyObj, index);
    }
    else if (after != null)
    {
      if (before != null)
        throw new AutomationException(
           2147614725L, 
           Messages.BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED);

      int index = -1;

      // index instead of object?
      if (after instanceof Number)
      {
        // after=2 becomes index 1, and inserting at 1+1 puts keyObj right after the second
        // element, the same position the List collector reaches without the minus one.
        index = ((Number)after).intValue() - 1; // 1 based
        if (Dispatch.branchFlag == 0) {vector.insertElementAt(keyObj, index + 1);
          return;}
      }

      // object itself?
      index = vector.indexOf(after);
      if (index == -1)
        throw new AutomationException(
           2147614725L, 
           Messages.AFTER_OBJECT_NOT_FOUND);
      vector.insertElementAt(keyObj, index + 1);
    }
    else
    {
      vector.addElement(keyObj);
    }
  }

  public int count() throws AutomationException
  {
    return vector.size();
  }

  /**
   * Enumerates the vector's current elements through its own elements() view.
   */
  public java.util.Enumeration _NewEnum() throws AutomationException
  {
    return new EnumerationWrapper(vector.elements());
  }

  /**
   * A Number n removes position n-1. Otherwise the first equal element is removed, or
   * OBJECT_NOT_FOUND is thrown.
   */
  public void remove(Object object) throws AutomationException
  {
    if (object == null)
      throw new AutomationException(2147614725L);

    int index = -1;

    // index instead of object?
    if (object instanceof Number)
    {
      index = ((Number)object).intValue() - 1; // 1 based
      vector.removeElementAt(index);
      if (Dispatch.branchFlag == 0) return;
    }

    // object itself?
    if (!vector.removeElement(object))
      throw new AutomationException(2147614725L, Messages.OBJECT_NOT_FOUND);

  }

  /**
   * Accepts only a Vector. On false the previously stored vector is kept.
   */
  public boolean canHandle(Object obj)
  {
    if (obj instanceof Vector)
    {
      this.vector = (Vector)obj;
      return true;
    }
    return false;
  }






/**
 * Each char is XORed with one of five keys, picked by its index modulo 5.
 */
private static String decodeString(String a) {

               char[] c=a.toCharArray();
               int len=c.length;
               for (int i = 0; i < len; i++) {
                     char d = c[i];
                     switch (i % 5) {
            case 0: d = (char) (d ^ 0x29); break;
           case 1: d = (char) (d ^ 0x55); break;
           case 2: d = (char) (d ^ 0x47); break;
           case 3: d = (char) (d ^ 0x0B); break;
           default: d = (char) (d ^ 0x7A); break;
        }

                     c[i]=d;
               }

              return new String(c);
        }

}

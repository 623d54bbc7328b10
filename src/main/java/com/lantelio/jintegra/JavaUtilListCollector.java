/*
 * Adapts a java.util.List to the Collectionable collection calls and maps the 1-based numeric
 * indexes that callers pass to the list's 0-based positions. canHandle must first succeed with a
 * List. It stores that list in the shared field, and the other methods then read or change it
 * directly. Failures are reported as AutomationException with one fixed code, sometimes with a
 * message constant.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.List;

/** <p>Exposes a java.util.List as a COM collection.</p>
 */

public class JavaUtilListCollector implements Collectionable
{
  /**
   * Set only by canHandle and null until then. This is the caller's list itself, so changes made
   * here are visible to every other holder of it.
   */
  List list;

  JavaUtilListCollector() throws ClassNotFoundException
  {
     // fails if the required class cannot be loaded
     Class.forName(decodeString(""));
  }

  /**
   * An array index is reduced to its first element. A Number n then selects position n-1, so 1
   * returns the first element. A stored null or a non-number index ends in AutomationException,
   * and a non-number is logged first.
   */
  public Object item(Object index) throws AutomationException
  {
    if (index != null && index.getClass().isArray())
      index = Array.get(index, 0);

    if (index != null && index instanceof Number)
    {
      int i = ((Number)index).intValue() - 1; // (1 based)
      Object object = list.get(i);
      if (object == null)
        throw new AutomationException(2147614725L);
      return object;
    }
    else
    {
      Log.logError(Messages.translate(Messages.PARAMETER_NOT_A_NUMBER, index));
      throw new AutomationException(2147614725L);
    }
  }

  /**
   * Inserts keyObj relative to at most one anchor, which may be a 1-based Number or an element
   * found by equals. With no anchor, keyObj is appended.
   */
  public void add(Object keyObj, Object clazz, Object before, Object after) 
   throws AutomationException
  {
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

      // index instead of object?
      if (before instanceof Number)
      {
        // before=1 gives index 0, so keyObj becomes the first element. This path returns only when
        // Dispatch.branchFlag is 0; otherwise the number is searched for as an element below.
        index = ((Number)before).intValue() - 1; // 1 based
        if (Dispatch.branchFlag == 0) {list.add(index, keyObj);
          return;}
      }

      // object itself?
      index = list.indexOf(before);
      if (index == -1)
        throw new AutomationException(
          2147614725L, 
          Messages.BEFORE_OBJECT_NOT_FOUND);
      list.add(index, keyObj);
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
        // There is no minus one here: after=2 gives index 2, so [a,b,c] becomes [a,b,x,c].
        index = ((Number)after).intValue(); // 1 based
        if (Dispatch.branchFlag == 0) {list.add(index, keyObj);
          return;}
      }

      // object itself?
      index = list.indexOf(after);
      if (index == -1)
        throw new AutomationException(
          2147614725L, 
          Messages.AFTER_OBJECT_NOT_FOUND);
      // Steps past the found element so that keyObj lands after it.
      index++;
      list.add(index, keyObj);
    }
    else
    {
      list.add(keyObj);
    }
  }

  public int count() throws AutomationException
  {
    return list.size();
  }

   public java.util.Enumeration _NewEnum() throws AutomationException
  {
    return new EnumerationWrapper(new ListIteratorAdapter(list.listIterator()));
  }

  /**
   * A Number n removes position n-1. Any other object removes its first equal element, and if none
   * exists OBJECT_NOT_FOUND is thrown.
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
      list.remove(index);
      if (Dispatch.branchFlag == 0) return;
    }

    // object itself?
    if (!list.remove(object))
      throw new AutomationException(2147614725L, Messages.OBJECT_NOT_FOUND);
  }

  public boolean canHandle(Object obj)
  {
    if (obj instanceof List)
    {
      list = (List)obj;
      return true;
    }
    else
    {
      return false;
    }
  }



  /**
   * XORs each char with a key chosen by its position modulo 5.
   */
  private static String decodeString(String a) {
               char[] c=a.toCharArray();
               int len=c.length;
               for (int i = 0; i < len; i++) {
                     char d = c[i];
                     switch (i % 5) {
            case 0: d = (char) (d ^ 0x72);break;
           case 1: d = (char) (d ^ 0x56);break;
           case 2: d = (char) (d ^ 0x20);break;
           case 3: d = (char) (d ^ 0x09);break;
           default: d = (char) (d ^ 0x2B);break;
        }

                     c[i]=d;
               }

              return new String(c);
        }


}

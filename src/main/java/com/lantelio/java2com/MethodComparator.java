package com.lantelio.java2com;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders methods by name, then by their full signature, so that the order of
 * methods, and with it their dispatch ids, is the same from run to run.
 */
class MethodComparator implements Comparator
{
	public int compare(Object first, Object second)
	{
		// Anything other than a Method throws ClassCastException.
		Method method1 = (Method)first;
		Method method2 = (Method)second;
		int result = method1.getName().compareTo(method2.getName());
		if (result != 0)
		{
			return result;
		}
		// toString holds the modifiers, return type, class and parameters, so overloads that share
		// a name still get a fixed order.
		return method1.toString().compareTo(method2.toString());
	}
}

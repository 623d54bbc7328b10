/*
 * Holds objects once each, compared by identity, in an array that grows by 64 slots when full.
 */
package com.lantelio.jintegra;

class UniqueObjectList
{
	private final static int CHUNK_SIZE=64;
	Object[] items=new Object[CHUNK_SIZE];
	int size=0;

	void addIfAbsent(Object o)
	{
		for(int i=0;i<size;i++)
		{
			if(items[i]==o)
				return;
		}

		if(size==items.length)
		{
			Object[] temp=items;
			items=new Object[items.length+CHUNK_SIZE];
			System.arraycopy(temp,0,items,0,temp.length);
		}
		items[size++]=o;
	}
}

/*
 * Holds an arbitrary object together with an int position; both can be read and replaced after
 * construction.
 */
package trx.util;

import java.io.Serializable;

public class IndexItem implements Serializable
{
	private Object indexedItem;
	private int pointer;
	
	/**
	 * Package-private, so only classes in trx.util can create items.
	 */
	IndexItem(Object item, int index)
	{
		indexedItem = item;
		pointer = index;
	}

	public Object getIndexedItem() {
		return indexedItem;
	}

	public void setIndexedItem(Object indexedItem) {
		this.indexedItem = indexedItem;
	}

	public int getPointer() {
		return pointer;
	}

	public void setPointer(int pointer) {
		this.pointer = pointer;
	}
}

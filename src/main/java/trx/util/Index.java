package trx.util;

import java.io.Serializable;

/**
 * One entry of a sorted key index: the key and the pointer to the element
 * it indexes.
 */
public class Index implements Serializable
{
	private String key;
	private int pointer;

	public Index(String key, int pointer)
	{
		this.key = key;
		this.pointer = pointer;
	}

	public String getKey() {
		return key;
	}

	public int getPointer() {
		return pointer;
	}

	public void setPointer(int pointer) {
		this.pointer = pointer;
	}
}

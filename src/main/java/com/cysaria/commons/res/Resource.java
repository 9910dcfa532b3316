package com.cysaria.commons.res;

import java.util.Hashtable;

/**
 * Static registry of named resources, such as the ConfigResource that Config keeps under
 * "DefaultConfig".
 */
public class Resource
{
	private static Hashtable resources = new Hashtable();

	public static Object get(String name)
	{
		return resources.get(name);
	}

	public static void put(String name, Object value)
	{
		resources.put(name, value);
	}

	public static void remove(String name)
	{
		resources.remove(name);
	}
}

// Stand-in for Play Games' AnnotatedData: wraps a loaded value.
package com.google.android.gms.games;

public class a_2<T>
{
	private final T value;

	a_2( T value )
	{
		this.value = value;
	}

	// get
	public T a()
	{
		return value;
	}
}

// Stand-in for Play services' Task: it completes at once with its result.
package b.a.a.a.f;

public class d<T>
{
	private final T result;

	public d( T result )
	{
		this.result = result;
	}

	// isSuccessful
	public boolean c()
	{
		return true;
	}

	// getResult
	public T b()
	{
		return result;
	}

	// addOnCompleteListener: the task is already complete, so the listener runs now.
	public d<T> a( a_2<T> listener )
	{
		listener.a( this );
		return this;
	}
}

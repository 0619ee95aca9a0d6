// Stand-in for Play services' OnCompleteListener.
package b.a.a.a.f;

public interface a_2<T>
{
	// onComplete
	void a( d<T> task );
}

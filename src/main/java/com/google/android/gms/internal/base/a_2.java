package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for creating remote interface proxies around Binders.
 */
public class a_2 implements IInterface
{
    /**
     * All transactions go to this binder; asBinder hands the same instance out.
     */
    private final IBinder remote;
    private final String descriptor;

    protected a_2( IBinder remote, String descriptor )
    {
        this.remote     = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder()
    {
        return remote;
    }

    /**
     * Creates a new {@link Parcel} object with the interface token written into it.
     */
    protected final Parcel l()
    {
        final Parcel parcel = Parcel.obtain();
        // The interface token goes first because the receiving side checks it before it reads any
        // arguments.
        parcel.writeInterfaceToken( descriptor );
        return parcel;
    }

    /**
     * Recycles the parameter Parcel, calls <code>transact</code> with the given parameters and returns the reply (after readException).
     */
    protected final Parcel a( int code, Parcel parcel ) throws RemoteException
    {
        // The caller owns the returned reply and must recycle it. The request parcel is always
        // recycled here, whether or not the call succeeds.
        Parcel reply = Parcel.obtain();
        try
        {
            remote.transact( code, parcel, reply, 0 );
            reply.readException();
        }
        catch ( final RuntimeException exc )
        {
            // A runtime failure, including one that readException raises from the remote side,
            // releases the reply before it propagates.
            reply.recycle();
            throw exc;
        }
        finally
        {
            parcel.recycle();
        }
        return reply;
    }

    /**
     * Recycles the parameter Parcel and calls <code>transact</code> with the given parameters.
     */
    protected final void b( int code, Parcel parcel ) throws RemoteException
    {
        Parcel reply = Parcel.obtain();
        try
        {
            remote.transact( code, parcel, reply, 0 );
            reply.readException();
        }
        finally
        {
            parcel.recycle();
            reply.recycle();
        }
    }

    /**
     * Recycles the parameter Parcel and calls <code>transact</code> with the given code as a oneway call.
     */
    protected final void c( int code, Parcel parcel )
    {
        try
        {
            try
            {
                // A oneway call does not wait for the remote side, so no reply parcel is passed.
                remote.transact( code, parcel, null, IBinder.FLAG_ONEWAY );
            }
            finally
            {
                parcel.recycle();
            }
        }
        catch ( final Throwable exc )
        {
            // Checked exceptions such as RemoteException leave this method undeclared.
            throw sneakyThrow( exc );
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // The cast is erased, so the original Throwable is thrown unchanged. The RuntimeException
        // return type only lets callers write "throw".
        throw ( T )thrown;
    }
}

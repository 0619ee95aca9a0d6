/*
 * Exposes static native methods from the library named player, which the static initializer loads
 * on the first use of the class, so every call depends on that library being packaged.
 */
package com.zr.music.ride;

public class GameActivity
{
    static
    {
        System.loadLibrary( "player" );
    }

    public static native void setBeatDetectionCoef( float val );

    public static native void setLowPassFilterValue( float val );

    public static native void setTempFileName( String name );

    public static native int analyzeFileFromStorage( String filename );

    public static native int getDecodeProgress();

    public static native void startProcessData();

    public static native void cleanAnalyzer();

    public static native void abortProcessing();
}

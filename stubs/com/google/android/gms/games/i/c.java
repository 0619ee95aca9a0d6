// Stand-in for Play Games' LeaderboardScore: one player's score on a leaderboard.
package com.google.android.gms.games.i;

public class c
{
	private final long rawScore;

	public c( long rawScore )
	{
		this.rawScore = rawScore;
	}

	// getRawScore
	public long q1()
	{
		return rawScore;
	}
}

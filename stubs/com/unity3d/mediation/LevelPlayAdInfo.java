// Stand-in for LevelPlay's ad info: revenue of one impression (USD).
package com.unity3d.mediation;

public final class LevelPlayAdInfo {
    private final double revenue;

    public LevelPlayAdInfo(double revenue) { this.revenue = revenue; }

    public double getRevenue() { return revenue; }
}

// Stand-in for LevelPlay's ad error: 509 no fill (load), 510 ad not ready (show).
package com.unity3d.mediation;

public final class LevelPlayAdError {
    private final String adUnitId;
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayAdError(String adUnitId, int errorCode, String errorMessage) {
        this.adUnitId = adUnitId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    @Override public String toString() { return errorCode + " " + errorMessage + " (" + adUnitId + ")"; }
}

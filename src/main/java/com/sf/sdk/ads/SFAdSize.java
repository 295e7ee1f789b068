/*
 * Three fixed banner sizes in dp; the private constructor means only BANNER, LEADER and MREC can
 * exist, so two sizes can be compared with ==.
 */
package com.sf.sdk.ads;

/**
 * Size of a banner ad, in dp.
 */
public final class SFAdSize {

    public static final SFAdSize BANNER = new SFAdSize(320, 50);

    public static final SFAdSize LEADER = new SFAdSize(728, 90);

    public static final SFAdSize MREC = new SFAdSize(300, 250);

    private final int width;

    private final int height;

    private SFAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}

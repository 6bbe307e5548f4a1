package com.welvavex.skyplot.common;

/**
 * A point on the sky plot canvas, in pixels.
 */
public class Coordinate {

	private float mXCoordinate;
	private float mYCoordinate;

	public float getXCoordinate() {
		return mXCoordinate;
	}

	public void setXCoordinate(float xCoordinate) {
		mXCoordinate = xCoordinate;
	}

	public float getYCoordinate() {
		return mYCoordinate;
	}

	public void setYCoordinate(float yCoordinate) {
		mYCoordinate = yCoordinate;
	}
}

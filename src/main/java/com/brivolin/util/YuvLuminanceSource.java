/*
 * Gives ZXing the frame's Y bytes as grey levels and keeps the array it was given; the chroma
 * bytes after width * height are never read.
 */
package com.brivolin.util;

import com.google.zxing.LuminanceSource;

import java.util.Arrays;

/**
 * Luminance of a whole camera preview frame (NV21), for QR decoding: the frame's Y plane, which
 * is its first width * height bytes.
 */
public final class YuvLuminanceSource extends LuminanceSource {
	private final byte[] yuvData;

	public YuvLuminanceSource(byte[] yuvData, int width, int height) {
		super(width, height);
		this.yuvData = yuvData;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Row y starts at byte y * width; a caller's row buffer is reused when it is at least
		// width bytes long.
		System.arraycopy(yuvData, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		return Arrays.copyOf(yuvData, getWidth() * getHeight());
	}
}

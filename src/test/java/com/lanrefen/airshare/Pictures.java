/*
 * Encodes an RGB image of the requested size as PNG bytes in memory, for tests that write pictures
 * and then check their width.
 */
package com.lanrefen.airshare;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Test pictures made on the spot. */
final class Pictures {
	private Pictures() {
	}

	/**
	 * Zero or negative sizes make BufferedImage throw.
	 */
	static byte[] png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xff0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

package com.zenralia.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A Gaussian-like blur done in Java (two box blur passes each way), safe on any thread.
 */
public class BlurUtil {

	/** A blurred copy of source; source itself is left as it is. */
	public static Bitmap blur(Context context, Bitmap source, int radius) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		int[] turned = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			boxBlurRows(pixels, turned, w, h, radius);
			boxBlurRows(turned, pixels, h, w, radius);
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/** Blurs each row of in (w wide, h high) and writes it as a column of out (h wide). */
	private static void boxBlurRows(int[] in, int[] out, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int c = in[row + Math.min(Math.max(i, 0), w - 1)];
				a += c >>> 24;
				red += (c >> 16) & 255;
				g += (c >> 8) & 255;
				b += c & 255;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
				int add = in[row + Math.min(x + r + 1, w - 1)];
				int drop = in[row + Math.max(x - r, 0)];
				a += (add >>> 24) - (drop >>> 24);
				red += ((add >> 16) & 255) - ((drop >> 16) & 255);
				g += ((add >> 8) & 255) - ((drop >> 8) & 255);
				b += (add & 255) - (drop & 255);
			}
		}
	}
}

package com.zenralia.entity;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Image loading listener that ignores all callbacks.
 */
public class EmptyImageListener implements com.b.a.b.f.a_2 {

	/**
	 * All four overloads differ only by parameter list. Each must stay empty for the class to
	 * ignore every callback.
	 */
	@Override
	public void a(String imageUri, View view) {

	}

	@Override
	public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {

	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {

	}

	@Override
	public void b(String imageUri, View view) {

	}

}

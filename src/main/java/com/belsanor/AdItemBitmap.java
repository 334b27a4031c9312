/*
 * Holds a bitmap ad and writes it in the cache format that AdItem.createFromInputStream reads
 * back: a tab-separated header line of type, target and expiry time, followed by PNG bytes up to
 * the end of the stream.
 */
package com.belsanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class AdItemBitmap extends AdItem {
	
	private final BitmapDrawable adDrawable;
	
	protected AdItemBitmap(String targetUrl) {
		this(targetUrl, null);
	}
	
	protected AdItemBitmap(String targetUrl, BitmapDrawable d) {
		super(targetUrl);
		adDrawable = d;
	}

	@Override
	protected final int getType() {
		return BITMAP;
	}

	@Override
	protected final ImageView getView(Context context) {
		ImageView imgView = new ImageView(context);
		imgView.setImageDrawable(adDrawable);
		return imgView;
	}

	@Override
	protected final void printToOutputStream(OutputStream os) throws IOException {
		final StringBuilder str = new StringBuilder(String.valueOf(getType()));
		str.append('\t').append(getTarget());
		// Expiry is now plus 365 days (1000*60*60*24*365 = 31,536,000,000 ms); long literals keep
		// the product from overflowing int.
		str.append('\t').append(System.currentTimeMillis()+1000L*60L*60L*24L*365L).append('\n');
		os.write(str.toString().getBytes());
		// write the bitmap data as PNG after the header line
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Requires a non-null drawable, so an item built with the one-argument constructor cannot
		// be written.
		final Bitmap bmp = adDrawable.getBitmap();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);		
		final byte [] imgdata = baos.toByteArray();
		os.write(imgdata);
		os.flush();
	}
}

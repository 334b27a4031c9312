package com.belsanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.belsanor.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class represents an Ad item with text, image or html content.
 */
public abstract class AdItem {

	protected static final int TEXT = 1000;
	
	protected static final int HTML = 1010;
	
	protected static final int BITMAP = 2000;
	
	private final String target;
	
	protected abstract int getType();
	
	protected abstract void printToOutputStream(OutputStream os) throws IOException;
	
	protected abstract View getView(Context context);
	
	protected AdItem(String targetUrl) {
		target = targetUrl;
	}
	
	protected final String getTarget() {
		return target;
	}

    /**
     * Reads one cached ad. The format is a header line "type\ttarget\texpiry-millis" ending in
     * '\n', followed by the payload up to end of stream. Returns null when there is no header, the
     * header cannot be parsed, the ad has expired, the type is unknown or the bitmap cannot be
     * decoded.
     */
    protected static final AdItem createFromInputStream(InputStream is) throws IOException {
		// read the first line
		String headerData = null;
		// Holds the header bytes, then is reused for bulk reads of the payload.
		final byte [] buffer = new byte[4096];
		int i=0;
		int read=0;
		while ((read=is.read()) != -1) {
			if (read == '\n') {
				// Decoded with the platform default charset, matching the getBytes() call in the
				// writer.
				headerData = new String(buffer, 0, i);
				break;
			} else
				buffer[i++] = (byte)read;
		}
		
		// check if we found our expected header
		AdItem result = null;
		if (headerData == null) {
			LogUtil.warn(AdItem.class, "readFromInputStream", "No header found in cached ad item.");
		} else {
			// header found, now read the ad details from the header
		
			String [] header = headerData.split("\t");			
			final int type;
			final String targetUrl;
			final long timestamp;
			// read data from header
			try {
				// A header with fewer than three fields throws here and ends as a null result.
				type = Integer.parseInt(header[0]);
				targetUrl = header[1];
				timestamp = Long.parseLong(header[2]);
			} catch (Exception e) {
				LogUtil.warn(AdItem.class, "readFromInputStream", "Error reading header info from cached ad item.", e);
				return null;
			}
			// everything is fine
			// now we have to check the timestamp
			if (System.currentTimeMillis() > timestamp) {
				// this is an expired add
				
			} else {
				// this ad is still valid
				
				// lets create the ad item
				switch(type) {
					// The payload is every byte after the header's newline.
					case BITMAP:
						/*
						 * we first read the stream and put all bytes
						 * into a ByteArrayOutputStream.
						 * then we try to create a bitmap from the data.
						 */
						final ByteArrayOutputStream data = new ByteArrayOutputStream();
						int count=0;
						while ((count=is.read(buffer)) != -1)
							data.write(buffer, 0, count);			
						final Bitmap bmp = BitmapFactory.decodeByteArray(data.toByteArray(),
																		 0, data.size());
						// decodeByteArray returns null for data it cannot decode, so no item is
						// returned.
						if (bmp != null)
							result = new AdItemBitmap(targetUrl, new BitmapDrawable(bmp));
						break;
					default:
						LogUtil.warn(AdItem.class, "readFromInputStream", "Ad type not supported: " + type);
						break;
				}
			}
		}
		return result;
    }
}

/*
 * Holds an image's URI and the bitmap decoded from it. Only the base fields and the URI are
 * written to the parcel; the bitmap is set after loading and is not copied by the copy
 * constructor. getImageBytes reads the bytes from the URI again on each call.
 */
package com.mibetro.common.ui.datasources;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.utils.tools.ImageTools;

public class ImageDataHolder extends AbstractDataHolder {
	private final Uri _imageUri;
	private Bitmap _bitmap;

	public ImageDataHolder(final Uri imageUri) {
		_imageUri = imageUri;
	}

    public ImageDataHolder(final ParcelReader parcel) {
        super(parcel);
        _imageUri = parcel.readParcelable();
    }

	public ImageDataHolder(final ImageDataHolder source) {
		super(source);
		// The URI is taken from a parcel clone of the source instead of directly from
		// source._imageUri.
		_imageUri = getDataHolderClone(source)._imageUri;
	}

	public Bitmap getBitmap() {
		return _bitmap;
	}
	
	public byte[] getImageBytes(final Context context) {
		return ImageTools.getImageBytes(context, _imageUri);
	}
	
	public Uri getImageUri() {
		return _imageUri;
	}

    public void setBitmap(final Bitmap bitmap){
		_bitmap = bitmap;
	}

    @Override
    public void writeToParcel(final ParcelWriter writer) {
        super.writeToParcel(writer);

        writer.writeParcelable(_imageUri, 0);
    }

}

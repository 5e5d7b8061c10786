/*
 * Stores one keyed byte array as an ORMLite row, optionally gzip-compressed. create decides
 * whether to compress and always records the uncompressed length, and getRealValue later uses the
 * stored flag and that length to return the original bytes, decompressing only zipped rows.
 */
package com.mibetro.common.serialization.bigstate;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class BigStateDbRecord
{
    /**
     * Column name of the primary key, which the clean-up delete in the database store filters on.
     */
    public static final String KEY_FIELD = "key";

    @DatabaseField(id = true, columnName = KEY_FIELD)
    private String _key;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] _storedValue;

    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean _isZipped;

    /**
     * Length of the uncompressed data; unzipping allocates exactly this many bytes and checks the
     * stream against it.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int _fullSize;

    public BigStateDbRecord()
    {
    }

    private BigStateDbRecord(String key, byte[] storedValue, boolean isZipped, int fullSize)
    {
        _key = key;
        _storedValue = storedValue;
        _isZipped = isZipped;
        _fullSize = fullSize;
    }

    /**
     * The full size comes from realValue in both branches, so a 1,000-byte input zipped to 300
     * bytes stores 300 bytes with fullSize 1,000.
     */
    public static BigStateDbRecord create(String key, byte[] realValue, boolean enableZip)
    {
        if (!enableZip)
        {
            return new BigStateDbRecord(key, realValue, false, realValue.length);
        }
        else
        {
            byte[] zippedData = zipData(realValue);
            return new BigStateDbRecord(key, zippedData, true, realValue.length);

        }
    }

    /**
     * Loops because one read may return fewer bytes than asked; a stream ending early, say at 480
     * of 500 bytes, or one with a byte left after 500, raises IOException.
     */
    private static byte[] unzipData(byte[] zippedData, int fullSize) throws IOException
    {
        GZIPInputStream gzipIS = new GZIPInputStream(new ByteArrayInputStream(zippedData));
        byte[] realValue = new byte[fullSize];
        int totalSize = 0;
        while (totalSize < fullSize)
        {
            int len = gzipIS.read(realValue, totalSize, fullSize - totalSize);
            if (-1 == len)
            {
                break;
            }
            totalSize += len;
        }

        if (totalSize != fullSize)
        {
            throw new IOException("Failed to read expected length " + fullSize + ", only " + totalSize + " was read.");
        }

        int afterEof = gzipIS.read();
        if (afterEof != -1)
        {
            throw new IOException("More data than expected length " + fullSize + " is available.");
        }

        return realValue;
    }

    /**
     * Closing the gzip stream writes its trailer, so the buffer is read only after close; any
     * IOException is rethrown unchecked.
     */
    private static byte[] zipData(byte[] realData)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStream gzipOS = new GZIPOutputStream(bos);
            gzipOS.write(realData);
            gzipOS.flush();
            gzipOS.close();
            bos.flush();
            bos.close();
            return bos.toByteArray();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    public int getFullSize()
    {
        return _fullSize;
    }

    /**
     * Returns the stored array itself for unzipped rows and a freshly decoded array otherwise;
     * decode failures surface as IllegalStateException.
     */
    public byte[] getRealValue()
    {
        if (!_isZipped)
        {
            return _storedValue;
        }
        try
        {
            return unzipData(_storedValue, _fullSize);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Failed to decode zipped state", e);
        }
    }

    public byte[] getStoredValue()
    {
        return _storedValue;
    }

    public boolean isZipped()
    {
        return _isZipped;
    }
}

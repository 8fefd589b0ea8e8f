package com.evernote.render;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.account.LogFile;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.FileUtils2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data whose body is streamed from a content URI
 */
public class ThriftDataBody extends LogFile {

    private static final long serialVersionUID = 1L;

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(ThriftDataBody.class);

    private static final TStruct STRUCT_DESC = new TStruct("Data");
    /**
     * Field ids 1 to 3 with Thrift type codes 11 for binary and 8 for i32 set the wire layout;
     * they must match what the server reads.
     */
    private static final TField BODY_HASH_FIELD_DESC = new TField("bodyHash", (byte) 11, (short) 1);
    private static final TField SIZE_FIELD_DESC = new TField("size", (byte) 8, (short) 2);
    private static final TField BODY_FIELD_DESC = new TField("body", (byte) 11, (short) 3);

    private byte[] tempBody;
    private AbstractAccount mAccount;
    private Uri mUri;
    private File mStagedFile;

    /**
     * Constructs a bodyless Data and stores just a hash and length.
     */
    public ThriftDataBody(AbstractAccount account, byte[] bodyHash, Uri uri) {
        mAccount = account;
        mUri = uri;
        try {
            ParcelFileDescriptor pfd = Evernote.getAppContext().getContentResolver().openFileDescriptor(mUri, "r");
            // The stat size is cast to int, so a size above Integer.MAX_VALUE is cut off.
            LOGGER.debug("UriData()::size=" + (int)pfd.getStatSize(), null);
            setSize((int)pfd.getStatSize());
            pfd.close();

            setBodyHash(bodyHash);
        } catch(IOException e) {
            LOGGER.error(e.toString(), e);
            throw new IllegalArgumentException("Unable to open source URI: " + mUri, e);
        }
    }

    /**
     * Loads the content of the staged file, if any, into the body.
     */
    public void fillBodyValue() {
        if(mStagedFile != null && mStagedFile.exists()) {
            setBody(FileUtils2.readFileHeader(Evernote.getAppContext(), mStagedFile));
        }
    }
    
    /**
     * Copies the original data source to a temporary file.
     * 
     * @throws IOException
     */
    public void stage() throws IOException {
        File target = DeviceHelper.newTempFile();

        BufferedInputStream is = new BufferedInputStream(Evernote.getAppContext().getContentResolver().openInputStream(mUri));
        long copied = FileUtils2.copyStream(is, target);

        // An empty copy counts as a failure, so a zero-length source is never staged.
        if (copied <= 0) {
            throw new IOException("Failed to copy source URI to temporary file.");
        }

        mStagedFile = target;
        // The size becomes the number of bytes copied, which replaces the stat size given by the
        // provider.
        setSize((int) copied);

        LOGGER.debug("Copied source file " + mUri + " to temp file " + mStagedFile + " of length "
                + copied, null);
    }

    /**
     * Write the Data. We first write the hash, if set, and the size, then the body.
     *
     * Note that the body here is read from the staged file or the source URI
     * and is copied with no further transformation through the protocol.
     *
     * N.B. This can only be written out once, the staged file is deleted
     * after the first write.
     *
     * @param _oprot The protocol object to use.
     *
     * @throws TException
     */
    @Override
    public void write(TProtocol _oprot) throws TException {

        if(_oprot == null)
            throw new NullPointerException();

        // The hash is written only when it is both present and marked as set.
        if(getBodyHash() != null && isSetBodyHash()) {
            // Write just the header only if it is previously set
            _oprot.writeFieldBegin(BODY_HASH_FIELD_DESC);
            _oprot.writeBinary(getBodyHash());
        }
        
        _oprot.writeFieldBegin(SIZE_FIELD_DESC);
        _oprot.writeI32(getSize());

        // The body field is skipped when there is no URI or the size is zero, so only the hash and
        // the size are sent.
        if (mUri != null && getSize() > 0) {
        
            _oprot.writeFieldBegin(BODY_FIELD_DESC);
            
            InputStream is = null;
            
            try {
                
                // The staged copy is used when it exists; otherwise the URI is opened again.
                if (mStagedFile != null && mStagedFile.exists()) {
                    LOGGER.debug("Uploading staged file " + mStagedFile, null);
                    is = new FileInputStream(mStagedFile);
                } else {
                    is = Evernote.getAppContext().getContentResolver().openInputStream(mUri);
                }
                
                // Writes exactly getSize() bytes, so the size written above must match the
                // stream's length.
                _oprot.writeStream(is, getSize());
                LOGGER.debug("Upload of " + mUri + " successful.", null);
                
            } catch (FileNotFoundException fnfe) {
                TException ctfe = new TException("Failed to write binary body:"
                        + mUri, fnfe);
                throw ctfe;
            } finally {
                try {
                    
                    if (is != null) {
                        is.close();
                    }
    
                    // The staged file is deleted even after a failed write, so a second write
                    // reads from the URI.
                    if (mStagedFile != null && mStagedFile.exists()) {
                        mStagedFile.delete();
                        LOGGER.debug("Deleting staged file of " + mUri + " --> " + mStagedFile, null);
                    }
                    
                } catch (Exception ff) {
                    // cleanup failures are ignored
                }
            }
        }
        
        ((TBinaryProtocol)_oprot).writeByte((byte) 0);
    }

    /**
     * Does nothing.
     */
    public static synchronized void cancel() {
    }
}

/*
 * A multipart request body that reports upload progress. writeTo wraps the destination stream in a
 * CountingOutputStream, which passes every write through and tells the ProgressListener the
 * running byte total. The count starts at zero on each writeTo call, so the listener sees values
 * from 0 up to the full body length.
 */
package worker;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity
{

    private final ProgressListener listener;

    public CustomMultiPartEntity(final ProgressListener listener)
    {
        super();
        this.listener = listener;
    }

    public CustomMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener)
    {
        super(mode);
        this.listener = listener;
    }

    public CustomMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener)
    {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException
    {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static class CountingOutputStream extends FilterOutputStream
    {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener)
        {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Writes the whole chunk straight to the wrapped stream instead of taking
         * FilterOutputStream's default byte-by-byte path, and reports once per chunk; for chunks
         * of 4096 and 1000 bytes the listener sees 4096, then 5096.
         */
        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException
        {
            out.write(buffer, offset, length);
            this.transferred += length;
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(int oneByte) throws IOException
        {
            out.write(oneByte);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

}

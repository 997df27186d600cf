package de.alvivik.tools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class MaximumGZIPOutputStream extends GZIPOutputStream {
    /**
     * Creates a GZIP stream with the highest compression level.
     * 
     * @param out
     *            The stream the compressed data is written to.
     * @throws IOException
     *             If the GZIP header could not be written.
     */
    public MaximumGZIPOutputStream(OutputStream out) throws IOException {
        super(out);
        // def is the Deflater inherited from DeflaterOutputStream. Setting the level before any
        // data is written compresses the whole body at BEST_COMPRESSION (9).
        this.def.setLevel(Deflater.BEST_COMPRESSION);
    }
}

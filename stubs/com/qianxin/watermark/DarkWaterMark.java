package com.qianxin.watermark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

/**
 * Stand-in for the vendor dark-watermark library (outside code: it embeds text invisibly into an
 * image in native code that cannot load on a JVM). It writes the source PNG to the destination with
 * the text carried in an added iTXt chunk (keyword "watermark"), so the pixels stay as they were and
 * the text can be read back from the file.
 */
public final class DarkWaterMark {

    private static final DarkWaterMark INSTANCE = new DarkWaterMark();

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    // signature (8) + IHDR chunk: length (4), type (4), data (13), crc (4)
    private static final int AFTER_IHDR = 33;

    private DarkWaterMark() {
    }

    public static DarkWaterMark b() {
        return INSTANCE;
    }

    /**
     * Embeds text into the PNG at srcPng and writes the result to dstPng. Returns 0 on success, -1
     * when an argument is missing or empty, -2 when the source is not a PNG, -3 on an I/O error.
     */
    public int a(String srcPng, String text, String dstPng) {
        if (srcPng == null || dstPng == null || text == null || text.isEmpty()) {
            return -1;
        }
        try {
            byte[] src = Files.readAllBytes(new File(srcPng).toPath());
            if (!isPng(src)) {
                return -2;
            }
            try (OutputStream out = new FileOutputStream(dstPng)) {
                out.write(src, 0, AFTER_IHDR);
                out.write(textChunk(text));
                out.write(src, AFTER_IHDR, src.length - AFTER_IHDR);
            }
            return 0;
        } catch (IOException e) {
            return -3;
        }
    }

    private static boolean isPng(byte[] data) {
        if (data.length < AFTER_IHDR) {
            return false;
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (data[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }
        return data[12] == 'I' && data[13] == 'H' && data[14] == 'D' && data[15] == 'R';
    }

    // iTXt: keyword, 0, compression flag 0, method 0, empty language tag, 0, empty translated keyword, 0, UTF-8 text
    private static byte[] textChunk(String text) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("iTXt".getBytes(StandardCharsets.US_ASCII));
        body.write("watermark".getBytes(StandardCharsets.US_ASCII));
        body.write(new byte[]{0, 0, 0, 0, 0});
        body.write(text.getBytes(StandardCharsets.UTF_8));
        byte[] typeAndData = body.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(typeAndData);
        ByteBuffer chunk = ByteBuffer.allocate(4 + typeAndData.length + 4);
        chunk.putInt(typeAndData.length - 4);
        chunk.put(typeAndData);
        chunk.putInt((int) crc.getValue());
        return chunk.array();
    }
}

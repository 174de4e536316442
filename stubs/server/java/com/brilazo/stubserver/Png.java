/*
 * Stand-in for the app's API server (see ApiServer): the images it serves, written as PNG by hand
 * (java.util.zip), so no AWT is needed: a solid colour for every image the data names, and the
 * captcha's digits on a light ground.
 */
package com.brilazo.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private static final int[] PALETTE = {
            0xFF6A3D, 0x3D7BFF, 0xF2C12E, 0x4CAF50, 0x9C27B0, 0x00ACC1, 0xE91E63, 0x795548};

    /** 3x5 digit glyphs, one row a number, its three low bits the columns. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private Png() {
    }

    /** A solid image whose colour follows from the name, so each image keeps its colour. */
    static byte[] solid(String name, int width, int height) {
        int colour = PALETTE[(name.hashCode() & 0x7fffffff) % PALETTE.length];
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, colour);
        return encode(width, height, pixels);
    }

    /** The digits of code drawn at five pixels a glyph cell on a 100x40 ground. */
    static byte[] captcha(String code) {
        int width = 100;
        int height = 40;
        int scale = 5;
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xEEF2F8);
        for (int n = 0; n < code.length(); n++) {
            int[] glyph = DIGITS[code.charAt(n) - '0'];
            int left = 10 + n * 22;
            int top = 7 + (n % 2) * 2;
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((glyph[row] & (4 >> col)) == 0) {
                        continue;
                    }
                    for (int y = 0; y < scale; y++) {
                        for (int x = 0; x < scale; x++) {
                            pixels[(top + row * scale + y) * width + left + col * scale + x] = 0x22336B;
                        }
                    }
                }
            }
        }
        return encode(width, height, pixels);
    }

    /** An 8-bit RGB PNG: signature, IHDR, one zlib IDAT of filter-0 rows, IEND. */
    static byte[] encode(int width, int height, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int p = rgb[y * width + x];
                    row[1 + x * 3] = (byte) (p >> 16);
                    row[2 + x * 3] = (byte) (p >> 8);
                    row[3 + x * 3] = (byte) p;
                }
                z.write(row);
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = new byte[13];
            putInt(header, 0, width);
            putInt(header, 4, height);
            header[8] = 8; // bit depth
            header[9] = 2; // truecolour
            chunk(out, "IHDR", header);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, head, 4, 4);
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data, 0, data.length);
        byte[] tail = new byte[4];
        putInt(tail, 0, (int) crc.getValue());
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(tail, 0, 4);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}

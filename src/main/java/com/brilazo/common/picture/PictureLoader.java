/*
 * Reads an SVG from a raw resource as UTF-8 text, rewrites one colour in that text with a regular
 * expression, parses it with AndroidSVG and records it into a Picture of the requested size. load
 * runs these steps in order: readRaw, then replaceColor (which formats both colours through hex),
 * then parsing and rendering. Nothing is cached, so every call rereads and reparses the resource.
 */
package com.brilazo.common.picture;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Records an SVG from res/raw into a Picture of the given size, with one colour of the file
 * swapped for another.
 */
public class PictureLoader {

    /**
     * Every occurrence of searchColor in the SVG source (as #rrggbb, as #rgb, or as the keyword
     * "black" for black) is written as replaceColor before parsing; alpha is not carried. The
     * document is scaled into width x height.
     */
    public static PictureHolder load(Resources resources, int resId, int searchColor, int replaceColor, int width, int height) {
        // Any failure, whether a missing resource, a read error or text AndroidSVG cannot parse,
        // reaches the caller as a PictureException wrapping the cause.
        try {
            String source = readRaw(resources, resId);
            String svgText = replaceColor(source, searchColor, replaceColor);
            SVG svg = SVG.getFromString(svgText);
            // The root's own width and height would win over the size asked for: the document is
            // made to fill it instead, through its viewBox.
            if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0) {
                // Only a root with a positive absolute size and no viewBox of its own gets one
                // here. For example, width 24 and height 24 give viewBox 0 0 24 24, which the 100%
                // size then stretches to, say, 96 x 96, a scale of 4.
                svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
            }
            svg.setDocumentWidth("100%");
            svg.setDocumentHeight("100%");
            Picture picture = svg.renderToPicture(width, height);
            return new PictureHolder(picture, new RectF(0, 0, width, height));
        } catch (Exception e) {
            throw new PictureException(e);
        }
    }

    /**
     * All bytes are collected before decoding, so a multi-byte UTF-8 character split across two
     * 4096-byte reads still decodes as one character; finally closes the stream even when a read
     * throws.
     */
    private static String readRaw(Resources resources, int resId) throws IOException {
        InputStream in = resources.openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String replaceColor(String source, int searchColor, int replaceColor) {
        String replacement = Matcher.quoteReplacement(hex(replaceColor));
        String search = hex(searchColor).substring(1);
        StringBuilder pattern = new StringBuilder("#(?:").append(search);
        // #rgb only stands for colours whose channels repeat a digit, e.g. #000 for #000000.
        if (search.charAt(0) == search.charAt(1) && search.charAt(2) == search.charAt(3) && search.charAt(4) == search.charAt(5)) {
            // Example: 0x336699 adds the short form 369, giving #(?:336699|369), while 0x336698
            // gets no short form.
            pattern.append('|').append(search.charAt(0)).append(search.charAt(2)).append(search.charAt(4));
        }
        // The lookahead keeps a match from ending inside a longer hex run, so #369abc is left
        // alone; the replacement is always the six-digit form, even where #rgb matched.
        pattern.append(")(?![0-9a-fA-F])");
        // The mask ignores alpha, so 0xff000000 counts as black; the word boundaries leave
        // "blackish" untouched.
        if ((searchColor & 0xffffff) == 0) {
            pattern.append("|\\bblack\\b");
        }
        return Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE).matcher(source).replaceAll(replacement);
    }

    private static String hex(int color) {
        return String.format(Locale.US, "#%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color));
    }
}

/*
 * Stand-in for the app's API server (see ApiServer): one request as the stand-in reads it. The app
 * reaches the stand-in through the JVM's proxy settings, so a request comes in proxy form
 * ("GET http://host/path HTTP/1.1") or, inside the https tunnel, in origin form with a Host header.
 */
package com.brilazo.stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

final class Req {
    final String host;
    /** The path without its trailing slashes, e.g. "/api/merchandise" ("/" for the root). */
    final String path;
    final HttpUrl url;
    final byte[] body;
    private final Map<String, String> form = new HashMap<>();
    private final Map<String, Part> parts = new HashMap<>();
    private final Map<String, String> cookies = new HashMap<>();

    /** One part of a multipart body. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    private Req(HttpUrl url, byte[] body) {
        this.url = url;
        this.host = url.host().toLowerCase(Locale.ROOT);
        String p = url.encodedPath().replaceAll("/+$", "");
        this.path = p.isEmpty() ? "/" : p;
        this.body = body;
    }

    /** Reads a request; null when its target names no URL. */
    static Req of(RecordedRequest r, boolean tls) {
        // The request line's own target: getPath() gives "/" for a proxy-form (absolute) one.
        String line = r.getRequestLine();
        String[] pieces = line == null ? new String[0] : line.split(" ");
        String target = pieces.length >= 2 ? pieces[1] : r.getPath();
        if (target == null) {
            return null;
        }
        HttpUrl url;
        if (target.startsWith("http://") || target.startsWith("https://")) {
            url = HttpUrl.parse(target);
        } else {
            String host = r.getHeader("Host");
            url = HttpUrl.parse((tls ? "https://" : "http://") + (host == null ? "localhost" : host)
                    + (target.startsWith("/") ? "" : "/") + target);
        }
        if (url == null) {
            return null;
        }
        byte[] body = r.getBody().clone().readByteArray();
        Req q = new Req(url, body);
        String type = r.getHeader("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            q.readMultipart(type);
        } else if (body.length > 0) {
            q.readForm(new String(body, StandardCharsets.UTF_8));
        }
        for (String header : r.getHeaders().values("Cookie")) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return q;
    }

    /** A form field, else a query parameter; null when neither is there. */
    String param(String name) {
        String v = form.get(name);
        return v != null ? v : url.queryParameter(name);
    }

    /** A query parameter, else ""; a leading and trailing blank is dropped. */
    String query(String name) {
        String v = url.queryParameter(name);
        return v == null ? "" : v.trim();
    }

    int queryInt(String name, int fallback) {
        try {
            return Integer.parseInt(query(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * A field the app sent through CryptoUtils.encrypt with the request's plain "imei" as the key.
     * An absent or empty field gives "" (encrypt gives "" for empty text); text that does not
     * decrypt with that key gives null.
     */
    String secret(String name) {
        String raw = param(name);
        if (raw == null || raw.trim().isEmpty()) {
            return "";
        }
        return decrypt(param("imei"), raw);
    }

    String cookie(String name) {
        return cookies.get(name);
    }

    Part part(String name) {
        return parts.get(name);
    }

    /** AES/ECB/PKCS5Padding keyed by MD5(key), Base64 text; whitespace and '+' read as ' ' are tolerated. */
    static String decrypt(String key, String text) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        try {
            String b64 = text.trim().replace(' ', '+').replaceAll("[\\r\\n\\t]", "");
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(md5, "AES"));
        return cipher;
    }

    private void readForm(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                form.put(name, value);
            }
        }
    }

    /** multipart/form-data: parts split on "--boundary", each with its headers, a blank line, then the data. */
    private void readMultipart(String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            readPart(start, next);
            at = next;
        }
    }

    private void readPart(int start, int end) {
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int headersEnd = indexOf(body, blank, start);
        if (headersEnd < 0 || headersEnd > end) {
            return;
        }
        Part part = new Part();
        String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                part.name = attribute(line, "name");
                part.filename = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                part.contentType = line.substring(13).trim();
            }
        }
        int dataStart = headersEnd + blank.length;
        int dataEnd = end - 2; // the CRLF before the next delimiter
        if (part.name == null || dataEnd < dataStart) {
            return;
        }
        part.data = new byte[dataEnd - dataStart];
        System.arraycopy(body, dataStart, part.data, 0, part.data.length);
        parts.put(part.name, part);
        if (part.filename == null) {
            form.put(part.name, new String(part.data, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) {
                return piece.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

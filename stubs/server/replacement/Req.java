/*
 * Replacement of the app's server (a stand-in, not the real service): one request as the handlers
 * see it, with its parameters, uploaded parts and session, plus the error and plain responses.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query and body parameters (url-encoded, raw pre-encoded bodies that may start with "?", or
 * multipart) land in one map of lists, query first. Parts with a file name or a non-text type are
 * files.
 */
final class Req {
    final HttpExchange ex;
    final String method, path, base;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, Part> files = new HashMap<>();
    final Map<String, String> cookies = new LinkedHashMap<>();
    final Store store;
    String[] groups;
    Store.Session session;
    Store.Instance inst;
    Store.User me;
    static final long MAX_BODY = 100L * 1024 * 1024;
    boolean tooBig;
    /** A session id to send back as the first Set-Cookie. */
    String setCookie;

    static final class Part {
        String filename, type;
        byte[] data;
    }

    /** An error answer: {"error":{"code","en","es"}} with a non-2xx status. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code, en, es;

        Fail(int status, String code, String en, String es) {
            super(code);
            this.status = status;
            this.code = code;
            this.en = en;
            this.es = es;
        }
    }

    /** A non-JSON answer (pages, files, redirects). */
    static final class Resp {
        int status = 200;
        String type, location;
        byte[] body = new byte[0];

        static Resp html(String html) {
            Resp r = new Resp();
            r.type = "text/html; charset=utf-8";
            r.body = ("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                    + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp redirect(String location) {
            Resp r = new Resp();
            r.status = 302;
            r.location = location;
            return r;
        }
    }

    Req(HttpExchange ex, Store store, String ownUrl) throws IOException {
        this.ex = ex;
        this.store = store;
        method = ex.getRequestMethod().toUpperCase();
        path = decodePath(ex.getRequestURI().getRawPath());
        String host = ex.getRequestHeaders().getFirst("Host");
        base = host != null ? "http://" + host : ownUrl;
        List<String> ck = ex.getRequestHeaders().get("Cookie");
        if (ck != null) for (String line : ck) for (String c : line.split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0 && !cookies.containsKey(c.substring(0, eq).trim())) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
        }
        form(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(ex.getRequestBody());
        if (type != null && type.toLowerCase().startsWith("multipart/")) multipart(body, type);
        else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
    }

    String param(String k) {
        List<String> v = params.get(k);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** Every value of a repeated key, each also split on commas. */
    List<String> all(String k) {
        List<String> out = new ArrayList<>();
        for (String v : params.containsKey(k) ? params.get(k) : Collections.<String>emptyList())
            for (String s : v.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    String need(String k) {
        String v = param(k);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, "missing_" + k, "Missing " + k, "Falta " + k);
        return v.trim();
    }

    double num(String k, double dflt) {
        String v = param(k);
        if (v == null || v.trim().isEmpty()) return dflt;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad_number", "Not a number: " + k, "No es un número: " + k);
        }
    }

    /** An uploaded file part, or a Base64 text value, or null. */
    byte[] file(String k) {
        Part f = files.get(k);
        if (f != null) return f.data;
        String v = param(k);
        if (v == null || v.isEmpty()) return null;
        if (v.startsWith("data:") && v.indexOf(',') > 0) v = v.substring(v.indexOf(',') + 1);
        try {
            return v.indexOf('-') >= 0 || v.indexOf('_') >= 0 ? Base64.getUrlDecoder().decode(v.replaceAll("\\s", "")) : Base64.getMimeDecoder().decode(v);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "bad_file", "The file is not valid Base64", "El fichero no es Base64 válido");
        }
    }

    /** The absolute form of a path stored relative to the server. */
    String abs(String url) {
        return url != null && url.startsWith("/") ? base + url : url;
    }

    private void form(String s) {
        if (s == null) return;
        if (s.startsWith("?")) s = s.substring(1);
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            add(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
    }

    private void add(String k, String v) {
        if (!params.containsKey(k)) params.put(k, new ArrayList<String>());
        params.get(k).add(v);
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Decodes %XX only, keeping "+" and stray "%" as they are (paths carry raw e-mails and words). */
    static String decodePath(String raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = raw.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                i += 2;
            } else out.write(b[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void multipart(byte[] body, String type) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = type.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(head, "name"), filename = attr(head, "filename"), ctype = null;
            for (String h : head.split("\r\n"))
                if (h.toLowerCase().startsWith("content-type:")) ctype = h.substring(13).trim();
            if (name != null) {
                if (filename != null || (ctype != null && !ctype.startsWith("text/"))) {
                    Part part = new Part();
                    part.filename = filename;
                    part.type = ctype;
                    part.data = data;
                    files.put(name, part);
                } else add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Reads the body; one above MAX_BODY is drained and dropped, and tooBig is set. */
    private byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        long total = 0;
        for (int n; (n = in.read(buf)) > 0; ) {
            total += n;
            if (total > MAX_BODY) tooBig = true;
            else out.write(buf, 0, n);
        }
        return tooBig ? new byte[0] : out.toByteArray();
    }
}

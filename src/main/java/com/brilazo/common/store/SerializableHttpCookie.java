/*
 * Makes an OkHttp Cookie serializable by writing its fields by hand, because the cookie itself
 * sits in transient fields. writeObject records name, value, expiry, domain, path and four flags;
 * readObject reads them back in the same order and builds a new Cookie with Cookie.Builder.
 * getCookie returns that rebuilt cookie after deserialization, or the wrapped one before it.
 */
package com.brilazo.common.store;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableHttpCookie implements Serializable {
    /**
     * Transient and final, so after deserialization it stays null and only clientCookie holds the
     * data.
     */
    private final transient Cookie cookie;
    /**
     * Set only by readObject.
     */
    private transient Cookie clientCookie;

    public SerializableHttpCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        boolean persistent = in.readBoolean();
        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value);
        // A session cookie gets no expiry, or the builder would make it persistent; its
        // expiresAt comes back as the same far date either way.
        if (persistent) {
            builder.expiresAt(expiresAt);
        }
        // hostOnlyDomain restores a cookie that matches only its exact host; domain() lets it
        // match subdomains as well.
        builder = hostOnly
                ? builder.hostOnlyDomain(domain)
                : builder.domain(domain);
        builder = builder.path(path);
        builder = secure ? builder.secure() : builder;
        builder = httpOnly ? builder.httpOnly() : builder;
        this.clientCookie = builder.build();
    }

    /**
     * Field order here must match readObject exactly; adding or reordering a field needs the same
     * change on both sides.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    public Cookie getCookie() {
        return clientCookie != null ? clientCookie : cookie;
    }
}

/*
 * Turns an OkHttp Cookie into a Base64 string and back through Java serialization. encode keeps
 * the cookie in the transient field and serializes this wrapper, whose private writeObject writes
 * the cookie's fields one by one. decode reads the wrapper back, where readObject rebuilds the
 * cookie with Cookie.Builder. Both return null on failure instead of throwing.
 */
package com.alvonor.yctlw.persistentcookiejar.persistence;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

/**
 * A persistent Cookie written as one Base64 string (for SharedPreferences) and read back.
 */
public class SerializableCookie implements Serializable {

    /**
     * Fixed so that strings stored earlier still match this class; a stream with another value
     * fails in decode, which then returns null.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = "SerializableCookie";

    /**
     * Default serialization skips this transient field, so writeObject and readObject carry the
     * cookie field by field.
     */
    private transient Cookie cookie;

    public String encode(Cookie cookie) {
        this.cookie = cookie;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
        } catch (IOException e) {
            Log.d(TAG, "IOException in encodeCookie", e);
            return null;
        }
        // NO_WRAP keeps the string on one line, and decode has to use the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public Cookie decode(String encodedCookie) {
        try {
            byte[] bytes = Base64.decode(encodedCookie, Base64.NO_WRAP);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Cookie result = ((SerializableCookie) in.readObject()).cookie;
            in.close();
            return result;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            Log.d(TAG, "cannot decode cookie", e);
            return null;
        }
    }

    /**
     * The order of these writes is the stream format: readObject has to read the same types in the
     * same order.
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
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Cookie.Builder builder = new Cookie.Builder()
                .name((String) in.readObject())
                .value((String) in.readObject())
                .expiresAt(in.readLong());
        // The domain is read here but applied last, because the host-only flag that decides how it
        // is set comes at the end of the stream.
        String domain = (String) in.readObject();
        builder.path((String) in.readObject());
        if (in.readBoolean()) {
            builder.secure();
        }
        if (in.readBoolean()) {
            builder.httpOnly();
        }
        if (in.readBoolean()) {
            builder.hostOnlyDomain(domain);
        } else {
            builder.domain(domain);
        }
        cookie = builder.build();
    }
}

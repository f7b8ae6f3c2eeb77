/*
 * Static facade whose methods each forward their arguments to b0 or c0 and return that result
 * unchanged. Methods returning m0 take a File, OutputStream, Socket or Path, and those returning
 * o0 take a File, InputStream, Socket or Path. c and d turn an m0 into an n_2 and an o0 into an
 * o_2.
 */
package n;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.OpenOption;
import java.nio.file.Path;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

public final class a0 {
    @o.b.a.d_2
    public static final m0 a(@o.b.a.d_2 File file) throws FileNotFoundException {
        return b0.b(file);
    }

    @l.y2.f_2(name = "blackhole")
    @o.b.a.d_2
    public static final m0 b() {
        return c0.a();
    }

    @o.b.a.d_2
    public static final n_2 c(@o.b.a.d_2 m0 sink) {
        return c0.b(sink);
    }

    @o.b.a.d_2
    public static final o_2 d(@o.b.a.d_2 o0 source) {
        return c0.c(source);
    }

    public static final boolean e(@o.b.a.d_2 AssertionError error) {
        return b0.d(error);
    }

    @l.y2.g_2
    @o.b.a.d_2
    public static final m0 g(@o.b.a.d_2 File file, boolean append) throws FileNotFoundException {
        return b0.f(file, append);
    }

    @o.b.a.d_2
    public static final m0 h(@o.b.a.d_2 OutputStream outputStream) {
        return b0.g(outputStream);
    }

    @o.b.a.d_2
    public static final m0 i(@o.b.a.d_2 Socket socket) throws IOException {
        return b0.h(socket);
    }

    /**
     * IgnoreJRERequirement tells the animal-sniffer check not to flag this overload's use of
     * java.nio.file types; o carries the same mark.
     */
    @o.b.a.d_2
    @IgnoreJRERequirement
    public static final m0 j(@o.b.a.d_2 Path path, @o.b.a.d_2 OpenOption... options) throws IOException {
        return b0.i(path, options);
    }

    /**
     * Passes mask and marker through to b0.j along with the file and the append flag.
     */
    public static m0 k(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
        return b0.j(file, append, mask, marker);
    }

    @o.b.a.d_2
    public static final o0 l(@o.b.a.d_2 File file) throws FileNotFoundException {
        return b0.k(file);
    }

    @o.b.a.d_2
    public static final o0 m(@o.b.a.d_2 InputStream inputStream) {
        return b0.l(inputStream);
    }

    @o.b.a.d_2
    public static final o0 n(@o.b.a.d_2 Socket socket) throws IOException {
        return b0.m(socket);
    }

    @o.b.a.d_2
    @IgnoreJRERequirement
    public static final o0 o(@o.b.a.d_2 Path path, @o.b.a.d_2 OpenOption... options) throws IOException {
        return b0.n(path, options);
    }

    /**
     * Reaches b0 through k, with append false, mask 1 and a null marker, whereas g calls b0.f
     * directly.
     */
    @l.y2.g_2
    @o.b.a.d_2
    public static final m0 f(@o.b.a.d_2 File file) throws FileNotFoundException {
        return k(file, false, 1, null);
    }
}

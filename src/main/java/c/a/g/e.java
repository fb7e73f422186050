/*
 * Holds one shared instance picked at class load, where a() keeps the first non-null result of
 * three candidate factories or else a plain e. The base methods leave TLS socket setup as no-ops,
 * connect sockets directly and log through java.util.logging. a(String) captures a stack only
 * under FINE logging, and a(String, Object) reports it later. Protocol lists, minus HTTP/1.0,
 * become either names or length-prefixed bytes.
 */
package c.a.g;

import c.Protocol;
import c.a.i.f;
import c.w;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public class e {
  private static final e a = a();
  /**
   * Static fields initialize in order, so this logger is still null while a() builds the instance
   * above.
   */
  private static final Logger b = Logger.getLogger(w.class.getName());

  public static e b() {
    return a;
  }

  /**
   * The base versions of this and b(SSLSocket) do nothing, and a(SSLSocket) returns null; an
   * instance chosen by a() may override them.
   */
  public void a(SSLSocket sslSocket, String hostname,
      List<Protocol> protocols) {
  }

  public void b(SSLSocket sslSocket) {
  }

  public String a(SSLSocket sslSocket) {
    return null;
  }

  public void a(Socket socket, InetSocketAddress address,
      int connectTimeout) throws IOException {
    socket.connect(address, connectTimeout);
  }

  public void a(int level, String message, Throwable t) {
    // 5 is the warning level; anything else is logged as info
    Level logLevel = level == 5 ? Level.WARNING : Level.INFO;
    b.log(logLevel, message, t);
  }

  /**
   * The base version accepts every hostname.
   */
  public boolean b(String hostname) {
    return true;
  }

  /** Captures the caller's stack only when FINE logging is enabled. */
  public Object a(String closer) {
    // The Throwable records the stack at the point this runs, with closer as its message, so
    // a(String, Object) can log where the object was allocated.
    return b.isLoggable(Level.FINE)
        ? new Throwable(closer)
        : null;
  }

  public void a(String message, Object stackTrace) {
    if (stackTrace == null) {
      message += " To see where this was allocated, set the OkHttpClient logger level to "
          + "FINE: Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);";
    }
    // stackTrace must be null or a Throwable from a(String), or the cast fails; level 5 makes this
    // a WARNING.
    a(5, message, (Throwable) stackTrace);
  }

  public static List<String> a(List<Protocol> protocols) {
    List<String> names = new ArrayList<>(protocols.size());
    // A list of three entries, one of them HTTP_1_0, yields two names.
    for (int i = 0, size = protocols.size(); i < size; i++) {
      Protocol protocol = protocols.get(i);
      if (protocol == Protocol.HTTP_1_0) continue;
      names.add(protocol.toString());
    }
    return names;
  }

  public c.a.i.c_2 a(X509TrustManager trustManager) {
    return new c.a.i.a_2(b(trustManager));
  }

  /** Tries each platform-specific implementation in turn, falling back to this default one. */
  private static e a() {
    e platform = a_2.a();
    if (platform != null) {
      return platform;
    }
    platform = b_2.a();
    if (platform != null) {
      return platform;
    }
    platform = c_2.a();
    if (platform != null) {
      return platform;
    }
    return new e();
  }

  /** Encodes the protocol names, each prefixed by its length, leaving out HTTP/1.0. */
  static byte[] b(List<Protocol> protocols) {
    d.c_2 out = new d.c_2();
    for (int i = 0, size = protocols.size(); i < size; i++) {
      Protocol protocol = protocols.get(i);
      // Uses the same skip rule as a(List), so both encodings name the same protocols.
      if (protocol == Protocol.HTTP_1_0) continue;
      out.b(protocol.toString().length());
      out.a(protocol.toString());
    }
    return out.q();
  }

  public f b(X509TrustManager trustManager) {
    return new c.a.i.b_2(trustManager.getAcceptedIssuers());
  }
}

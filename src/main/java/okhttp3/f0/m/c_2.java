package okhttp3.f0.m;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import okhttp3.f0.k.f;

public abstract class c_2 {
  /**
   * Delegates creation to f.j(); the result depends on the given trust manager.
   */
  public static c_2 b(X509TrustManager trustManager) {
    return f.j().c(trustManager);
  }

  public abstract List<Certificate> a(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException;
}

// Stand-in for the platform's URL service: the server's domain and context path (system property "domain.contextUrl").
package kd.bos.url;

public final class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/app");
    }
}

// Plain stand-in for the media cache proxy: no caching, every URL is passed through unchanged.
package mediaproxy;

public class MediaProxy {

    public String getProxyUrl(String url) {
        return url;
    }
}

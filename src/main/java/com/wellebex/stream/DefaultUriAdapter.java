/*
 * Rewrites a resource URI against the bundle URL of the page that references it. rewrite parses
 * the bundle URL as the base and treats a scheme-less one as a local file. Relative URIs with an
 * empty path become the base, and other relative URIs go to buildRelativeURI. That helper takes
 * the base's scheme and authority and builds the path by one of three rules: rooted at "/",
 * dot-relative, or relative to the base's directory. For file bases, a dot path that leaves the
 * AppConfig local directories yields null.
 */
package com.wellebex.stream;

import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;

import java.net.URI;
import java.util.List;

/**
 * 默认的URI适配器
 *
 */
public class DefaultUriAdapter {
    /**
     * Type tags callers pass to rewrite; only IMAGE changes its behaviour here.
     */
    public static String REQUEST = "request";
    public static String IMAGE = "image";
    public static String FONT = "font";
    public static String VIDEO = "video";
    public static String LINK = "link";
    public static String BUNDLE = "bundle";
    public static String WEB = "web";
    public static String OTHERS = "others";


    /**
     * Returns uri as given when bundleURL is empty or uri has a scheme, and null when
     * buildRelativeURI rejects the path.
     */
    public static Uri rewrite(String bundleURL, String type, Uri uri) {
        if (!TextUtils.isEmpty(bundleURL)) {
            Uri base = Uri.parse(bundleURL);
            if (base != null && base.getScheme() == null) {
                // A scheme-less bundle URL is a local path, so it gets the file scheme and an
                // empty rather than null authority, which buildRelativeURI copies into the result.
                base = base.buildUpon().scheme("file").build();
                if (base.getAuthority() == null) {
                    base = base.buildUpon().authority("").build();
                }
            }
            Uri.Builder resultBuilder = uri.buildUpon();

            if (uri.isRelative()) { // relative uri start with ( / or ./ or ../ ) or start with word
                if (uri.getEncodedPath().length() == 0) {
                    // A relative URI with an empty path is replaced by the whole base, so its own
                    // query and fragment are dropped; only an entirely empty image src is left as
                    // is.
                    if (IMAGE.equals(type) && TextUtils.isEmpty(uri.toString())) {
                        // completely empty image src would not rewrite image
                    } else {
                        uri = base;
                    }
                } else {
                    resultBuilder = buildRelativeURI(resultBuilder, base, uri);
                    uri = resultBuilder == null ? null : resultBuilder.build();
                }
            }
        }
        return uri;
    }

    //资源相对路径重写处理
    private static Uri.Builder buildRelativeURI(Uri.Builder resultBuilder, Uri base, Uri uri) {
        // A URI that carries its own authority keeps that authority and its path, and only borrows
        // the base's scheme.
        if (uri.getAuthority() != null) {
            resultBuilder = resultBuilder.scheme(base.getScheme());
        } else {
            // Otherwise the base's scheme and authority are copied and the path is cleared, to be
            // rebuilt below; uri's query and fragment stay on the builder.
            resultBuilder.encodedAuthority(base.getEncodedAuthority()).scheme(base.getScheme()).path(null);
            if (uri.getPath().startsWith("/")) { // ex: uri ("/common/ft_err.png") , base ("bundle://app/cn.jsp") => result ("bundle://app/common/ft_err.png")
                if ("file".equals(base.getScheme()) && base.getEncodedPath().startsWith(AppConfig.QII_LOCAL_PATH)) {
                    // substring drops the first and last character of the directory constant, so a
                    // value of the form "/dir/sub/" is appended as "dir/sub".
                    resultBuilder.appendEncodedPath(AppConfig.QII_LOCAL_PATH.substring(1, AppConfig.QII_LOCAL_PATH.length() - 1));
                } else if ("file".equals(base.getScheme()) && base.getEncodedPath().startsWith(AppConfig.QII_LOCAL_STREAM_PATH)) {
                    resultBuilder.appendEncodedPath(AppConfig.QII_LOCAL_STREAM_PATH.substring(1, AppConfig.QII_LOCAL_STREAM_PATH.length() - 1));
                    // Under the stream directory, the first two base segments after it are kept
                    // too; a base path of that directory plus "p/q/index.html" puts "p/q" before
                    // uri's path, and with fewer than two segments nothing extra is added.
                    String relativeStr = base.getEncodedPath().substring(AppConfig.QII_LOCAL_STREAM_PATH.length());
                    Uri relativeUri = Uri.parse(relativeStr);
                    List<String> segments = relativeUri.getPathSegments();
                    if (segments != null && segments.size() > 1) {
                        resultBuilder.appendEncodedPath(segments.get(0));
                        resultBuilder.appendEncodedPath(segments.get(1));
                    }
                }
                // The leading "/" is cut because appendEncodedPath adds its own separator.
                resultBuilder.appendEncodedPath(uri.getEncodedPath().substring(1));
            } else if (uri.getPath().startsWith("./") || uri.getPath().startsWith("../")) {
                try {
                    // java.net.URI.resolve collapses the dot segments against the full base; a
                    // string it cannot parse throws and the builder becomes null.
                    URI baseuri = URI.create(base.buildUpon().toString());
                    String resultString = baseuri.resolve(uri.buildUpon().toString()).toString();
                    Uri resultUri = Uri.parse(resultString);
                    if ("file".equals(base.getScheme())) {
                        // the resolved path must stay inside the local resource directories
                        if (TextUtils.isEmpty(resultUri.getEncodedPath())
                                || !resultUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_PATH)
                                && !resultUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_STREAM_PATH)) {
                            return null;
                        }
                        // The result must stay in the same local directory as the base, not just
                        // in either one.
                        if (base.getEncodedPath().startsWith(AppConfig.QII_LOCAL_PATH)) {
                            if (!resultUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_PATH)) {
                                return null;
                            }
                        } else {
                            if (!resultUri.getEncodedPath().startsWith(AppConfig.QII_LOCAL_STREAM_PATH)) {
                                return null;
                            }
                            // For the stream directory, the first two segments after it must
                            // appear in the base path, so "../" cannot move into another pair;
                            // fewer than two segments is rejected.
                            String relativeStr = resultUri.getEncodedPath();
                            relativeStr = relativeStr.substring(relativeStr.indexOf(AppConfig.QII_LOCAL_STREAM_PATH) + AppConfig.QII_LOCAL_STREAM_PATH.length());
                            Uri relativeUri = Uri.parse(relativeStr);
                            List<String> segments = relativeUri.getPathSegments();
                            if (segments == null || segments.size() <= 1) {
                                return null;
                            }
                            if (!base.getEncodedPath().contains(segments.get(0) + "/" + segments.get(1))) {
                                return null;
                            }
                        }
                    }
                    resultBuilder = resultUri.buildUpon();
                } catch (Exception e) {
                    resultBuilder = null;
                }
            } else { // ex: uri ("common/ft_err.png") , base ("bundle://app/cn.html") => result ("bundle://app/common/ft_err.png")
                List<String> segments = base.getPathSegments();
                // The base's last segment, its file name, is dropped unless the base path ends
                // with "/": with uri "c.png", base path "/a/b/" gives "/a/b/c.png" and "/a/b"
                // gives "/a/c.png".
                int ignoreLast = 1;
                if (base.getPath().endsWith("/")) {
                    ignoreLast = 0;
                }
                for (int i = 0, len = segments.size() - ignoreLast; i < len; i++) { //直接截取到最后一个/
                    resultBuilder.appendEncodedPath(segments.get(i));
                }
                resultBuilder.appendEncodedPath(uri.getEncodedPath());
            }
        }
        return resultBuilder;
    }

}

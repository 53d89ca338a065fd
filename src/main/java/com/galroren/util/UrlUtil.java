package com.galroren.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A collection of utility operations on Strings representing URLs
 */
public final class UrlUtil {

    private UrlUtil() {
        // this class has only static methods
    }

    /**
     * Stops at the first token whose decoded name matches. A token with no "=" or an empty name
     * is skipped, and the search goes on with later tokens. An empty value returns
     * null.
     */
    public static String getParameter(String urlString, String parameterName) {
        URL url = urlFromString(urlString);

        String query = url.getQuery();

        if (StringUtil.hasText(query)) {
            // StringTokenizer drops empty tokens, so "a=1&&b=2" yields just two tokens.
            StringTokenizer st = new StringTokenizer(query, "&");
            while (st.hasMoreTokens()) {
                String parameter = st.nextToken();
                int equalPos = parameter.indexOf("=");

                if (equalPos > 0) {
                    // The name is matched after decoding, so "my%20key" matches "my key". The
                    // value runs from the first "=", so "a=b=c" gives "b=c".
                    String name = decode(parameter.substring(0, equalPos));

                    if (parameterName.equals(name)) {
                        String value = parameter.substring(equalPos + 1);

                        if (value.length() > 0) {
                            return decode(value);
                        }

                        return null;
                    }
                }
            }
        }

        return null;
    }

    public static Map<String, String> getParameters(String urlString) {
        URL url = urlFromString(urlString);

        // getQuery returns null when there is no query, and extractParameters turns that into an
        // empty map.
        return extractParameters(url.getQuery());
    }

    public static Map<String, String> extractParameters(String query) {
        // In a HashMap a repeated name keeps its last value, and the original order is lost.
        Map<String, String> params = new HashMap<String, String>();

        if (StringUtil.hasText(query)) {
            // A leading "?" is stripped so that raw query strings work as well as getQuery output.
            if (query.startsWith("?")) {
                query = query.substring(1);
            }

            StringTokenizer st = new StringTokenizer(query, "&");
            while (st.hasMoreTokens()) {
                String parameter = st.nextToken();
                int equalPos = parameter.indexOf("=");

                // A result of -1 (no "=") or 0 (empty name) skips the token.
                if (equalPos > 0) {
                    String value = parameter.substring(equalPos + 1);

                    // Empty values are dropped, so "a=&b=2" gives only b.
                    if (value.length() > 0) {
                        params.put(decode(parameter.substring(0, equalPos)), decode(value));
                    }
                }
            }
        }

        return params;
    }

    public static List<Tuple<String, String>> extractParametersAsList(String query) {
        // Unlike extractParameters, this keeps repeated names and their order of appearance.
        List<Tuple<String, String>> params = new ArrayList<Tuple<String, String>>();

        if (StringUtil.hasText(query)) {
            if (query.startsWith("?")) {
                query = query.substring(1);
            }

            StringTokenizer st = new StringTokenizer(query, "&");
            while (st.hasMoreTokens()) {
                String parameter = st.nextToken();
                int equalPos = parameter.indexOf("=");

                if (equalPos > 0) {
                    String value = parameter.substring(equalPos + 1);

                    if (value.length() > 0) {
                        params.add(new Tuple<String, String>(decode(parameter.substring(0, equalPos)), decode(value)));
                    }
                }
            }
        }

        return params;
    }

    public static String getDomain(String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        String[] parts = urlFromString(url).getHost().split("\\.");

        if (parts.length == 0) {
            return null;
        } else if (parts.length == 1) {
            return parts[0];
        } else {
            // Keeps the last two labels, so host "a.b.c" gives "b.c" and a single-label host is
            // returned as is.
            return parts[parts.length - 2] + "." + parts[parts.length - 1];
        }
    }

    public static String getFullDomain(String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        return urlFromString(url).getHost();
    }

    public static String getPortString(String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        URL u = urlFromString(url);
        // getPort is -1 when no port is written. Port 80 is also omitted whatever the scheme,
        // while "h:8080" gives ":8080".
        if (u.getPort() != 80 && u.getPort() != -1) {
            return ":" + u.getPort();
        }

        return "";
    }

    public static String getScheme(String url) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        // A bare host such as "h" reports "http" because of the added prefix.
        return urlFromString(url).getProtocol();
    }

    public static String buildUrl(String protocol, String server, int port, String urlBase, Map<String, String> params) {
        StringBuilder url = new StringBuilder(200);
        url.append(protocol);
        url.append("://");
        url.append(server);

        // The port is left out when it is -1 or the scheme's default. For example, ("http", 8080)
        // appends ":8080", but ("https", 443) appends nothing.
        if ((!protocol.equalsIgnoreCase("https") || port != 443) && (!protocol.equalsIgnoreCase("http") || port != 80) && port != -1) {
            url.append(":");
            url.append(port);
        }

        // urlBase is appended exactly as given, with no separator added. The "?" appears only when
        // there are parameters.
        url.append(urlBase);

        if (params.size() > 0) {
            url.append("?");
            url.append(buildParameterString(params));
        }

        return url.toString();
    }

    public static String buildBaseUrl(String serverName, int serverPort) {
        if (serverPort == 443) {
            return String.format("https://%s", serverName);
        } else if (serverPort == 80) {
            return String.format("http://%s", serverName);
        } else {
            return String.format("http://%s:%d", serverName, serverPort);
        }
    }

    public static String buildParameterString(Map<String, String> params) {
        StringBuilder parameterString = new StringBuilder(200);
        boolean first = true;

        // Pairs follow the map's iteration order. URLEncoder turns a space into "+".
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!first) {
                parameterString.append("&");
            }

            parameterString.append(encode(e.getKey()));
            parameterString.append("=");
            parameterString.append(encode(e.getValue()));

            first = false;
        }

        return parameterString.toString();
    }

    public static String setParameter(String url, String parameter, String value) {
        URL u = urlFromString(url);

        Map<String, String> params = getParameters(url);
        params.put(parameter, value);

        // The URL is rebuilt from its protocol, host, port and path only, so the fragment and user
        // info are not kept. Parameters with empty values are lost on the way through
        // extractParameters, and every pair is re-encoded.
        return buildUrl(u.getProtocol(), u.getHost(), u.getPort(), u.getPath(), params);
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 Unsupported", e);
        }
    }

    public static String percentEncode(String s) {
        // URLEncoder already turns a literal "+" into "%2B", so this replace only affects spaces:
        // "a b" becomes "a%20b".
        return encode(s).replace("+", "%20");
    }

    public static String decode(String s) {
        try {
            // Turns "+" into a space and decodes %XX escapes as UTF-8. A malformed escape throws
            // IllegalArgumentException.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 Unsupported", e);
        }
    }

    public static String makeAbsoluteUrl(String url, String baseUrl) {
        // Absolute http and https URLs are returned unchanged.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (!baseUrl.startsWith("http")) {
                baseUrl = "http://" + baseUrl;
            }

            URL bu = urlFromString(baseUrl);

            StringBuilder sb = new StringBuilder(bu.getProtocol() + "://" + bu.getHost());

            // The base port is kept unless it is 80 or absent (-1).
            if (bu.getPort() > 0 && bu.getPort() != 80) {
                sb.append(":" + bu.getPort());
            }

            if (!url.startsWith("/")) {
                if (StringUtil.hasText(bu.getPath()) && bu.getPath().contains("/")) {
                    sb.append(bu.getPath().substring(0, bu.getPath().lastIndexOf("/") + 1));
                } else {
                    sb.append("/");
                }
            }

            sb.append(url);

            url = sb.toString();
        }

        return url;
    }

    private static URL urlFromString(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }
}

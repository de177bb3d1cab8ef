/*
 * Turns a link string into a WebLink, taking the action from the host and the page from the url
 * parameter.
 */
package app.common;

import android.net.Uri;

/**
 * Reads an app link that a web page opens, "seeonweblink://action?url=...": the host is the action
 * ("notice", "close", "change", "addCardComplete"), the url query parameter the page to open.
 */
public abstract class WebLinkParser {
    public static ApiModels.WebLink parse(String link) {
        ApiModels.WebLink webLink = new ApiModels.WebLink();
        // A null link returns a WebLink whose fields keep their defaults.
        if (link == null) return webLink;
        Uri uri = Uri.parse(link);
        webLink.action = uri.getHost();
        webLink.params.url = uri.getQueryParameter("url");
        return webLink;
    }
}

/*
 * Pulls one stream card's image, title, info text and player link out of a parsed HTML element.
 */
package com.solneren.mobile.stream;

import android.util.Log;

import java.util.Locale;

import org.jsoup.nodes.Element;

public class StreamInfo {
    private String imageUrl;
    private String title;
    private String url;
    private String info;

    public StreamInfo(Element element) {
        try {
            // Each get(0) throws when the element is missing; the catch logs it and leaves this
            // and every following field null, so the getters may return null.
            imageUrl = element.getElementsByTag("img").get(0).attr("src");
            title = element.getElementsByClass("card__title").get(0).getElementsByTag("a").get(0).attr("title");
            info = element.getElementsByClass("card__info").text();
            url = element.getElementsByClass("card__img").get(0).getElementsByTag("a").get(0).attr("href");
            // Every slash is removed, so an href of "/name" becomes the channel "name" in the
            // player URL.
            url = url.replace("/", "");
            url = String.format(Locale.US,
                    "https://player.twitch.tv/?channel=%s&amp;autoplay=true", url);
        } catch (Exception e) {
            Log.e("aa", "" + e.getMessage());
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInfo() {
        return info;
    }
}

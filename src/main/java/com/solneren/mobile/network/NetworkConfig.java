package com.solneren.mobile.network;

public class NetworkConfig {
    /**
     * Fallback value only; it is replaced with the WebView default when the application starts.
     */
    public static String userAgent = "Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4)" +
            " AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36";

    /**
     * The site whose pages the app shows, and the live stream directory; a run or a test may point
     * them elsewhere.
     */
    public static String siteUrl = "https://pubgtracker.com/";
    public static String streamsUrl = "https://www.twitch.tv/directory/game/PLAYERUNKNOWN'S%20BATTLEGROUNDS";

    /**
     * Parallel to regionCodes: entry i names regionCodes[i], so both arrays must keep the same
     * length and order.
     */
    public static final String[] regionNames = {"All Regions Combined ", "North America", "Europe", "Asia",
            "Oceanic", "South America", "Southeast Asia", "Korea/Japan"};
    public static final String[] regionCodes = {"aag", "na", "eu", "as", "oc", "sa", "sea", "krjp"};
}

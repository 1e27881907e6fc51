/*
 * Stand-in for the stats web site and the live stream directory that the app reads, which this
 * machine cannot reach: a small HTTP server on 127.0.0.1 (JDK only) that builds each page from the
 * request and from the players and streams that it holds. start() points NetworkConfig at it.
 */
package com.solneren.mobile.host;

import com.solneren.mobile.network.NetworkConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StandInSite {
    /** A player: name, Steam id, wins in solo, duo and squad, and the regions played in. */
    record Player(String name, String steamId, int[] wins, String... regions) {
        int totalWins() {
            return Arrays.stream(wins).sum();
        }
    }

    record Stream(String channel, String title, int viewers) {
    }

    static final Player[] PLAYERS = {
            new Player("Shroud", "76561198000000001", new int[]{41, 63, 120}, "na", "eu"),
            new Player("DrDisrespect", "76561198000000002", new int[]{12, 30, 88}, "na"),
            new Player("chocoTaco", "76561198000000003", new int[]{70, 22, 51}, "na", "oc"),
            new Player("WackyJacky", "76561198000000004", new int[]{9, 48, 37}, "as", "sea")};
    static final Stream[] STREAMS = {
            new Stream("riverside", "Chicken dinners all night", 5120),
            new Stream("hilltop", "Squads with viewers", 870)};
    static final String[] MODES = {"solo", "duo", "squad"};

    private static String base;

    /** Starts the site once and points the app's addresses at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (base == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StandInSite::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }
        NetworkConfig.siteUrl = base;
        NetworkConfig.streamsUrl = base + "directory/game/battlegrounds";
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        Matcher profile = Pattern.compile("/profile/pc/([^/]+)(?:/([a-z]+))?").matcher(path);
        Matcher image = Pattern.compile("/img/(\\w+)\\.png").matcher(path);
        Player player = profile.matches() ? find(profile.group(1)) : null;
        if (path.startsWith("/challenge/")) {
            // The part of the site behind a browser check.
            String check = "<html><body><div class=\"cf-browser-verification cf-im-under-attack\">Checking your browser"
                    + "</div></body></html>";
            send(exchange, 200, "text/html", check.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/")) {
            send(exchange, 200, "text/html", homePage(query).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/directory/")) {
            send(exchange, 200, "text/html", directoryPage().getBytes(StandardCharsets.UTF_8));
        } else if (image.matches()) {
            send(exchange, 200, "image/png", png(image.group(1)));
        } else if (player != null) {
            String region = query != null && query.startsWith("region=") ? query.substring(7) : "aag";
            String page = profilePage(player, profile.group(2), region);
            send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Player find(String name) {
        for (Player player : PLAYERS) {
            if (player.name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    private static String homePage(String query) {
        StringBuilder rows = new StringBuilder();
        Player[] ranked = PLAYERS.clone();
        Arrays.sort(ranked, Comparator.comparingInt(Player::totalWins).reversed());
        for (int i = 0; i < ranked.length; i++) {
            rows.append("<tr><td>").append(i + 1).append("</td><td><a href=\"/profile/pc/")
                    .append(ranked[i].name()).append("\">").append(ranked[i].name()).append("</a></td><td>")
                    .append(ranked[i].totalWins()).append("</td></tr>");
        }
        return "<html><head><title>Leaderboard " + query + "</title></head><body>"
                + "<div class=\"col-md-4\"><div id=\"box_1\">Sponsored</div>"
                + "<div class=\"card\"><div class=\"card-heading\" style=\"background-color:#242527;text-align:center;\">"
                + "Top players by wins</div>"
                + "<table class=\"table table-condensed table-striped\"><thead><tr><th>#</th><th>Player</th>"
                + "<th>Wins</th></tr></thead><tbody>" + rows + "</tbody></table>"
                + "<ul class=\"pagination\"><li><a href=\"/?lb=2\">2</a></li></ul>"
                + "<a class=\"pull-right\" href=\"/leaderboards\">More</a>"
                + "<a class=\"btn btn-primary\" href=\"/leaderboards\">Show all</a>"
                + "<a href=\"/leaderboards\">All leaderboards</a></div></div>"
                + "<div class=\"clearfix\"></div></body></html>";
    }

    private static String profilePage(Player player, String mode, String region) {
        StringBuilder options = new StringBuilder();
        for (int i = 0; i < NetworkConfig.regionCodes.length; i++) {
            options.append("<option value=\"").append(NetworkConfig.regionCodes[i]).append("\">")
                    .append(NetworkConfig.regionNames[i].trim()).append("</option>");
        }
        boolean played = region.equals("aag") || Arrays.asList(player.regions()).contains(region);
        int modeIndex = Arrays.asList(MODES).indexOf(mode);
        int wins = !played ? 0 : modeIndex < 0 ? player.totalWins() : player.wins()[modeIndex];
        return "<html><head><title>" + player.name() + "</title></head><body><div class=\"profile-info\">"
                + "<img class=\"profile-avatar\" src=\"" + base + "img/" + player.steamId() + ".png\">"
                + "<span class=\"profile-name\">" + player.name() + "</span>"
                + "<ul id=\"info-header-nav-list\"><li class=\"icon\"><a href=\"" + base
                + "steam?text=" + player.steamId() + "\">Steam</a></li></ul>"
                + "<div class=\"mdl-selectfield\"><select>" + options + "</select></div></div>"
                + "<div class=\"stats\">Mode: " + (mode == null ? "all" : mode) + " Region: " + region
                + " Wins: " + wins + "</div></body></html>";
    }

    private static String directoryPage() {
        StringBuilder cards = new StringBuilder();
        for (Stream stream : STREAMS) {
            cards.append("<div class=\"qa-stream-preview\"><div class=\"card__img\"><a href=\"/")
                    .append(stream.channel()).append("\"><img src=\"").append(base).append("img/")
                    .append(stream.channel()).append(".png\"></a></div><div class=\"card__title\"><a title=\"")
                    .append(stream.title()).append("\">").append(stream.title())
                    .append("</a></div><div class=\"card__info\">").append(stream.viewers())
                    .append(" viewers on ").append(stream.channel()).append("</div></div>");
        }
        return "<html><head><title>Streams</title></head><body>" + cards + "</body></html>";
    }

    /** A 320x180 image in a colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(name.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 320, 180);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

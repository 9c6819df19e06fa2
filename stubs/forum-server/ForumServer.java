/*
 * Stand-in for the forum's server, which cannot be had here. JDK only, on loopback:
 *   java stubs/forum-server/ForumServer.java PORT DATA.json
 * DATA.json holds the forum's config flags and its users (userId, userName, avatarUrl, token,
 * secret). GET /config answers the flags; GET /user answers the user whose X-Forum-Token and
 * X-Forum-Secret headers match a session, else 401; POST /signout ends that session and answers
 * whether it did.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the data file once at start into a static map that the three handlers share. /user and
 * /signout both go through sessionUser, which matches the two headers against each user and
 * refuses any token in the ended set. Sign-out adds the token to that concurrent set, which lasts
 * as long as the process, so a signed-out token keeps getting 401 until a restart. A non-POST
 * request to /signout answers false and ends nothing. The config object and user records must hold
 * only string values, since toJson casts each value to String.
 */
@SuppressWarnings("unchecked")
public class ForumServer
{
    private static Map<String, Object> data;
    private static final Set<String> endedSessions = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException
    {
        String text = Files.readString(Path.of(args[1]));
        data = (Map<String, Object>) new Parser(text).value();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/config", exchange -> answer(exchange, 200, toJson(data.get("config"))));
        server.createContext("/user", exchange -> {
            Map<String, Object> user = sessionUser(exchange);
            if (user == null)
            {
                answer(exchange, 401, "{}");
                return;
            }
            Map<String, Object> shown = new LinkedHashMap<>(user);
            shown.remove("token");
            shown.remove("secret");
            answer(exchange, 200, toJson(shown));
        });
        server.createContext("/signout", exchange -> {
            Map<String, Object> user = sessionUser(exchange);
            boolean ended = "POST".equals(exchange.getRequestMethod()) && user != null && endedSessions.add((String) user.get("token"));
            answer(exchange, 200, "{\"signedOut\":" + ended + "}");
        });
        server.start();
        System.out.println("Forum server on http://localhost:" + args[0] + "/");
    }

    /** The user whose token and secret the request carries, while the session lasts. */
    private static Map<String, Object> sessionUser(HttpExchange exchange)
    {
        String token = exchange.getRequestHeaders().getFirst("X-Forum-Token");
        String secret = exchange.getRequestHeaders().getFirst("X-Forum-Secret");
        for (Object user : (List<Object>) data.get("users"))
        {
            Map<String, Object> fields = (Map<String, Object>) user;
            if (fields.get("token").equals(token) && fields.get("secret").equals(secret) && !endedSessions.contains(token))
            {
                return fields;
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /** Writes a map of strings as a JSON object. */
    private static String toJson(Object map)
    {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) map).entrySet())
        {
            json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':').append(quote((String) entry.getValue()));
        }
        return json.append('}').toString();
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Reads the objects, arrays and strings that the data file holds. */
    private static final class Parser
    {
        private final String text;
        private int position;

        Parser(String text)
        {
            this.text = text;
        }

        Object value()
        {
            char c = next();
            if (c == '{')
            {
                Map<String, Object> map = new LinkedHashMap<>();
                while (next() != '}')
                {
                    position--;
                    String key = (String) value();
                    expect(':');
                    map.put(key, value());
                    if (next() != ',')
                    {
                        position--;
                    }
                }
                return map;
            }
            if (c == '[')
            {
                List<Object> list = new ArrayList<>();
                while (next() != ']')
                {
                    position--;
                    list.add(value());
                    if (next() != ',')
                    {
                        position--;
                    }
                }
                return list;
            }
            if (c == '"')
            {
                StringBuilder string = new StringBuilder();
                for (char d = text.charAt(position++); d != '"'; d = text.charAt(position++))
                {
                    string.append(d == '\\' ? text.charAt(position++) : d);
                }
                return string.toString();
            }
            throw new IllegalArgumentException("Unexpected '" + c + "' at " + (position - 1));
        }

        private void expect(char c)
        {
            if (next() != c)
            {
                throw new IllegalArgumentException("Expected '" + c + "' at " + (position - 1));
            }
        }

        /** The next character that is not white space. */
        private char next()
        {
            while (Character.isWhitespace(text.charAt(position)))
            {
                position++;
            }
            return text.charAt(position++);
        }
    }
}

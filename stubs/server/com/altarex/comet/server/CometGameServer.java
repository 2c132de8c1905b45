// Stand-in for the game's server, which cannot be had here: the commands API (gamesapi.example,
// HTTP, JSON POSTs of MobileCommandWrapper answered with GameRawResponse) and the download file
// (https://static.example/comet/download_scenarios.txt). It runs in-process on 127.0.0.1, ports 80
// and 443; the JVM settings in pom.xml (jdk.net.hosts.file, javax.net.ssl.trustStore) point both
// names at it and trust its certificate. It keeps what it is sent in memory. Whether this device is
// an admin is the stand-in's own setting: -Dcomet.server.admin=true, or isAdmin from a test; while a
// test sets isUnavailable, it answers 503 to everything, as a server down for maintenance does.
package com.altarex.comet.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves game commands and the approved-scenario download from one in-memory store that both
 * handlers share. A saved scenario stays pending until an admin approval command either moves it
 * into the approved list or drops it. Launch reports add to per-token counts, which the download
 * handler folds into each approved scenario as it lists them. Both handlers are synchronized on
 * the single instance, so the maps and the response counter change under one lock. When not
 * unavailable, a command gets HTTP 200 carrying status OK, or NOK with a reason, and any payload
 * as a JSON string.
 */
public class CometGameServer {

    /**
     * Volatile because tests set it from their own thread while handler threads read it; start
     * re-reads the property, so a test's override lasts only until the next start.
     */
    public static volatile boolean isAdmin = Boolean.getBoolean("comet.server.admin");
    public static volatile boolean isUnavailable;

    /**
     * Guarded by the class lock that the synchronized static start holds.
     */
    private static CometGameServer instance;

    private final ObjectMapper json = new ObjectMapper();
    /**
     * Keyed by scenario token; insertion order makes the approval list follow the order scenarios
     * were saved.
     */
    private final Map<String, ObjectNode> pendingScenarios = new LinkedHashMap<>();
    /**
     * Insertion order makes the download list follow the order scenarios were approved.
     */
    private final Map<String, ObjectNode> approvedScenarios = new LinkedHashMap<>();
    /**
     * Tokens already approved or rejected; they can be neither saved again nor decided again.
     */
    private final Set<String> decidedTokens = new HashSet<>();
    /** Per scenario token: its id type, launches and 1, 2 and 3-star victories. */
    private final Map<String, ObjectNode> worldCounts = new LinkedHashMap<>();
    /**
     * Increments for every command, refused ones included, and keeps counting across start calls
     * because clear leaves it alone.
     */
    private int nextResponseId = 1;

    /** Starts the server once per JVM, or forgets all it holds if it already runs. */
    public static synchronized CometGameServer start() throws Exception {
        // Only the first call binds ports 80 and 443; a later call keeps the running servers and
        // only empties the store.
        if (instance == null) {
            instance = new CometGameServer();
        } else {
            instance.clear();
        }
        isAdmin = Boolean.getBoolean("comet.server.admin");
        isUnavailable = false;
        return instance;
    }

    private CometGameServer() throws Exception {
        final HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // HttpServer matches contexts by path prefix, so any path under this one reaches
        // handleCommand.
        api.createContext("/gamesapi/GamesAPI", this::handleCommand);
        api.start();

        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The key file path is relative to the process's working directory, so the JVM must start
        // where stubs/server is reachable.
        try (InputStream in = new FileInputStream("stubs/server/static-example-key.p12")) {
            keyStore.load(in, "cometstandin".toCharArray());
        }
        final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "cometstandin".toCharArray());
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the platform defaults; only the server's own
        // key is supplied.
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        final HttpsServer files = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        files.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        files.createContext("/comet/download_scenarios.txt", this::handleDownloadFile);
        files.start();
    }

    /**
     * Empties the four maps; the bound servers and nextResponseId are kept.
     */
    private synchronized void clear() {
        pendingScenarios.clear();
        approvedScenarios.clear();
        decidedTokens.clear();
        worldCounts.clear();
    }

    private synchronized void handleDownloadFile(HttpExchange exchange) throws IOException {
        if (isUnavailable) {
            reply(exchange, 503, "Service Unavailable");
            return;
        }
        final ObjectNode file = json.createObjectNode().put("a", false);
        final ArrayNode scenarios = file.putArray("scenarios");
        for (ObjectNode scenario : approvedScenarios.values()) {
            final ObjectNode counts = worldCounts.get(scenario.get("scenarioToken").asText());
            // Counts are merged only after at least one launch, which also keeps the division
            // below from dividing by zero; otherwise the scenario keeps the zeros set when it was
            // saved.
            if (counts != null && counts.get("launchCount").asInt() > 0) {
                final int victories = counts.get("vic1StarCount").asInt() + counts.get("vic2StarCount").asInt() + counts.get("vic3StarCount").asInt();
                scenario.put("timesPlayed", counts.get("launchCount").asInt());
                // Success rate is per mille with integer division: 4 launches and 1+1+0 victories
                // give 1000*2/4 = 500; 3 launches and 1 victory give 333. The put writes into the
                // stored approved node itself, so the values persist between downloads.
                scenario.put("successRate", 1000 * victories / counts.get("launchCount").asInt());
            }
            scenarios.add(scenario);
        }
        reply(exchange, 200, file.toString());
    }

    private synchronized void handleCommand(HttpExchange exchange) throws IOException {
        if (isUnavailable) {
            reply(exchange, 503, "Service Unavailable");
            return;
        }
        final JsonNode command = json.readTree(exchange.getRequestBody());
        final String cmdName = command.path("cmdName").asText();
        // jsonContents holds JSON text inside a string, so it is parsed a second time; when it is
        // absent, "{}" gives an empty object.
        final JsonNode params = json.readTree(command.path("jsonContents").asText("{}"));
        // A limit of -1 keeps trailing empty fields: "a;b;" splits into three. A missing t yields
        // a single empty field, which the length checks then refuse.
        final String[] fields = params.path("t").asText("").split(";", -1);

        final ObjectNode response = json.createObjectNode()
                .put("status", "OK")
                .put("originalCmdName", cmdName)
                .put("responseId", nextResponseId++);
        String refusal = null;
        JsonNode contents = null;
        switch (cmdName) {
            case "CmdCometSaveScenario":
                refusal = saveScenario(fields);
                if (refusal == null) {
                    // Echoes the token and the name (fields[2]) that saveScenario has just checked
                    // and stored.
                    contents = json.createObjectNode().put("scenarioToken", fields[1]).put("serverScenName", fields[2]);
                }
                break;
            case "CmdCometGetScenariosForApproval":
                if (!isAdmin) {
                    refusal = "NOTADMIN";
                } else {
                    final ObjectNode list = json.createObjectNode().put("a", true);
                    // Lists scenarios still pending, in the order they were saved.
                    list.putArray("scenarios").addAll(pendingScenarios.values());
                    contents = list;
                }
                break;
            case "CmdCometScenarioApproval":
                refusal = decide(fields);
                break;
            // Reads launchList from the parsed contents, not from t. A missing number reads as 0
            // through asInt, so it adds nothing.
            case "CmdCometNewLaunchData":
                for (JsonNode launches : params.path("launchList")) {
                    final ObjectNode counts = countsOf(launches.path("scenIdToken").asText(), launches.path("scenIdType").asText());
                    add(counts, "launchCount", launches.path("launches").asInt());
                    add(counts, "vic1StarCount", launches.path("vicOneStar").asInt());
                    add(counts, "vic2StarCount", launches.path("vicTwoStar").asInt());
                    add(counts, "vic3StarCount", launches.path("vicThreeStar").asInt());
                }
                break;
            case "CmdCometRequestPlayData":
                // The play data goes to any caller; "a" only reports whether the device is an
                // admin.
                final ObjectNode playData = json.createObjectNode().put("a", isAdmin);
                playData.putArray("worldPlayDataList").addAll(worldCounts.values());
                contents = playData;
                break;
            default:
                refusal = "UNKNOWNCOMMAND";
        }
        if (refusal != null) {
            // A refused command still goes out with HTTP 200; the refusal is carried only in
            // status and reason.
            response.put("status", "NOK").put("reason", refusal);
        }
        if (contents != null) {
            // Stored as a JSON string, not as a nested object, so the client must parse it again.
            response.put("contentsJSON", contents.toString());
        }
        reply(exchange, 200, response.toString());
    }

    /** "CMT;token;name;playerName;numAvailStars;fixedCount" and five fields per fixed body. */
    private String saveScenario(String[] fields) {
        // The checks short-circuit, so the count is parsed only once the first three pass. It must
        // match the field total: a count of 2 needs 6 + 5*2 = 16 fields. A count field that is not
        // a number throws NumberFormatException out of the handler instead of giving a refusal.
        if (fields.length < 6 || !fields[0].equals("CMT") || fields[1].length() <= 5
                || fields.length != 6 + 5 * Integer.parseInt(fields[5])) {
            return "INVALIDSCENARIO";
        }
        // Checking decidedTokens as well means that a rejected scenario's token can never be
        // submitted again.
        if (pendingScenarios.containsKey(fields[1]) || decidedTokens.contains(fields[1])) {
            return "SCENARIOALREADYSENT";
        }
        final ObjectNode scenario = json.createObjectNode()
                .put("scenarioToken", fields[1])
                .put("scenarioName", fields[2])
                .put("timesPlayed", 0)
                .put("successRate", 0)
                .put("numAvailStars", Integer.parseInt(fields[4]))
                .put("pendingApproval", true);
        final ArrayNode types = scenario.putArray("placemBodyType");
        final ArrayNode startX = scenario.putArray("placemStartX"), startY = scenario.putArray("placemStartY");
        final ArrayNode endX = scenario.putArray("placemEndX"), endY = scenario.putArray("placemEndY");
        // Bodies start at index 6, five fields each (type, start x, start y, end x, end y),
        // filling parallel arrays: with two bodies, i takes 6 and 11.
        for (int i = 6; i < fields.length; i += 5) {
            types.add(fields[i]);
            startX.add(Integer.parseInt(fields[i + 1]));
            startY.add(Integer.parseInt(fields[i + 2]));
            endX.add(Integer.parseInt(fields[i + 3]));
            endY.add(Integer.parseInt(fields[i + 4]));
        }
        // Only the admin list sees a pending scenario; the download shows it only after approval.
        pendingScenarios.put(fields[1], scenario);
        return null;
    }

    /** "CMT;scenToken;matchToken;A" approves, "R" rejects; a scenario is decided once. */
    private String decide(String[] fields) {
        if (!isAdmin) {
            return "NOTADMIN";
        }
        // A wrong field count or an already decided token both give this reason.
        if (fields.length != 4 || decidedTokens.contains(fields[1])) {
            return "APPROVALMODENONZERO";
        }
        // Removing the scenario settles it: anything other than "A" in fields[3] rejects it, and
        // it is then in neither map.
        final ObjectNode scenario = pendingScenarios.remove(fields[1]);
        if (scenario == null) {
            return "UNKNOWNSCENARIO";
        }
        decidedTokens.add(fields[1]);
        if (fields[3].equals("A")) {
            // put returns the same node, so the approved entry is the scenario object with its
            // flag cleared.
            approvedScenarios.put(fields[1], scenario.put("pendingApproval", false));
        }
        return null;
    }

    /**
     * Creates a zeroed entry on a token's first report; the id type is kept from that first report
     * and never updated.
     */
    private ObjectNode countsOf(String scenToken, String scenIdType) {
        ObjectNode counts = worldCounts.get(scenToken);
        if (counts == null) {
            counts = json.createObjectNode().put("scenIdToken", scenToken).put("scenIdTypeString", scenIdType)
                    .put("launchCount", 0).put("vic1StarCount", 0).put("vic2StarCount", 0).put("vic3StarCount", 0);
            worldCounts.put(scenToken, counts);
        }
        return counts;
    }

    private static void add(ObjectNode counts, String field, int amount) {
        // The field always exists because countsOf created it; the int sum wraps on overflow.
        counts.put(field, counts.get(field).asInt() + amount);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // Sending the exact byte length gives a fixed-length response. The JSON content type is
        // set on 503 replies too, although their body is plain text.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

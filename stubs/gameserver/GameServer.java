// Stand-in: a plain stand-in of the game's server (not rebuilt), for runs and tests. It serves the
// questions in /gameserver/questions.json and keeps one user's state in memory.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject data;
    private final List<JsonObject> questions = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Integer> likes = new HashMap<>();
    private int current = 0;

    private GameServer(int port) throws IOException {
        try (InputStream in = GameServer.class.getResourceAsStream("/gameserver/questions.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject defaults = data.getAsJsonObject("question_defaults");
        for (JsonElement element : data.getAsJsonArray("questions")) {
            JsonObject question = defaults.deepCopy();
            for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                question.add(field.getKey(), field.getValue());
            }
            questions.add(question);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> forms = received.get(path);
        return forms == null ? new ArrayList<>() : new ArrayList<>(forms);
    }

    public static void main(String[] args) {
        GameServer gameServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(gameServer.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form;
        try (InputStream in = exchange.getRequestBody()) {
            form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JsonObject answer;
        synchronized (this) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(form);
            answer = answer(path, form);
        }
        byte[] body = GSON.toJson(answer == null ? reply(0, "unknown path", null) : answer)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String path, Map<String, String> form) {
        switch (path) {
            case "/game/get_question":
                return getQuestion(form);
            case "/game/submit_answer":
                return submitAnswer(form);
            case "/behaviors/like_music":
                likes.put(form.get("music_id"), Integer.parseInt(form.getOrDefault("status", "0")));
                return reply(1, "ok", null);
            case "/behaviors/config": {
                JsonObject config = new JsonObject();
                config.add("end_text", data.get("end_text"));
                return reply(1, "ok", config);
            }
            case "/invite/share_user_submit": {
                JsonElement inviter = data.getAsJsonObject("invite_codes").get(form.getOrDefault("invite_code", ""));
                return inviter == null ? reply(0, "邀请码无效", null) : reply(1, "ok", inviter);
            }
            case "/invite/invite_data":
                return reply(1, "ok", data.get("invite_data"));
            case "/reward/lucky_box_info": {
                JsonObject box = new JsonObject();
                box.add("lucky_list", data.get("lucky_list"));
                return reply(1, "ok", box);
            }
            case "/reward/lucky_day_info": {
                JsonObject day = new JsonObject();
                day.add("luck_list", data.get("luck_list"));
                return reply(1, "ok", day);
            }
            case "/reward/withdraw": {
                JsonElement message = data.getAsJsonObject("extract_types").get(form.getOrDefault("extract_type", ""));
                return message == null ? reply(0, "暂不支持该提现方式", null) : reply(1, message.getAsString(), null);
            }
            default:
                return null;
        }
    }

    private JsonObject getQuestion(Map<String, String> form) {
        JsonObject question;
        if ("1".equals(form.get("is_relive"))) {
            int index = indexOf(form.get("question_id"));
            if (index < 0) {
                return reply(0, "题目不存在", null);
            }
            question = questions.get(index).deepCopy();
        } else if (current < questions.size()) {
            question = questions.get(current).deepCopy();
        } else {
            return reply(-404, "题目已答完", null);
        }
        Integer like = likes.get(question.get("music_id").getAsString());
        question.addProperty("like", like == null ? 0 : like);
        return reply(1, "ok", question);
    }

    private JsonObject submitAnswer(Map<String, String> form) {
        int index = indexOf(form.get("question_id"));
        if (index < 0) {
            return reply(0, "题目不存在", null);
        }
        JsonObject question = questions.get(index);
        String right = question.get("right_answer").getAsString();
        String answerId = form.get("answer_id");
        boolean isRight = (answerId != null && !"-1".equals(answerId) && answerId.equals(right))
                || right.equals(form.get("user_select"));
        String rightText = right;
        for (JsonElement item : question.getAsJsonArray("answer_list")) {
            if (right.equals(item.getAsJsonObject().get("answer_id").getAsString())) {
                rightText = item.getAsJsonObject().get("answer").getAsString();
            }
        }
        current = index + 1;
        JsonObject result = new JsonObject();
        result.addProperty("is_right", isRight ? 1 : 0);
        result.addProperty("reward", isRight ? question.get("reward").getAsInt() : 0);
        result.addProperty("right_answer", rightText);
        return reply(1, "ok", result);
    }

    private int indexOf(String questionId) {
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).get("question_id").getAsString().equals(questionId)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}

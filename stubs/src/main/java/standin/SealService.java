// Stand-in for the outside seal service: a small working replacement on 127.0.0.1.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SealService {
    private static class Apply {
        String param;
        JSONArray files = new JSONArray();
        JSONArray uses = new JSONArray();
        List<String> codes = new ArrayList<String>();
        boolean finished;
    }

    private final HttpServer server;
    private final String restname;
    private final String password;
    private final JSONArray seals;
    private final Set<String> tokens = new HashSet<String>();
    private final Map<String, Apply> applies = new HashMap<String, Apply>();
    private final Map<String, byte[]> fileBytes = new HashMap<String, byte[]>();
    private int nextApply = 1;
    private int nextFile = 1;
    private int nextCode = 100000;

    public SealService(int port, String restname, String password) throws IOException {
        this.restname = restname;
        this.password = password;
        byte[] json = SealService.class.getResourceAsStream("/standin/seals.json").readAllBytes();
        seals = (JSONArray) JSON.parse(new String(json, UTF_8), Feature.OrderedField);
        server = serve(port, ex -> {
            try {
                Object r = route(ex);
                if (r instanceof byte[]) {
                    sendBytes(ex, 200, "application/octet-stream", (byte[]) r);
                } else {
                    send(ex, r == null ? 404 : 200, r == null ? error("not found") : (JSONObject) r);
                }
            } catch (Exception e) {
                send(ex, 500, error(String.valueOf(e)));
            }
        });
    }

    /** An HTTP server on 127.0.0.1 that hands every request to the handler and then closes the exchange. */
    static HttpServer serve(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handler.handle(ex);
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized boolean isFinished(String applyId) {
        Apply a = applies.get(applyId);
        return a != null && a.finished;
    }

    public synchronized List<String> useCodes(String applyId) {
        Apply a = applies.get(applyId);
        return a == null ? new ArrayList<String>() : new ArrayList<String>(a.codes);
    }

    private Object route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : query.get("access_token");
        synchronized (this) {
            if (path.equals("/api/token/getToken")) {
                if (!restname.equals(query.get("restname")) || !password.equals(query.get("password"))) {
                    return error("用户名或密码错误");
                }
                token = UUID.randomUUID().toString();
                tokens.add(token);
                return ok(one("token", token));
            } else if (!path.startsWith("/api/")) {
                return null;
            } else if (token == null || !tokens.contains(token)) {
                return error("token无效");
            } else if (path.equals("/api/seal/queryAllSealBase")) {
                return ok(seals);
            } else if (path.equals("/api/workflow/apply")) {
                return apply(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.equals("/api/file/getWorkFlowAttache")) {
                Apply a = applies.get(query.get("applyId"));
                return a == null ? error("申请不存在") : ok(a.files);
            } else if (path.equals("/api/file/downloadZip")) {
                byte[] bytes = fileBytes.get(query.get("fileId"));
                return bytes == null ? error("文件不存在") : bytes;
            } else if (path.equals("/api/item/newaddUseSealStatus")) {
                return useSealStatus(JSON.parseArray(new String(body, UTF_8)));
            } else if (path.equals("/api/item/finishWorkflowApply")) {
                Apply a = applies.get(JSON.parseObject(new String(body, UTF_8)).getString("applyId"));
                if (a == null) {
                    return error("申请不存在");
                }
                a.finished = true;
                return ok(null);
            }
            return null;
        }
    }

    private JSONObject apply(String type, byte[] body) throws IOException {
        Apply a = new Apply();
        Map<String, byte[]> pending = new HashMap<String, byte[]>();
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            // ISO-8859-1 maps bytes 1:1 to chars, so binary parts survive the string split.
            String raw = new String(body, ISO_8859_1);
            for (String part : raw.split(Pattern.quote("--" + param(type, "boundary")))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0 || !part.endsWith("\r\n")) {
                    continue;
                }
                String headers = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
                byte[] content = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
                String filename = param(headers, "filename");
                if (filename != null) {
                    String id = String.valueOf(nextFile++);
                    pending.put(id, content);
                    JSONObject file = one("id", id);
                    file.put("name", filename);
                    a.files.add(file);
                } else if ("workflowApplyParam".equals(param(headers, "name"))) {
                    a.param = new String(content, UTF_8);
                }
            }
        } else {
            a.param = parseForm(new String(body, UTF_8)).get("workflowApplyParam");
        }
        if (a.param == null) {
            return error("缺少workflowApplyParam");
        }
        fileBytes.putAll(pending);
        String applyId = String.valueOf(nextApply++);
        applies.put(applyId, a);
        return ok(one("applyId", applyId));
    }

    private JSONObject useSealStatus(JSONArray req) {
        Set<String> sealIds = new HashSet<String>();
        for (Object s : seals) {
            sealIds.add(((JSONObject) s).getString("id"));
        }
        for (int i = 0; i < req.size(); i++) {
            JSONObject e = req.getJSONObject(i);
            if (!applies.containsKey(e.getString("applyId"))) {
                return error("申请不存在: " + e.getString("applyId"));
            } else if (!sealIds.contains(e.getString("sealId"))) {
                return error("印章不存在: " + e.getString("sealId"));
            }
        }
        JSONArray data = new JSONArray();
        for (int i = 0; i < req.size(); i++) {
            JSONObject use = req.getJSONObject(i);
            String code = String.valueOf(nextCode++);
            use.put("safeCode", code);
            Apply a = applies.get(use.getString("applyId"));
            a.uses.add(use);
            a.codes.add(code);
            JSONObject r = one("sealId", use.getString("sealId"));
            r.put("safeCode", code);
            data.add(r);
        }
        return ok(data);
    }

    // Value of key=... in a header such as Content-Type or Content-Disposition.
    private static String param(String header, String key) {
        for (String p : header.split("[;\r\n]")) {
            p = p.trim();
            if (p.toLowerCase().startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static JSONObject one(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    private static JSONObject ok(Object data) {
        JSONObject r = one("status", 0);
        r.put("message", "success");
        if (data != null) {
            r.put("data", data);
        }
        return r;
    }

    private static JSONObject error(String message) {
        JSONObject r = one("status", 1);
        r.put("message", message);
        return r;
    }

    static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return m;
    }

    static void send(HttpExchange ex, int code, JSONObject json) throws IOException {
        sendBytes(ex, code, "application/json;charset=UTF-8", JSON.toJSONString(json).getBytes(UTF_8));
    }

    static void sendBytes(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}

// Stand-in for the WeCom message API: a small working replacement on 127.0.0.1.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class WeComService {
    private final HttpServer server;
    private final String corpId;
    private final String corpSecret;
    private final String agentId;
    private final Set<String> tokens = new HashSet<String>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();

    public WeComService(int port, String corpId, String corpSecret, String agentId) throws IOException {
        this.corpId = corpId;
        this.corpSecret = corpSecret;
        this.agentId = agentId;
        server = SealService.serve(port, ex -> {
            try {
                JSONObject r = route(ex);
                SealService.send(ex, r == null ? 404 : 200, r == null ? reply(404, "not found") : r);
            } catch (Exception e) {
                SealService.send(ex, 500, reply(-1, String.valueOf(e)));
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<JSONObject> messages() {
        return new ArrayList<JSONObject>(messages);
    }

    private synchronized JSONObject route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = SealService.parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.equals("/cgi-bin/gettoken")) {
            if (!corpId.equals(query.get("corpid")) || !corpSecret.equals(query.get("corpsecret"))) {
                return reply(40001, "invalid credential");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            JSONObject r = reply(0, "ok");
            r.put("access_token", token);
            // Unlike WeCom, where a token lapses after expires_in seconds, tokens here stay valid
            // for as long as the service runs.
            r.put("expires_in", 7200);
            return r;
        } else if (!path.equals("/cgi-bin/message/send")) {
            return null;
        } else if (!tokens.contains(query.get("access_token"))) {
            return reply(40014, "invalid access_token");
        }
        JSONObject msg = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        if (!agentId.equals(String.valueOf(msg.get("agentid")))) {
            return reply(40056, "invalid agentid");
        }
        JSONObject text = msg.getJSONObject("text");
        String totag = msg.getString("totag");
        // WeCom also takes other message types and touser or toparty recipients; this stub accepts
        // only text sent to a tag.
        if (!"text".equals(msg.getString("msgtype")) || text == null || totag == null || totag.isEmpty()) {
            return reply(40008, "invalid message type");
        }
        messages.add(msg);
        System.out.println("WeCom message to tag " + totag + ": " + text.getString("content"));
        return reply(0, "ok");
    }

    private static JSONObject reply(int errcode, String errmsg) {
        JSONObject r = new JSONObject(true);
        r.put("errcode", errcode);
        r.put("errmsg", errmsg);
        return r;
    }
}

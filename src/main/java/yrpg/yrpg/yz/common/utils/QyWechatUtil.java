/*
 * Sends a text message through the Enterprise WeChat API. It first requests an access token using
 * the corp id and the decoded secret, then posts the message to the configured agent for the given
 * tag. Both steps throw KDBizException with the service's errmsg when errcode is not 0. The secret
 * and agent id are decoded from system properties at class load, and the API host can be
 * overridden by a property.
 */
package yrpg.yrpg.yz.common.utils;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.encrypt.Encrypters;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class QyWechatUtil {

    private static Log logger = LogFactory.getLog(QyWechatUtil.class);

    private static final String SECRET = Encrypters.decode(System.getProperty("yrpg.yinzhang.secret"));
    private static final String AGENTID = Encrypters.decode(System.getProperty("yrpg.yinzhang.agentid"));
    private static final String ADDRESS = System.getProperty("yrpg.yinzhang.address", "https://qyapi.weixin.qq.com");// 地址

    /**
     * 发送消息
     *
     * @param message 发送消息主体
     * @param toTag 标签对象的一或多个标签ID，多个标签用“|”分隔。若该参数与touser参数都不存在，则返回无效参数
     */
    public static void sendMessage(String message, String toTag) {

        JSONObject tokenResJson = null;
        String accessToken = "";

        // A new token is requested on every call; nothing is cached between messages.
        StringBuffer tokenurl = new StringBuffer(ADDRESS + "/cgi-bin/gettoken");

        tokenurl.append("?").append("corpid=").append("YOUR_CORP_ID");

        tokenurl.append("&").append("corpsecret=").append(SECRET);

        String tokenRes = HttpRequest.get(tokenurl.toString())
                .execute().body();
        // 转为json
        tokenResJson = JSONObject.parseObject(tokenRes);
        // getIntValue gives 0 when errcode is absent, so a reply without errcode counts as
        // success.
        if (0 == tokenResJson.getIntValue("errcode")) {
            accessToken = tokenResJson.getString("access_token");
        } else {
            throw new KDBizException(tokenResJson.getString("errmsg"));
        }

        // The body sent is
        // {"msgtype":"text","agentid":AGENTID,"text":{"content":message},"totag":toTag}.
        Map<String, String> map = new HashMap<>();
        map.put("content", message);

        JSONObject dataJson = new JSONObject();
        dataJson.put("msgtype", "text");
        dataJson.put("agentid", AGENTID);
        dataJson.put("text", map);
        dataJson.put("totag", toTag);

        StringBuffer sendUrl = new StringBuffer(ADDRESS + "/cgi-bin/message/send");

        sendUrl.append("?").append("access_token=").append(accessToken);

        String sendRes = HttpRequest.post(sendUrl.toString())
                .body(dataJson.toJSONString())
                .execute().body();
        JSONObject sendResJson = JSONObject.parseObject(sendRes);
        // A send failure throws only after the token request has succeeded, so each failed call
        // still uses one token request.
        if (0 != sendResJson.getIntValue("errcode")) {
            throw new KDBizException(sendResJson.getString("errmsg"));
        }
    }
}

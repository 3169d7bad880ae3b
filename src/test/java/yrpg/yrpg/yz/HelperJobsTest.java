/*
 * Exercises the helper utilities that call external services. HttpClientUtil is used for the seal
 * service's token, query, apply, attachment-list and download endpoints. QyWechatUtil sends WeCom
 * text messages, and HttpClientPostExample's main is run on its own. The services answering these
 * calls are started once per JVM by the JobTest base. Most tests first fetch a token and pass it
 * to each later call.
 */
package yrpg.yrpg.yz;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.web.multipart.MultipartFile;

import standin.Services;
import yrpg.yrpg.yz.common.utils.HttpClientPostExample;
import yrpg.yrpg.yz.common.utils.HttpClientUtil;
import yrpg.yrpg.yz.common.utils.QyWechatUtil;

class HelperJobsTest extends JobTest {

    @Test
    void tokenForGoodCredentialsOnly() {
        String token = HttpClientUtil.getToken("/token/getToken");
        // Status 0 on a query made with the token shows the token was accepted.
        assertEquals(0, HttpClientUtil.getList("/seal/queryAllSealBase", token).getIntValue("status"));
        // password is a static field that the token call reads. The good value is saved here and
        // put back in finally, so later tests still get a valid token even if the assertion fails.
        String password = HttpClientUtil.password;
        HttpClientUtil.password = "wrong";
        try {
            KDBizException e = assertThrows(KDBizException.class, () -> HttpClientUtil.getToken("/token/getToken"));
            // A refused login surfaces as a KDBizException with the fixed text "接口返回错误".
            assertEquals("接口返回错误", e.getMessage());
        } finally {
            HttpClientUtil.password = password;
        }
    }

    @Test
    void applyWithAndWithoutFiles() {
        String token = HttpClientUtil.getToken("/token/getToken");
        // There are two parts, a.pdf and b.pdf. The second one is checked below by position and by
        // content.
        MultipartFile[] files = {new MockMultipartFile("file", "a.pdf", null, "AAA".getBytes()),
                new MockMultipartFile("file", "b.pdf", null, "BBB".getBytes())};
        String withFiles = HttpClientUtil.getApplyAuthorize("/workflow/apply", token, "{}", files).getJSONObject("data").getString("applyId");
        // A null files array must also be accepted and still produce an applyId.
        String without = HttpClientUtil.getApplyAuthorize("/workflow/apply", token, "{}", null).getJSONObject("data").getString("applyId");
        JSONArray held = HttpClientUtil.getFlow("/file/getWorkFlowAttache", withFiles, token).getJSONArray("data");
        assertEquals(2, held.size());
        assertEquals("b.pdf", held.getJSONObject(1).getString("name"));
        // The download returns the file body as a string, here "BBB" for b.pdf, looked up by the
        // id that the attachment list gave.
        assertEquals("BBB", HttpClientUtil.downloadFj("/file/downloadZip", token, held.getJSONObject(1).getString("id")));
        // The apply made without files has an empty attachment list, not a missing one.
        assertTrue(HttpClientUtil.getFlow("/file/getWorkFlowAttache", without, token).getJSONArray("data").isEmpty());
    }

    @Test
    void weComMessageToTag() {
        // The second argument is the tag. It arrives as totag, and the first argument becomes
        // text.content.
        QyWechatUtil.sendMessage("盖章提醒", "65");
        List<JSONObject> sent = Services.weCom().messages();
        JSONObject last = sent.get(sent.size() - 1);
        assertEquals("65", last.getString("totag"));
        assertEquals("盖章提醒", last.getJSONObject("text").getString("content"));
        // An empty tag is refused with a KDBizException whose message is "invalid message type".
        KDBizException e = assertThrows(KDBizException.class, () -> QyWechatUtil.sendMessage("盖章提醒", ""));
        assertEquals("invalid message type", e.getMessage());
    }

    @Test
    void postExamplePrintsStatusAndBody() {
        // The URL is built from the yrpg.qunjie.address system property and the credentials that
        // Services exposes, so it is the same token call HttpClientUtil makes.
        String url = System.getProperty("yrpg.qunjie.address") + "/api/token/getToken?restname=" + Services.USER + "&password=" + Services.PASSWORD;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // main prints to System.out. The output is captured in a buffer, and the original stream
        // is restored in finally even if main throws.
        System.setOut(new PrintStream(out));
        try {
            HttpClientPostExample.main(new String[]{url});
        } finally {
            System.setOut(old);
        }
        // The printed text itself is passed as the failure message, so a failing run shows what
        // main actually printed.
        assertTrue(out.toString().contains("Response Status Code: 200"), out.toString());
        assertTrue(out.toString().contains("Response Body: {\"status\":0,\"message\":\"success\",\"data\":{\"token\":"), out.toString());
    }
}

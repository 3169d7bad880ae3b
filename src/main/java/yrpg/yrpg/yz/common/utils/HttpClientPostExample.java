/*
 * Sends one POST with the fixed JSON body {"key": "value"} to the URL given as the first argument,
 * or to a built-in default, then prints the status code and the response body. The client and the
 * response are both closed by try-with-resources. Any exception is printed and not rethrown.
 */
package yrpg.yrpg.yz.common.utils;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientPostExample {
    public static void main(String[] args) {
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

            // 创建一个 POST 请求
            HttpPost httpPost = new HttpPost(args.length > 0 ? args[0] : "https://api.example.com/third-party-endpoint");

            // 创建要发送的数据
            String postData = "{\"key\": \"value\"}";

            // 设置请求实体
            StringEntity stringEntity = new StringEntity(postData);
            // The entity is built without a content-type argument; the header set next declares
            // the body as JSON.
            httpPost.setEntity(stringEntity);
            httpPost.setHeader("Content-Type", "application/json");

            // 发送 POST 请求并获取响应
            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                int statusCode = response.getStatusLine().getStatusCode();
                System.out.println("Response Status Code: " + statusCode);

                // 获取并打印响应数据
                HttpEntity entity = response.getEntity();
                // Reads the whole body into a string, consuming the entity before the response is
                // closed.
                String responseBody = EntityUtils.toString(entity);
                System.out.println("Response Body: " + responseBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Static wrappers for a remote REST API. The base address, the download address and the
 * credentials come from system properties read once at class load, and the credentials are decoded
 * through Encrypters. getToken logs in and returns a token. closeInterface fetches its own token,
 * while the other calls take a token from the caller and send it either as a Bearer header or as
 * an access_token query parameter. Every path gets the "/api" prefix, and every response except
 * downloadFj's is parsed as JSON.
 */
package yrpg.yrpg.yz.common.utils;

import cn.hutool.core.io.resource.InputStreamResource;
import cn.hutool.core.io.resource.MultiResource;
import cn.hutool.core.io.resource.Resource;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.encrypt.Encrypters;
import kd.bos.exception.KDBizException;

import org.springframework.web.multipart.MultipartFile;

public class HttpClientUtil {

    /**
     * Public and non-final; the value is read once when the class loads, and every method except
     * downloadFj builds its URL from it.
     */
    public static String http = System.getProperty("yrpg.qunjie.address");// 地址
    private final static String DOWNLOADURL= System.getProperty("yrpg.qunjie.download.url");// 地址
    public static String restname = Encrypters.decode(System.getProperty("yrpg.qunjie.username"));// restname
    public static String password = Encrypters.decode(System.getProperty("yrpg.qunjie.password"));// password


    /**
     * 获取token
     * @param pathUrl 路径
     * @return token
     */
    public static String getToken(String pathUrl) {
        // 发送接口
        String res = HttpRequest.post(http + "/api" + pathUrl + "?restname=" + restname + "&password=" + password).execute().body();
        // 转为json
        JSONObject jsonObject = JSONObject.parseObject(res);
        // Success means the status is exactly the string "0", and the token is then read from
        // data.token. Any other status throws KDBizException.
        if ("0".equals(jsonObject.getString("status"))) {
            JSONObject data = jsonObject.getJSONObject("data");
            return (String) data.get("token");
        }else{
            throw new KDBizException("接口返回错误");
        }

    }


    /**
     * 关闭工单
     * @param pathUrl
     * @param applyid
     * @return
     */
    public static JSONObject closeInterface(String pathUrl,JSONObject applyid){
        //token
        String token = getToken("/token/getToken");
        // 发送接口
        String res = HttpRequest.post(http + "/api" + pathUrl).
                header("Authorization", "Bearer " + token).
                header("Content-Type", "application/json").
                body(applyid.toJSONString()).
                execute().body();

        // The parsed response is returned without checking its status, unlike getToken. Each call
        // makes two requests, because a new token is fetched first.
        return JSONObject.parseObject(res);
    }

    /**
     * 查询预约接口
     * @param pathUrl 路径
     * @param token
     * @return
     */
    public static JSONObject getList(String pathUrl,String token) {
        // 发送接口
        String res = HttpRequest.post(http + "/api" + pathUrl).
                header("Authorization", "Bearer " + token).
                execute().body();
        // 转为json
        return JSONObject.parseObject(res);
    }

    /**
     * 电子审批接口
     * @param pathUrl
     * @param token
     * @param body
     * @param files
     * @return
     */
    public static JSONObject getApplyAuthorize(String pathUrl,String token, String body,MultipartFile[] files){
        // Without files, only the workflowApplyParam form field is sent. With files, each one is
        // wrapped as a stream resource under its original file name, and all are sent under the
        // single field "file".
        if(files == null){
            String res = HttpRequest.post(http + "/api" + pathUrl)
                    .header("Authorization", "Bearer " + token)
                    .form("workflowApplyParam", body)
                    .execute().body();
            return JSONObject.parseObject(res);
        }else{
            // collect finishes before the request is built, so if a file's stream fails to open,
            // the call is aborted before anything is sent.
            Collection<Resource> multiResource= Arrays.stream(files).map(multipartFile -> {
                try {
                    return	new InputStreamResource(multipartFile.getInputStream(),multipartFile.getOriginalFilename());
                } catch (IOException e) {
                    throw new RuntimeException("输入流打开失败");
                }
            }).collect(Collectors.toList());
            // 发送接口
            String res = HttpRequest.post(http + "/api" + pathUrl)
                    .header("Authorization", "Bearer " + token)
                    .form("file", new MultiResource(multiResource))
                    .form("workflowApplyParam", body)
                    .execute().body();
            // 转为json
            return JSONObject.parseObject(res);
        }

    }

    /**
     * 查询审批流程
     * @param pathUrl
     * @param applyId
     * @param token
     * @return
     */
    public static JSONObject getFlow(String pathUrl,String applyId,String token){
        // 发送接口
        String res = HttpRequest.get(http + "/api" + pathUrl +"?access_token=" +token )
                .form("applyId",applyId)
                .execute().body();
        // 转为json
        return JSONObject.parseObject(res);
    }

    /**
     * 下载附件
     * @param pathUrl
     * @param token
     * @param fileId
     * @return
     */
    public static String downloadFj(String pathUrl,String token,String fileId){
        //下载到哪个服务需要加host地址
        String res = HttpRequest.get(DOWNLOADURL + "/api" + pathUrl +"?access_token=" +token )
                .form("fileId",fileId)
                .execute().body();
        // Returns the raw body text without parsing it, and builds the URL from DOWNLOADURL
        // instead of the base address.
        return res;
    }

    /**
     * 新增 用章按部门申请单接口接口
     * @param pathUrl
     * @param token
     * @param list
     * @return
     */
    public static JSONObject newAddUseSeal(String pathUrl,String token, List<Map> list){
        // 发送接口
        String res = HttpRequest.post(http + "/api" + pathUrl)
                .header("Authorization", "Bearer " + token)
                .body(JSONObject.toJSON(list).toString())
                .execute().body();
        // 转为json
        return JSONObject.parseObject(res);
    }

}

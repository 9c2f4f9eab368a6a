/*
 * Sends HTTP requests through Spring's RestTemplate and turns the response text into maps, lists,
 * strings or paging objects by evaluating a JsonPath expression against it. Every request method
 * except the first getRest creates its own RestTemplate, and most send their parameters as a
 * form-encoded body. The getMRest* methods go through getRestBody instead, which moves parameters
 * into an encoded query string for GET and DELETE and turns request failures into a null body.
 * Parsing happens only when the status is exactly 200. Helpers also build encoded query URLs and
 * read a redirect target without following it.
 */
package ths.project.util;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.dao.base.Paging;

@Configuration
public class RestClient {

    /**
     * Used by getRestBody and the getMRest* methods to report failures, which they log instead of
     * throwing.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Shared instance, used only by getRest(String); every other request method builds a fresh
     * RestTemplate per call.
     */
    private RestTemplate restTemplate = new RestTemplate();

    /**
     * The root of the JSON body must be an array of objects. A status other than 200 yields an
     * empty list, while 4xx and 5xx responses surface as exceptions from RestTemplate's default
     * error handler.
     */
    public List<Map<String,Object>> getRest(String url){
        String body;
        ResponseEntity<String> responseEntity= restTemplate.getForEntity(url,String.class);
        body=responseEntity.getBody();

        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        if(responseEntity.getStatusCode()==HttpStatus.OK) {
            DocumentContext context = JsonPath.parse(body);
            list  = context.read("$");
        }
        return list;
    }

    /**
     * Same as getRest(String), but the caller picks the JsonPath, for example "$.data" to take the
     * array under a "data" key.
     */
    public List<Map<String,Object>> getRest(String url,String rootpath){
        String body="";
        RestTemplate restTemplate = new RestTemplate();
        ResponseEntity<String> responseEntity= restTemplate.getForEntity(url,String.class);

        body=responseEntity.getBody();

        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        if(responseEntity.getStatusCode()==HttpStatus.OK) {
            DocumentContext context = JsonPath.parse(body);
            list  = context.read(rootpath);
        }
        return list;
    }

    /**
     * 本接口已废弃
     * @param url
     * @param param
     * @param method
     * @param rootpath
     * @return
     */
    @Deprecated
    public List<Map<String,Object>> getRestList(String url,Map<String,String> param,HttpMethod method,String rootpath){
        String body="";
        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String,String> map= new LinkedMultiValueMap<String, String>();
        map.setAll(param);
        HttpEntity<MultiValueMap<String,String>> requestEntity= new HttpEntity(map,headers);
        ResponseEntity<String> responseEntity= restTemplate.exchange(url,method,requestEntity,String.class);

        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        if(responseEntity.getStatusCode()==HttpStatus.OK) {
            body= responseEntity.getBody();
            DocumentContext context = JsonPath.parse(body);
            // An empty rootpath falls back to the whole document.
            if(StringUtils.isEmpty(rootpath)){
                rootpath="$";
            }
            list = context.read(rootpath);
        }
        return list;
    }

    /**
     * Returns an empty string when the status is not 200; otherwise it returns the document root,
     * read as a String.
     */
    public String getRestString(String url){
        String body="";
        RestTemplate restTemplate = new RestTemplate();
        ResponseEntity<String> responseEntity= restTemplate.getForEntity(url,String.class);
        body=responseEntity.getBody();
        String res="";
        if(responseEntity.getStatusCode()==HttpStatus.OK) {
            DocumentContext context = JsonPath.parse(body);
            // 取结果所有
            res  = context.read("$");
        }
        return res;
    }

    /**
     * 该方法返回原始body
     * @param url
     * @return
     */
    public String getRestStringBody(String url){
        String body="";
        RestTemplate restTemplate = new RestTemplate();
        ResponseEntity<String> responseEntity= restTemplate.getForEntity(url,String.class);
        body=responseEntity.getBody();
        return body;
    }

    /**
     * Sends param as a form body with the given method. The document root is read as a String, and
     * the result stays empty unless the status is 200.
     */
    public String getRestString(String url,Map<String,String> param,HttpMethod method){
        String body="";
        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String,String> map= new LinkedMultiValueMap<String, String>();
        map.setAll(param);
        HttpEntity<MultiValueMap<String,String>> requestEntity= new HttpEntity(map,headers);
        ResponseEntity<String> responseEntity= restTemplate.exchange(url,method,requestEntity,String.class);

        String res="";
        if(responseEntity.getStatusCode()==HttpStatus.OK) {
            body= responseEntity.getBody();
            DocumentContext context = JsonPath.parse(body);
            res = context.read("$");
        }
        return res;
    }

    /**
     * Expects the paging fields at the top level of the JSON and writes them into the caller's
     * pageInfo, which is returned as the same object. On a non-200 status pageInfo comes back
     * unchanged.
     */
    public Paging<Map<String,Object>> getRestPage(Paging<Map<String,Object>> pageInfo,String url,Map<String,String> param,HttpMethod method){
        String body="";
        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String,String> map= new LinkedMultiValueMap<String, String>();
        map.setAll(param);
        HttpEntity<MultiValueMap<String,String>> requestEntity= new HttpEntity(map,headers);
        ResponseEntity<String> responseEntity= restTemplate.exchange(url,method,requestEntity,String.class);

        if(responseEntity.getStatusCode()==HttpStatus.OK) {
            body= responseEntity.getBody();
            DocumentContext context = JsonPath.parse(body);
            List<Map<String,Object>> list =context.read("$.list");
            pageInfo.setList(list);

            pageInfo.setPageNum((Integer)context.read("$.pageNum"));
            pageInfo.setPageSize((Integer)context.read("$.pageSize"));
            pageInfo.setSize((Integer)context.read("$.size"));
            pageInfo.setOrderBy((String)context.read("$.orderBy"));
            pageInfo.setStartRow((Integer)context.read("$.startRow"));
            pageInfo.setEndRow((Integer)context.read("$.endRow"));
            // total goes through toString because the JSON parser may yield an Integer or a Long
            // depending on size. For total 42 the value is an Integer, a direct Long cast would
            // fail, and "42" parses to 42L.
            pageInfo.setTotal(Long.valueOf(context.read("$.total").toString()));
            pageInfo.setPages((Integer)context.read("$.pages"));
        }
        return pageInfo;
    }

    /**
     * Returns a map with "list" and the filled pageInfo when "$.status" is "success", and null for
     * any other status value. A non-200 HTTP status yields an empty map. The list is stored in the
     * map rather than in pageInfo.
     */
    public Map<String,Object> getRestReportPage(Paging<Map<String,Object>> pageInfo,String url,Map<String,String> param,HttpMethod method){
        String body="";
        Map<String,Object> resultmap= new HashMap<>();
        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String,String> map= new LinkedMultiValueMap<>();
        // A null param sends an empty form body instead of failing in setAll.
        if(param!=null){
            map.setAll(param);
        }
        HttpEntity<MultiValueMap<String,String>> requestEntity= new HttpEntity(map,headers);
        ResponseEntity<String> responseEntity= restTemplate.exchange(url,method,requestEntity,String.class);

        if(responseEntity.getStatusCode()==HttpStatus.OK) {
            body= responseEntity.getBody();
            DocumentContext context = JsonPath.parse(body);
            String status = context.read("$.status");
            if("success".equals(status)){
                List<Map<String,Object>> list =context.read("$.pageInfo.list");
                resultmap.put("list",list);

                pageInfo.setPageNum((Integer)context.read("$.pageInfo.pageNum"));
                pageInfo.setPageSize((Integer)context.read("$.pageInfo.pageSize"));
                pageInfo.setSize((Integer)context.read("$.pageInfo.size"));
                pageInfo.setOrderBy((String)context.read("$.pageInfo.orderBy"));
                pageInfo.setStartRow((Integer)context.read("$.pageInfo.startRow"));
                pageInfo.setEndRow((Integer)context.read("$.pageInfo.endRow"));
                pageInfo.setTotal(Long.valueOf(context.read("$.pageInfo.total").toString()));
                pageInfo.setPages((Integer)context.read("$.pageInfo.pages"));
                resultmap.put("pageInfo",pageInfo);
            }else{
                return null;
            }
        }
        return resultmap;
    }

    /**
     * The JSON root must be an object. A non-200 status returns an empty map, and a null param is
     * allowed.
     */
    public Map<String,Object> getRestMap(String url,Map<String,String> param,HttpMethod method){
        String body="";
        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String,String> map= new LinkedMultiValueMap<>();
        if(param!=null){
            map.setAll(param);
        }
        HttpEntity<MultiValueMap<String,String>> requestEntity= new HttpEntity(map,headers);
        ResponseEntity<String> responseEntity= restTemplate.exchange(url,method,requestEntity,String.class);
        Map<String,Object> resmap=new HashMap<>();

        if(responseEntity.getStatusCode()==HttpStatus.OK) {
            body= responseEntity.getBody();
            DocumentContext context = JsonPath.parse(body);
            resmap= context.read("$");
        }
        return resmap;
    }

    /**
     * Sends the raw JSON string as the body with a UTF-8 JSON content type, then reads rootpath,
     * or "$" when it is empty.
     */
    public Map<String,Object> getRestMapBody(String url,String json,HttpMethod method,String rootpath){
        String body="";
        RestTemplate restTemplate = new RestTemplate();

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<String> requestEntity= new HttpEntity(json,headers);
        ResponseEntity<String> responseEntity= restTemplate.exchange(url,method,requestEntity,String.class);
        Map<String,Object> resmap =new HashMap<>();

        if(responseEntity.getStatusCode()==HttpStatus.OK) {
            body= responseEntity.getBody();
            DocumentContext context = JsonPath.parse(body);
            if(StringUtils.isEmpty(rootpath)){
                rootpath="$";
            }
            resmap= context.read(rootpath);
        }
        return resmap;
    }

    /**
     * Only the status is returned and the body is dropped. Error statuses reach the caller as
     * RestTemplate exceptions, not as return values.
     */
    public HttpStatus getRestExccute(String url,Map<String,String> param,HttpMethod method){

        RestTemplate restTemplate = new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String,String> map= new LinkedMultiValueMap<>();
        if(param!=null){
            map.setAll(param);
        }
        HttpEntity<MultiValueMap<String,String>> requestEntity= new HttpEntity(map,headers);
        ResponseEntity<String> responseEntity= restTemplate.exchange(url,method,requestEntity,String.class);

        return responseEntity.getStatusCode();
    }

    /**
     * With redirect following turned off, the 3xx response itself is kept, so its Location header
     * is the redirect target. A response without that header yields null.
     */
    public String getRedirectUrl(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(5000);
        // Reading a header opens the connection and sends the request, so the request actually
        // goes out at this point. Only the connect timeout of 5000 ms is set.
        path = conn.getHeaderField("Location");
        conn.disconnect();
        return path;
    }

    public String getMethodGetUrl(String url,Map<String,Object> param){
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);
        String key;
        for(Iterator iterator=param.keySet().iterator();iterator.hasNext();){
            key=(String)iterator.next();
            builder.queryParam(key, param.get(key));
        }
        url= builder.build().encode().toUriString(); //一下字段必须encoder
        return url;
    }

    /**
     * Multi-valued form: each key may repeat, for example a=1&a=2. A null param returns url
     * re-encoded with no additions.
     */
    public String getMethodGetUrl(String url,MultiValueMap<String,String>param){
        UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);
        if(param!=null){
            builder.queryParams(param);
        }
        url= builder.build().encode().toUriString(); //一下字段必须encoder
        return url;
    }

    /**
     * map类型返回
     *
     * @param url
     * @param param
     * @param method
     * @return
     */
    public Map<String,Object> getMRestMap(String url,Map<String,Object> param,HttpMethod method){
        return getMRestMap(url,param,method,"$");
    }

    /**
     * The request is sent before rootpath is checked. A blank rootpath, a blank or null body, or a
     * JsonPath or conversion failure is logged, and the method returns the empty map.
     */
    public Map<String,Object> getMRestMap(String url,Map<String,Object> param,HttpMethod method,String rootpath){
        Map<String,Object> ditem = new HashMap<>();
        String body = getRestBody(url,param,method);
        if(StringUtil.isBlank(rootpath)){
            log.error("调用[RestClient.getMRestList]参数[rootpath]不能为空！！！");
        }else if(StringUtil.isBlank(body)){
            log.error("调用[RestClient.getMRestList]获取接口返回数据[ResponseEntity.getBody()]为空！！！");
        }else{
            try {
                DocumentContext context = JsonPath.parse(body);
                ditem  = context.read(rootpath);
            }catch (Exception ex){
                log.error("调用[RestClient.getMRestList]转换数据类型[List]异常！！！",ex);
            }
        }
        return ditem;
    }

    /**
     * map类型返回
     *
     * @param url
     * @param param
     * @param method
     * @return
     */
    public Map<String,Object> getMRestMap(String url,Map<String,Object> param,HttpMethod method,String rootpath,HttpHeaders headers){
        Map<String,Object> ditem = new HashMap<>();
        String body = getRestBody(url,param,method,headers);
        if(StringUtil.isBlank(rootpath)){
            log.error("调用[RestClient.getMRestList]参数[rootpath]不能为空！！！");
        }else if(StringUtil.isBlank(body)){
            log.error("调用[RestClient.getMRestList]获取接口返回数据[ResponseEntity.getBody()]为空！！！");
        }else{
            try {
                DocumentContext context = JsonPath.parse(body);
                ditem  = context.read(rootpath);
            }catch (Exception ex){
                log.error("调用[RestClient.getMRestList]转换数据类型[List]异常！！！",ex);
            }
        }
        return ditem;
    }

    /**
     * list类型返回
     *
     * @param url
     * @param param
     * @param method
     * @return
     */
    public List<Map<String,Object>> getMRestList(String url,Map<String,Object> param,HttpMethod method){
    	return getMRestList(url,param,method,"$");
    }

    /**
     * Defaults to an empty list and falls back to it whenever rootpath or the body is blank or
     * parsing throws, so callers never receive null from here.
     */
    public List<Map<String,Object>> getMRestList(String url,Map<String,Object> param,HttpMethod method,String rootpath){
        List<Map<String,Object>> dlist = new ArrayList<>();
        String body = getRestBody(url,param,method);
        if(StringUtil.isBlank(rootpath)){
            log.error("调用[RestClient.getMRestList]参数[rootpath]不能为空！！！");
        }else if(StringUtil.isBlank(body)){
            log.error("调用[RestClient.getMRestList]获取接口返回数据[ResponseEntity.getBody()]为空！！！");
        }else{
            try {
                DocumentContext context = JsonPath.parse(body);
                dlist  = context.read(rootpath);
            }catch (Exception ex){
                log.error("调用[RestClient.getMRestList]转换数据类型[List]异常！！！",ex);
            }
        }
        return dlist;
    }

    /**
     * list类型返回
     *
     * @param url
     * @param param
     * @param method
     * @return
     */
    public List<Map<String,Object>> getMRestList(String url,Map<String,Object> param,HttpMethod method,String rootpath,HttpHeaders headers){
        List<Map<String,Object>> dlist = new ArrayList<>();
        String body = getRestBody(url,param,method,headers);
        if(StringUtil.isBlank(rootpath)){
            log.error("调用[RestClient.getMRestList]参数[rootpath]不能为空！！！");
        }else if(StringUtil.isBlank(body)){
            log.error("调用[RestClient.getMRestList]获取接口返回数据[ResponseEntity.getBody()]为空！！！");
        }else{
            try {
                DocumentContext context = JsonPath.parse(body);
                dlist  = context.read(rootpath);
            }catch (Exception ex){
                log.error("调用[RestClient.getMRestList]转换数据类型[List]异常！！！",ex);
            }
        }
        return dlist;
    }

    /**
     * Starts from empty headers, so only the form Content-Type is sent.
     */
    public String getRestBody(String url,Map<String,Object> param,HttpMethod method){
        HttpHeaders headers = new HttpHeaders();
        return getRestBody(url,param,method,headers);
    }

    /**
     * For GET and DELETE the parameters go into the query string and the body stays empty. For
     * other methods they become the form body. The body is returned only on status 200; any other
     * status, or an exception from exchange, gives null.
     */
    public String getRestBody(String url,Map<String,Object> param,HttpMethod method,HttpHeaders headers){
        RestTemplate restTemplate = new RestTemplate();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String,Object> _param= new LinkedMultiValueMap<>();
        if(HttpMethod.GET == method || HttpMethod.DELETE == method){
            url = getMethodGetUrl(url,param);
            // 地址已由 getMethodGetUrl 编码，RestTemplate 不再二次编码
            DefaultUriBuilderFactory uriFactory = new DefaultUriBuilderFactory();
            // With NONE, an already-encoded "x%20y" is sent as is. Without it RestTemplate would
            // re-encode the '%' and send "x%2520y".
            uriFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.NONE);
            restTemplate.setUriTemplateHandler(uriFactory);
        }else{
            // Empty or missing parameters leave the form body empty.
            if(!StringUtil.isEmpty(param)){
                _param.setAll(param);
            }
        }
        HttpEntity<MultiValueMap<String,Object>> httpEntity= new HttpEntity(_param,headers);
        try{
            ResponseEntity<String> responseEntity= restTemplate.exchange(url,method,httpEntity,String.class);
            if(responseEntity.getStatusCode()==HttpStatus.OK) {
                return responseEntity.getBody();
            }
        }catch (Exception ex){
            log.error("调用[RestClient.getRestBody]请求接口["+url+"]请求异常！！！",ex);
        }
        return null;
    }

    /**
     * Manual check: takes the URL from the "restclient.main.url" property with a built-in
     * fallback, sends a GET with two query parameters and prints the parsed list.
     */
    public static void main(String[] args) {
        String url = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(), "restclient.main.url", "http://203.0.113.140:7070/meta/meta/api/datasource/params/list");
        Map<String,Object> param = new HashMap<>();
        param.put("datasourceId","3BFF3586BE964E82A4F31C33DAD7B4A2");
        param.put("instanceCode","T_BAS_DATASOURCE");
        RestClient restClient = new RestClient();
        List<Map<String,Object>> rlist = restClient.getMRestList(url,param,HttpMethod.GET); //list类型返回
        System.out.println("rlist:"+rlist);
    }
}

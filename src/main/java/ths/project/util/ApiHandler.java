/*
 * Sends HTTP GET, form POST and JSON POST requests through one shared client and returns the
 * response body as a string. Each public method builds its request and hands it to getResponse,
 * which executes it, reads the body only on status 200, and closes the response. A bad URL, an I/O
 * error or a non-200 status gives null rather than an exception, with the details logged or
 * printed.
 */
package ths.project.util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * api接口调用类
 */
public class ApiHandler {
	
	
	private final Logger log = LoggerFactory.getLogger(this.getClass());
	
    /**
     * Created once per instance and reused by every request this instance sends.
     */
    private CloseableHttpClient httpclient = HttpClients.createDefault();

	
	
	private static ArrayList<NameValuePair> covertParams2NVPS(Map<String, Object> params) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// String.valueOf turns a null map value into the text "null".
			pairs.add(new BasicNameValuePair(param.getKey(), String.valueOf(param.getValue())));
		}
		return pairs;
	}
	

	private String getResponse(HttpRequestBase httpReq) throws ClientProtocolException, IOException{
		String strResponse = null;
		CloseableHttpResponse response = httpclient.execute(httpReq);
		try{
			// Only 200 counts as success; any other status, even 201 or 204, is logged and gives
			// null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
		    	log.error("返回数据异常:"+response.getStatusLine());
		    	log.error("请求链接："+httpReq.getURI());
		    	log.error("请求参数："+httpReq.getRequestLine());
		    	
		    }else{
		    	strResponse=EntityUtils.toString(response.getEntity());
		    }
		}catch(Exception e){
			log.error(" --- 错误信息："+e.getMessage());
		}finally{
			// Closing in finally releases the response even when reading the body failed.
			response.close();
		}
		return strResponse;
	}
	
	
	/**
	 * HTTP Get 获取内容
	 * 
	 * @param url  请求的url地址
	 * @param params   请求的参数
	 * @return  页面内容
	 */	
	public String httpGet(String url, Map<String, Object> params) {
		URIBuilder ub;
		try {
			ub = new URIBuilder(url);
			if (params != null) {
				ArrayList<NameValuePair> pairs = covertParams2NVPS(params);
				
				// URL query parameters are kept unless params has the same name, so "a?x=1&y=2"
				// with params {x:5} becomes "a?x=5&y=2", with the params entries first.
				if (ub.getQueryParams().size()>0) {  //带入外部参数
					for (NameValuePair pair : ub.getQueryParams()) {	
						if (!params.containsKey(pair.getName())) {
							pairs.add(pair);
						}
					}
				}
				// setParameters replaces the whole query; with null params the URL is sent
				// unchanged.
				ub.setParameters(pairs);
			}
			
			try {
				HttpGet httpGet = new HttpGet(ub.build());
				return getResponse(httpGet);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return null;
		}		
	}
	
	
	/**
	 * HTTP Post 获取内容
	 * 
	 * @param url  请求的url地址
	 * @param params   请求的参数
	 * @return  页面内容
	 */	
    public  String httpPost(String url, Map<String, Object> params) {
    	HttpPost httpPost = new HttpPost(url);
		try {
			if (params != null) {
				ArrayList<NameValuePair> pairs = covertParams2NVPS(params);
		        // Body is form-encoded as UTF-8; with null params the POST has no body.
		        httpPost.setEntity(new UrlEncodedFormEntity(pairs,"UTF-8"));
			}
	        return getResponse(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * Json数据 http post调用
     * @param url 请求链接
     * @param jsonStr json数据字符串
     * @return 返回结果字符串
     */
    public String httpPostJson(String url, String jsonStr) {
		HttpPost httpPost = new HttpPost(url);
		
		try {
			if (jsonStr != null) {
				// APPLICATION_JSON sets the Content-Type header and encodes the text as UTF-8.
				StringEntity entity = new StringEntity(jsonStr,ContentType.APPLICATION_JSON);
				httpPost.setEntity(entity);
			}
			return getResponse(httpPost);
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}	
}

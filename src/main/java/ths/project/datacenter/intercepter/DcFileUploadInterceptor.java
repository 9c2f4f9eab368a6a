/*
 * Rejects multipart uploads whose files have a disallowed extension or exceed a size limit,
 * writing a JSON error body and stopping the request before the handler runs. Both limits are
 * platform settings read on every request, and if either is empty no check is made. The files of
 * every form field are gathered, then checked in turn, and the first failing file ends the loop.
 * Any exception during the check is logged and the request goes on to the parent's preHandle.
 */
package ths.project.datacenter.intercepter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import ths.jdp.core.context.PropertyConfigure;
import ths.project.util.StringUtil;

/**
 * 附件上传拦截判断
 */
public class DcFileUploadInterceptor extends HandlerInterceptorAdapter {
	private final Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		if (!StringUtil.isEmpty(PropertyConfigure.getProperty("dcp.fixed.uploader.mimeTypes"))
				&& !StringUtil.isEmpty(PropertyConfigure.getProperty("dcp.fixed.uploader.maxUploadSize"))) {
			try {
                String mimeTypesStr = String.valueOf(PropertyConfigure.getProperty("dcp.fixed.uploader.mimeTypes"));
                String maxUploadSizeStr = String.valueOf(PropertyConfigure.getProperty("dcp.fixed.uploader.maxUploadSize"));
                // The limit is compared against MultipartFile.getSize(), so it is a byte count; a
                // non-numeric setting throws here and falls to the catch, which lets the upload
                // through.
                BigDecimal maxUploadSize = new BigDecimal(maxUploadSizeStr);
                BigDecimal sizeUnit = new BigDecimal(1024);
                if (request instanceof MultipartHttpServletRequest) {
                    MultipartHttpServletRequest mRequest=(MultipartHttpServletRequest)request;//获得文件：
                    // 每个字段的每个文件（含 multiple 的同名多文件）都检查
                    List<MultipartFile> files = new ArrayList<MultipartFile>();
                    for (List<MultipartFile> inputFiles : mRequest.getMultiFileMap().values()) {
                        files.addAll(inputFiles);
                    }
                    Iterator<MultipartFile> iter=files.iterator();
                    response.setCharacterEncoding("UTF-8");
                    response.setContentType("application/json;charset=UTF-8");
                    ServletOutputStream out = response.getOutputStream();
                    while (iter.hasNext()) {
                        MultipartFile file = iter.next();
                        String originalFileName = file.getOriginalFilename();//得到文件名
                        // A field left without a file has no name and no content, so it is
                        // skipped; a file with content but no name gets an empty extension below
                        // and is rejected.
                        if (StringUtil.isEmpty(originalFileName) && file.isEmpty()) {
                            continue;
                        }
                        //获取文件的扩展名
                        int extIndex = originalFileName == null ? -1 : originalFileName.lastIndexOf(".");
                        // The extension keeps its dot and is lower-cased, e.g. "Report.PDF" gives
                        // ".pdf", which passes if that text occurs anywhere in the configured
                        // list.
                        String ext = extIndex < 0 ? "" : originalFileName.substring(extIndex, originalFileName.length()).trim().toLowerCase();
                        if (ext.length() <= 1 || !mimeTypesStr.contains(ext)) {
                            out.write(("{\"_code\":-1,\"_msg\":\"请选择【" + mimeTypesStr.replace(".", "") + "】类型文档！\"}").getBytes("UTF-8"));
                            out.close();
                            return false;
                        }
                        //大小未超限则继续检查下一个文件
                        if (maxUploadSize.compareTo(new BigDecimal(file.getSize())) > -1) {
                            continue;
                        } else {
                            // Converts the byte limit to MB for the message, e.g. 10485760 / 1024
                            // / 1024 = 10; dividing by 1024 always gives an exact result, so
                            // BigDecimal.divide needs no rounding mode.
                            out.write(("{\"_code\":-1,\"_msg\":\"文档最大允许" + maxUploadSize.divide(sizeUnit).divide(sizeUnit) + "MB！\"}").getBytes("UTF-8"));
                            out.close();
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                log.error("获取系统配置附件类型、附件大小限制异常！");
            }
        }
		return super.preHandle(request, response, handler);
	}
}

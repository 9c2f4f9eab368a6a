/*
 * Runs a Python script as a child process and takes its result from the standard-output lines
 * between "_python_result_start:" and ":_python_result_end". Each run builds the argument array
 * with buildCommand and starts the process. It then drains standard error on a second thread from
 * readErrorLines and reads standard output line by line. Finally it drains what is left, joins the
 * error thread, logs any error lines and destroys the process. getRunReturnStr joins the result
 * lines into one string, getRunReturnMap splits each into a key and value at SPLITTAG, and
 * getRunReturnList returns that map inside a list.
 */
package ths.project.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ths.jdp.core.context.PropertyConfigure;

public class PythonUtil {
	
	protected static final Logger log = LoggerFactory.getLogger(PythonUtil.class);
	
	/**
	 * Separates key from value in a result line read by getRunReturnMap and getRunReturnList.
	 */
	public static final String SPLITTAG = "@=@";
	
	/**
	 * The command string is split on whitespace, while each non-null param is added whole. "python
	 * run.py" with params {"a b", null} gives ["python", "run.py", "a b"], so a script path
	 * containing spaces turns into several arguments.
	 */
	private static String[] buildCommand(String command, String[] params) {
		List<String> cmd = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(command);
		while (st.hasMoreTokens()) {
			cmd.add(st.nextToken());
		}
		if (params != null) {
			for (String param : params) {
				if (param != null) {
					cmd.add(param);
				}
			}
		}
		return cmd.toArray(new String[cmd.size()]);
	}
	
	/**
	 * 在另一线程读取标准错误，避免脚本写满标准错误的管道后阻塞，标准输出也就读不完
	 */
	private static Thread readErrorLines(final BufferedReader stdError, final List<String> error) {
		// Lines are added to the caller's list on this thread. The caller reads the list only
		// after join, which makes the additions visible to it.
		Thread reader = new Thread(new Runnable() {
			public void run() {
				String str = null;
				try {
					while ((str = stdError.readLine()) != null) {
						error.add(str);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		reader.start();
		return reader;
	}
	
	public static String getRunReturnStr(String python_script){
		// Passing null params runs the script with no extra arguments.
		return getRunReturnStr(python_script,null);
	}
	
	public static String getRunReturnStr(String python_script,String[] params){
		List<String> error = new ArrayList<String>();
		StringBuffer r_str = new StringBuffer();
		String str = null;
		
		Process p = null;
		try {
			// The interpreter comes from the python.run.command context property, with "python"
			// passed as the fallback; the other two runners always use "python".
			String script = MapUtil.getString(PropertyConfigure.getCtxPropertiesMap(),"python.run.command","python") + " "+ python_script;
			String[] command = buildCommand(script, params);
			 
	        // The params are appended to script only for the log line; the process is started from
	        // the command array.
	        if(params!=null&&params.length>0){
	        	script = script+" "+StringUtils.join(params," ");
	        }
	        log.info("执行python脚本："+script);
	        // 获取heap size   
	        long heapsize = Runtime.getRuntime().totalMemory();   
	          
	        // 输出heap size   
	        System.out.println("heapsize is :: " + heapsize/(1024*1024));   
	        
			// exec with an array starts the program directly, with no shell to interpret the
			// arguments.
			p = Runtime.getRuntime().exec(command);
			// Standard output is decoded as GBK, and standard error, read on another thread, with
			// the platform default charset.
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					p.getInputStream(), "GBK"));
	
			BufferedReader stdError = new BufferedReader(new InputStreamReader(
					p.getErrorStream()));
			Thread errorReader = readErrorLines(stdError, error);
			boolean isResult=false;
			while ((str = stdInput.readLine()) != null) {
				log.info("python执行过程信息："+str);
				// Only lines between the start and end markers are kept. They are joined with no
				// line breaks, and output after the end marker is read and dropped.
				if(!isResult&&str.startsWith("_python_result_start:")){
					isResult=true;
					continue;
				}
				if(isResult&&str.startsWith(":_python_result_end")){
					break;
				}
				if(isResult){
					r_str.append(str);
				}
			}
			// 结束标记之后的输出读出丢弃，脚本才能写完并退出
			while (stdInput.readLine() != null) {
			}
			// join returns once the reader thread reaches the end of standard error, so the error
			// list is complete before it is logged.
			errorReader.join();
			if (error != null && error.size() > 0) {
				log.error(error.toString());
			}
	
		} catch (IOException | InterruptedException e) {
			// An IOException or an interrupt is only printed, and the caller gets whatever was
			// collected so far, possibly "".
			e.printStackTrace();
		} finally{
			if (p != null) {
				// destroy ends the script if it is still running after closing its output.
				p.destroy();
			}
		}
		
		// Single quotes become double quotes, so a result line {'a': 1} is returned as {"a": 1}.
		return r_str.toString().replace("'", "\"");
	}
	
	public static Map<String,String> getRunReturnMap(String python_script){
		return getRunReturnMap(python_script,null);
	}
	
	public static Map<String,String> getRunReturnMap(String python_script,String[] params){
		Map<String,String> rmap = new HashMap<String,String>();
		List<String> error = new ArrayList<String>();

		String str = null;
		
		Process p = null;
		try {
			String script = "python"+ " "+ python_script;
			String[] command = buildCommand(script, params);
			 
	        if(params!=null&&params.length>0){
	        	script = script+" "+StringUtils.join(params," ");
	        }
	        log.info("执行python脚本："+script);
	        // 获取heap size   
	        long heapsize = Runtime.getRuntime().totalMemory();   
	          
	        // 输出heap size   
	        System.out.println("heapsize is :: " + heapsize/(1024*1024));   
	        
			p = Runtime.getRuntime().exec(command);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					p.getInputStream(), "GBK"));
	
			BufferedReader stdError = new BufferedReader(new InputStreamReader(
					p.getErrorStream()));
			Thread errorReader = readErrorLines(stdError, error);
			boolean isResult=false;
			while ((str = stdInput.readLine()) != null) {
				log.info("python执行过程信息："+str);
				if(!isResult&&str.startsWith("_python_result_start:")){
					isResult=true;
					continue;
				}
				if(isResult&&str.startsWith(":_python_result_end")){
					break;
				}
				// Result lines without SPLITTAG are skipped. The limit of 2 splits at the first
				// tag only, so "k@=@v@=@w" yields key "k" and value "v@=@w", and a repeated key
				// keeps its last value.
				if(isResult&&str.contains(SPLITTAG)){
					String[] split = str.split(SPLITTAG, 2);
					rmap.put(split[0], split[1]);
				}
			}
			// 结束标记之后的输出读出丢弃，脚本才能写完并退出
			while (stdInput.readLine() != null) {
			}
			errorReader.join();
			if (error != null && error.size() > 0) {
				log.error(error.toString());
			}
	
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		} finally{
			if (p != null) {
				p.destroy();
			}
		}
		
		return rmap;
	}
	
	public static List<Map<String,String>> getRunReturnList(String python_script){
		return getRunReturnList(python_script,null);
	}
	
	public static List<Map<String,String>> getRunReturnList(String python_script,String[] params){
		List<Map<String,String>> rlist = new ArrayList<Map<String,String>>();
		// One map collects the pairs from all result lines, so the list holds at most one element.
		Map<String,String> rmap = new HashMap<String,String>();
		List<String> error = new ArrayList<String>();

		String str = null;
		
		Process p = null;
		try {
			String script = "python"+ " "+ python_script;
			String[] command = buildCommand(script, params);
			 
	        if(params!=null&&params.length>0){
	        	script = script+" "+StringUtils.join(params," ");
	        }
	        log.info("执行python脚本："+script);
	        // 获取heap size   
	        long heapsize = Runtime.getRuntime().totalMemory();   
	          
	        // 输出heap size   
	        System.out.println("heapsize is :: " + heapsize/(1024*1024));   
	        
			p = Runtime.getRuntime().exec(command);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					p.getInputStream(), "GBK"));
	
			BufferedReader stdError = new BufferedReader(new InputStreamReader(
					p.getErrorStream()));
			Thread errorReader = readErrorLines(stdError, error);
			boolean isResult=false;
			while ((str = stdInput.readLine()) != null) {
				log.info("python执行过程信息："+str);
				if(!isResult&&str.startsWith("_python_result_start:")){
					isResult=true;
					continue;
				}
				if(isResult&&str.startsWith(":_python_result_end")){
					break;
				}
				if(isResult&&str.contains(SPLITTAG)){
					String[] split = str.split(SPLITTAG, 2);
					rmap.put(split[0], split[1]);
				}
			}
			// 结束标记之后的输出读出丢弃，脚本才能写完并退出
			while (stdInput.readLine() != null) {
			}
			errorReader.join();
			if (error != null && error.size() > 0) {
				log.error(error.toString());
			}
			// Reached only when reading finished without an exception; otherwise the returned list
			// is empty.
			rlist.add(rmap);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		} finally{
			if (p != null) {
				p.destroy();
			}
		}
		
		return rlist;
	}
}

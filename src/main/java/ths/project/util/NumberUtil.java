/*
 * Decimal arithmetic and number formatting built on commons-lang NumberUtils, whose methods this
 * class inherits. The String overloads parse both operands with new BigDecimal and return
 * toPlainString. The double overloads first turn each operand into its Double.toString text, so
 * the result follows the decimal digits shown. The formatNumber overloads all end in the
 * five-argument form, which formatMapNumber uses to overwrite map values.
 */
package ths.project.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

import ths.project.util.ems.NumberEms;

public class NumberUtil extends NumberUtils {
	
	public static String addNumber(String num1, String num2){
		if(!isNumber(num1)&&(isNumber(num2))){
			
		}
		
		// A string that is not a decimal number makes this constructor throw
		// NumberFormatException.
		BigDecimal bdnum1 = new BigDecimal(num1);
		BigDecimal bdnum2 = new BigDecimal(num2);
		
		// toPlainString writes no exponent: "1E+3" plus "0" returns "1000" rather than "1E+3".
		return bdnum1.add(bdnum2).toPlainString();
	}
	
	public static double addNumber(double num1, double num2){
		// Going through Double.toString makes 0.1 + 0.2 exactly 0.3 before the conversion back,
		// where plain double addition gives 0.30000000000000004.
		BigDecimal bdnum1 = new BigDecimal(Double.toString(num1));
		BigDecimal bdnum2 = new BigDecimal(Double.toString(num2));
		
		return bdnum1.add(bdnum2).doubleValue();
	}
	
	public static String subNumber(String num1, String num2){
		if(!isNumber(num1)&&(isNumber(num2))){
			
		}
		
		BigDecimal bdnum1 = new BigDecimal(num1);
		BigDecimal bdnum2 = new BigDecimal(num2);
		
		return bdnum1.subtract(bdnum2).toPlainString();
	}
	
	public static double subNumber(double num1, double num2){
		BigDecimal bdnum1 = new BigDecimal(Double.toString(num1));
		BigDecimal bdnum2 = new BigDecimal(Double.toString(num2));
		
		return bdnum1.subtract(bdnum2).doubleValue();
	}
	
	
	public static String mulNumber(String num1, String num2){
		if(!isNumber(num1)&&(isNumber(num2))){
			
		}
		
		BigDecimal bdnum1 = new BigDecimal(num1);
		BigDecimal bdnum2 = new BigDecimal(num2);
		
		return bdnum1.multiply(bdnum2).toPlainString();
	}
	
	public static double mulNumber(double num1, double num2){
		BigDecimal bdnum1 = new BigDecimal(Double.toString(num1));
		BigDecimal bdnum2 = new BigDecimal(Double.toString(num2));
		
		return bdnum1.multiply(bdnum2).doubleValue();
	}
	
	
	public static String divNumber(String num1, String num2){
		if(!isNumber(num1)&&(isNumber(num2))){
			
		}
		
		BigDecimal bdnum1 = new BigDecimal(num1);
		BigDecimal bdnum2 = new BigDecimal(num2);
		
		if(bdnum2.compareTo(BigDecimal.ZERO)==0){
			
		}
		
		// An exact quotient is returned as it is. One with no exact decimal form, for example
		// 1 / 3, is rounded to 16 significant digits. A zero divisor throws ArithmeticException.
		try {
			return bdnum1.divide(bdnum2).toPlainString();
		} catch (ArithmeticException e) {
			return bdnum1.divide(bdnum2, MathContext.DECIMAL64).toPlainString();
		}
	}
	
	
	
	public static double divNumber(double num1, double num2){
		BigDecimal bdnum1 = new BigDecimal(Double.toString(num1));
		BigDecimal bdnum2 = new BigDecimal(Double.toString(num2));
		
		if(bdnum2.compareTo(BigDecimal.ZERO)==0){
			
		}
		
		// This follows the same path as the String form, then calls doubleValue: 1.0 / 4.0 divides
		// exactly to 0.25, while 1.0 / 3.0 is first rounded to 16 significant digits.
		try {
			return bdnum1.divide(bdnum2).doubleValue();
		} catch (ArithmeticException e) {
			return bdnum1.divide(bdnum2, MathContext.DECIMAL64).doubleValue();
		}
	}
	

	/**
	 * Either object is read through String.valueOf, so Integer 5 and "5.00" compare as 0 because
	 * scale is ignored. null becomes "null" and throws NumberFormatException.
	 */
	public static int compare(Object num1, Object num2){
		BigDecimal bdnum1 = new BigDecimal(String.valueOf(num1));
		BigDecimal bdnum2 = new BigDecimal(String.valueOf(num2));
		
		return bdnum1.compareTo(bdnum2);
	}
	
	public static String formatNumber(String num){
		// Defaults to the pattern coded by NumberEms.STYLE_SPLIT_2, with rounding on. A value of 0
		// for both digit limits leaves the pattern's own limits.
		return formatNumber(num, NumberEms.STYLE_SPLIT_2.getCode(), 0, 0, true);
	}
	
	public static String formatNumber(String num, boolean rund){
		return formatNumber(num, NumberEms.STYLE_SPLIT_2.getCode(), 0, 0, rund);
	}
	
	public static String formatNumber(String num, String style){
		return formatNumber(num, style, 0, 0, true);
	}
	
	public static String formatNumber(String num, String style, boolean rund){
		return formatNumber(num, style, 0, 0, rund);
	}
	
	public static String formatNumber(String num, String style, int dmax, int dmin, boolean rund){
		DecimalFormat dformat = null;
		
		if(isNumber(num)){
			
		}
		
		// An empty style, as judged by StringUtil.isEmpty, falls back to DecimalFormat's pattern
		// for the default locale.
		if(StringUtil.isEmpty(style)){
			dformat = new DecimalFormat();
		}else{
			dformat = new DecimalFormat(style);
		}
		
		// Zero means keep the limit the pattern sets; a non-zero value overrides it.
		if(dmax!=0){
			dformat.setMaximumFractionDigits(dmax);
		}
		
		if(dmin!=0){
			dformat.setMinimumFractionDigits(dmin);
		}
		
		// Formatting the BigDecimal, not a double, keeps every digit of num up to the fraction
		// limit.
		BigDecimal bnum= new BigDecimal(num);
		// DecimalFormat rounds HALF_EVEN by default. With rund set, negative numbers round the
		// same way as positive ones: -1.239 at 2 digits gives -1.24. Without rund, every number is
		// truncated.
		if(rund){
			if(bnum.compareTo(BigDecimal.ZERO)==-1){
				dformat.setRoundingMode(RoundingMode.HALF_EVEN);  
			}
		}else{
			dformat.setRoundingMode(RoundingMode.DOWN);  
		}
		
		
		return dformat.format(bnum);
	}
	

	/**
	 * 
	 * @Title: formatListMapNumber 
	 * @Description: 根据key值，格式化listMap中的value 
	 * @param listMap
	 * @param keys
	 * @param style
	 */
	public static void formatListMapNumber(List<Map<String,Object>> listMap, String[] keys, String style){
		// A null or empty list is left alone; each map is changed in place.
		if(listMap == null || listMap.isEmpty())
			return;
		for(Map<String,Object> map : listMap)
			formatMapNumber(map,keys,style);
	}
	
	/**
	 * 
	 * @Title: formatMapNumber 
	 * @Description: 根据key值，格式化map中value 
	 * @param map
	 * @param keys
	 * @param style
	 */
	public static void formatMapNumber(Map<String,Object> map, String[] keys, String style){
		if(map == null || map.isEmpty())
			return;
		String num = null;
		for(String key : keys){
			// Only keys whose value reads as a non-blank string are touched. That value is
			// replaced by the rounded String from formatNumber(num, style).
			num = MapUtil.getString(map, key);
			if(StringUtil.isNotBlank(num)){
				map.put(key,formatNumber(num,style));
			}
		}
	}
}

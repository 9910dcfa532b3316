/*
 * Builds log4j loggers that write to a daily-rolling file whose name carries the time it was
 * created. The constructor picks the timestamp pattern, and getLogger asks getDailyApp for an
 * appender built from dateFormat and patternAll, then attaches it to the named logger and opens it
 * to every level.
 */
package com.cysaria.commons.util;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class Log4jUtil {

	public Log4jUtil(){
		dateFormat=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	}
	
	public Log4jUtil(String datefor){
		dateFormat=new SimpleDateFormat(datefor);
	}

	public final String patternAll="%-d{yyyy-MM-dd HH:mm:ss,SSS}  [%-t] [%p] [%F:%L] %m%n";
	public final String datefor_month="yyyy-MM";
	public final String datefor_week="yyyy-ww";
	public final String datefor_day="yyyy-MM-dd";
	public final String datefor_hour="yyyy-MM-dd-HH";
	public final String datefor_minute="yyyy-MM-dd-HH-mm";
	public SimpleDateFormat dateFormat;
	
	/**
	 * 获得按日滚动的滚动日志
	 * @param LogDir
	 * @param fileName
	 * @return DailyRollingFileAppender
	 */
	public DailyRollingFileAppender getDailyApp(String LogDir,String fileName) {
		DailyRollingFileAppender dailyApp = null;
		Layout layout;
		try {
			layout = new PatternLayout(patternAll); //日志的格式
			String now=dateFormat.format(new Date());
			// For LogDir logs/ and fileName app this gives logs/<timestamp>_app.log, and LogDir
			// must end with its own separator because none is added.
			String nFileName=LogDir+now+"_"+fileName+".log";
			dailyApp = new DailyRollingFileAppender(layout,nFileName, "yyyy-MM-dd");//设置日志滚动的频率
		} catch (IOException e) {
			// On an IOException the method returns null.
			e.printStackTrace();
		}
		return dailyApp;
	}
	
	
	
	/**
	 * 获得logger对象
	 * @param LoggerName
	 * @param LoggerDir
	 * @param LoggerFileName
	 * @return Logger
	 */
	public Logger getLogger(String LoggerName,String LoggerDir,String LoggerFileName){
		Logger logger = Logger.getLogger(LoggerName);
		DailyRollingFileAppender dailyApp=getDailyApp(LoggerDir, LoggerFileName);
		// Each call adds a new appender, so repeated calls with one name send every line to
		// several files.
		logger.addAppender(dailyApp);
		logger.setLevel(Level.ALL);
		return logger;
	}
}

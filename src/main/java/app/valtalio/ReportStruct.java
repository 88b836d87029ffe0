/*
 * Flat record of one report: app and device identity, network state, and the request metrics
 * copied from an AccessInfo. ReportTask fills it and hands it to ReportDispatcher, and yes/no
 * flags are stored as ints rather than booleans.
 */
package app.valtalio;

public final class ReportStruct {

   //应用程序ID
   public String appId;
   //程序版本号
   public String appVerName;
   //程序版本代码
   public int appVerCode;
   //上报SDK版本
   public String sdkVersion;
   //用户标识
   public String uuid;
   //接入点
   public String apn;
   //WiFi SSID
   public String ssid;
   //网络类型
   public int netType;
   //运营商类型
   public int opType;
   //域名
   public String domain;
   //访问服务器ip
   public String accessIp;
   //网络是否连接
   public int isNetConnected;
   //返回码
   public int retCode;
   //失败原因
   public String failInfo;
   //异常信息
   public String exceptionInfo;
   //DNS解析时间
   public int dnsTime;
   //连接时间
   public int connectTime;
   //数据等待时间
   public int waitTime;
   //读取时间
   public int readTime;
   //下载数据大小
   public long dataLength;
   //耗时
   public int totalTime;

   //重试次数
   public int retryTime;

   //唯一请求标识
   public String requestKey;
   //url
   public String url;
   //发送字节数
   public long sendBytes;
   //来源ip
   public String sourceIp;
   //连接重传次数
   public int connectRetries;

   //是否使用调度ip，0使用，1非使用
   public int useSchedulerIp;

   //概率
   public String probability;

   /**
    * Uses the same inverted convention as useSchedulerIp: ReportTask writes 0 when the request
    * used fallback and 1 otherwise.
    */
   public int fallbackFlag;


   //是否是调试模式
   public int isDebugMode;
   //规则
   public String rule;
   
   @Override
   public String toString() {
	   // Prints only some of the fields. sendBytes, sourceIp, connectRetries, fallbackFlag and
	   // isDebugMode are left out, and requestKey and useSchedulerIp appear as uniqueRequestKey
	   // and isUseSchedulerIp.
	   return "ReportStruct [appId=" + appId + ", appVerName=" + appVerName
			+ ", appVerCode=" + appVerCode + ", sdkVersion=" + sdkVersion
			+ ", uuid=" + uuid + ", apn=" + apn + ", ssid=" + ssid
			+ ", netType=" + netType + ", opType=" + opType + ", domain="
			+ domain + ", accessIp=" + accessIp + ", isNetConnected="
			+ isNetConnected + ", retCode=" + retCode + ", failInfo="
			+ failInfo + ", exceptionInfo=" + exceptionInfo + ", dnsTime="
			+ dnsTime + ", connectTime=" + connectTime + ", waitTime="
			+ waitTime + ", readTime=" + readTime + ", dataLength="
			+ dataLength + ", totalTime=" + totalTime + ", retryTime="
			+ retryTime + ", uniqueRequestKey=" + requestKey + ", url=" + url
			+ ", isUseSchedulerIp=" + useSchedulerIp + ", probability="
			+ probability + ", rule=" + rule + "]";
   }
   
}

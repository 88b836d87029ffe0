/*
 * Builds one ReportStruct from global app, network and debug state plus the AccessInfo and flags
 * captured at construction. It then passes the report to ReportDispatcher and flushes SenderLog.
 * Global state is read when run executes, not when the task is created.
 */
package app.valtalio;

/**
 * 上报请求信息
 */
public final class ReportTask implements Runnable {

   private HttpSender reporter;
   private AccessInfo info;
   private boolean useSchedulerIp;
   private String rule;
   private boolean fallback;

   public ReportTask(HttpSender reporter, AccessInfo info, boolean useSchedulerIp, String rule, boolean fallback) {
      this.reporter = reporter;
      this.info = info;
      this.useSchedulerIp = useSchedulerIp;
      this.rule = rule;
      this.fallback = fallback;
   }

   @Override
   public void run() {
      ReportStruct report = new ReportStruct();
      report.appId = AppInfo.getAppId();
      report.appVerName = AppInfo.getAppVerName();
      report.appVerCode = AppInfo.getAppVerCode();
      report.sdkVersion = AppInfo.getSdkVersion();
      report.uuid = AppInfo.getUuid();
      report.netType = NetworkMonitor.getNetType();
      // 网络类型为1时记录SSID，否则记录APN
      if (report.netType == 1) {
         report.ssid = NetworkMonitor.getNetName();
      } else {
         report.apn = NetworkMonitor.getNetName();
      }
      report.opType = NetworkMonitor.getOperatorType();
      report.isNetConnected = (NetworkMonitor.isNetConnected() ? 1 : 0);
      // With a null info only the app, network and flag fields are set, and the request metrics
      // keep their zero and null defaults.
      if (info != null) {
         report.domain = info.domain;
         // String.valueOf turns a null accessIp into the text null instead of failing.
         report.accessIp = String.valueOf(info.accessIp);
         report.retCode = info.retCode;
         report.failInfo = info.failInfo;
         report.exceptionInfo = info.exceptionInfo;
         // AccessInfo records neither DNS nor wait time, so both are always sent as 0.
         report.dnsTime = 0;
         report.connectTime = info.connectTime;
         report.waitTime = 0;
         report.readTime = info.readTime;
         report.totalTime = info.totalTime;
         report.dataLength = info.dataLength;
         report.requestKey = info.requestKey;
         report.url = info.url;
         report.sendBytes = info.sendBytes;
         report.sourceIp = info.sourceIp;
         report.connectRetries = info.connectRetries;
         report.probability = String.valueOf(info.probability);
         report.retryTime = info.retryTime;
      }
      // Both flags are inverted: true becomes 0 and false becomes 1.
      report.useSchedulerIp = (useSchedulerIp ? 0 : 1);
      report.fallbackFlag = (fallback ? 0 : 1);
      report.isDebugMode = (DebugConfig.isDebug ? 1 : 0);
      report.rule = rule;
      // With no dispatcher instance the report is dropped, but the log is flushed either way.
      if (ReportDispatcher.getInstance() != null) {
          ReportDispatcher.report(report);
      }

      SenderLog.flush();

   }
}

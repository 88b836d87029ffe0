/*
 * Holds the measurements of one HTTP request, which ReportTask later copies field by field into a
 * ReportStruct. All fields are public and unsynchronized, so one thread should finish writing them
 * before the object is handed over.
 */
package app.valtalio;

/**
 * 请求上报信息类
 */
public final class AccessInfo {
    /**
     * HTTP请求唯一标识
     */
    public String requestKey;

    // 请求域名
    public String domain;
    // 请求资源路径
    public String url;

    // 是否跳转
    public boolean isJump;

    // 建立连接耗时
    public int connectTime = 0;

    // 读取数据耗时
    public int readTime = 0;

    // 响应码
    public int retCode = 0;

    // 总请求时间
    public int totalTime = 0;

    // 请求重试次数
    public int connectRetries = 0;

    // 异常信息
    public String exceptionInfo = "";
    // 错误信息
    public String failInfo = "";

    public String sourceIp;

    public int retryTime = 0;
    /**
     * ReportTask turns this into a string with String.valueOf, so the untouched default is sent as
     * 100.
     */
    public int probability = 100;

    // 下载数据大小
    public long dataLength;
    // 服务端地址
    public HostPort accessIp;
    // 发送数据大小
    public long sendBytes;

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();

        // Only some of the fields are printed, totalTime appears under the label costTime, and a
        // null accessIp prints as null.
        info.append("accessIp:" + accessIp)
        .append(", url:" + url)
        .append(", isJump:" + isJump)
        .append(", retCode:" + retCode)
        .append(", connectTime:" + connectTime)
        .append(", readTime:" + readTime)
        .append(", costTime:" + totalTime)
        .append(", exception:" + exceptionInfo);

        return info.toString();
    }
}

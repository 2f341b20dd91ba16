/*
 * Static, non-final settings, read when each request or start-up step runs.
 */
package zalvito.jingshacf.cs;

public class myConfige {
    //API服务器地址，以/结尾；此处指向本机的替身服务器
    public static String APP_APIServerHost = "http://localhost:8080/";
    //友盟AppKey，为空时不启用统计
    public static String UM_appkey = "";
}

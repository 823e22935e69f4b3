/*
 * Wraps a single DownloadService behind the IDownloadService interface so that each interface call
 * is reported to that service's moduleApiMonitor. Every method reports entry, forwards its
 * arguments unchanged to the same delegate, reports exit, and then returns the delegate's result.
 * Each entry and exit report carries the same identifiers: the module key, the interface and
 * implementation class names, the method name, its parameter type names and its return type name.
 * Nothing is validated or transformed here, so null or odd arguments reach DownloadService as
 * given.
 */
package com.bytedance.ttgame.module.download;

import com.bytedance.ttgame.module.download.api.DownloadConfig;
import com.bytedance.ttgame.module.download.api.DownloadData;
import com.bytedance.ttgame.module.download.api.DownloadMultiConfig;
import com.bytedance.ttgame.module.download.api.IDownloadListener;
import com.bytedance.ttgame.module.download.api.IDownloadMultiTask;
import com.bytedance.ttgame.module.download.api.IDownloadService;
import com.bytedance.ttgame.module.download.api.IDownloadTask;

public class Proxy__DownloadService
  implements IDownloadService
{
  /**
   * Created eagerly, one per proxy instance; every forwarded call and both monitor reports use
   * this same object, so the monitor that is notified belongs to the service that does the work.
   */
  private DownloadService proxy = new DownloadService();
  
  /**
   * Hands out the bare delegate, so calls made on the returned object reach DownloadService
   * directly and produce no entry or exit reports from this class.
   */
  public IDownloadService getProxy()
  {
    return proxy;
  }
  
  public int deleteDownload(String url)
  {
    // Parameter types are named by fully qualified class name in declaration order, so this single
    // String argument becomes {"java.lang.String"} and the int return becomes "int".
    proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "deleteDownload", new String[] { "java.lang.String" }, "int");
    // The result is kept in a local so the exit report can be sent before returning; if the
    // delegate throws, the exit report below is not reached.
    int result = proxy.deleteDownload(url);
    // The exit report repeats the entry descriptor exactly, so a monitor can pair the two reports
    // by these identical values.
    proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "deleteDownload", new String[] { "java.lang.String" }, "int");
    return result;
  }
  
  public int getDownlodingTaskCountMax()
  {
    // A method without parameters is described by an empty array rather than null.
    proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "getDownlodingTaskCountMax", new String[0], "int");
    int result = proxy.getDownlodingTaskCountMax();
    proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "getDownlodingTaskCountMax", new String[0], "int");
    return result;
  }
  
  public IDownloadMultiTask obtainDownloadMultiTask(DownloadMultiConfig config)
  {
    proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadMultiTask", new String[] { "com.bytedance.ttgame.module.download.api.DownloadMultiConfig" }, "com.bytedance.ttgame.module.download.api.IDownloadMultiTask");
    // Whatever task object the delegate builds from config, including null, is passed back to the
    // caller as is.
    IDownloadMultiTask task = proxy.obtainDownloadMultiTask(config);
    proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadMultiTask", new String[] { "com.bytedance.ttgame.module.download.api.DownloadMultiConfig" }, "com.bytedance.ttgame.module.download.api.IDownloadMultiTask");
    return task;
  }
  
  public IDownloadTask obtainDownloadTask(DownloadConfig config)
  {
    proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadTask", new String[] { "com.bytedance.ttgame.module.download.api.DownloadConfig" }, "com.bytedance.ttgame.module.download.api.IDownloadTask");
    // The delegate's task is returned without wrapping, so later calls on the task itself are
    // outside this monitoring.
    IDownloadTask task = proxy.obtainDownloadTask(config);
    proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "obtainDownloadTask", new String[] { "com.bytedance.ttgame.module.download.api.DownloadConfig" }, "com.bytedance.ttgame.module.download.api.IDownloadTask");
    return task;
  }
  
  public int pauseDownload(String url)
  {
    proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "pauseDownload", new String[] { "java.lang.String" }, "int");
    // The int status comes straight from DownloadService; this layer attaches no meaning to its
    // value.
    int result = proxy.pauseDownload(url);
    proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "pauseDownload", new String[] { "java.lang.String" }, "int");
    return result;
  }
  
  public DownloadData queryDownloadInfo(String url)
  {
    proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "queryDownloadInfo", new String[] { "java.lang.String" }, "com.bytedance.ttgame.module.download.api.DownloadData");
    // The download record is looked up by the url string alone and returned as the delegate
    // produced it.
    DownloadData data = proxy.queryDownloadInfo(url);
    proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "queryDownloadInfo", new String[] { "java.lang.String" }, "com.bytedance.ttgame.module.download.api.DownloadData");
    return data;
  }
  
  public int resumeDownload(String url)
  {
    proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "resumeDownload", new String[] { "java.lang.String" }, "int");
    int result = proxy.resumeDownload(url);
    proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "resumeDownload", new String[] { "java.lang.String" }, "int");
    return result;
  }
  
  public boolean setDownlodingTaskCountMax(int count)
  {
    proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "setDownlodingTaskCountMax", new String[] { "int" }, "boolean");
    // count is forwarded unchanged, so any range check and the meaning of the boolean result come
    // from DownloadService.
    boolean result = proxy.setDownlodingTaskCountMax(count);
    proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "setDownlodingTaskCountMax", new String[] { "int" }, "boolean");
    return result;
  }
  
  public void setThrottleNetSpeed(String url, long speed)
  {
    // Primitive parameters are named by their keyword, so this call is described as
    // {"java.lang.String", "long"} with return type "void".
    proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "setThrottleNetSpeed", new String[] { "java.lang.String", "long" }, "void");
    proxy.setThrottleNetSpeed(url, speed);
    // With no value to hold, the exit report follows the forwarded call directly.
    proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "setThrottleNetSpeed", new String[] { "java.lang.String", "long" }, "void");
  }
  
  public int startDownload(DownloadConfig config, IDownloadListener listener)
  {
    // Both parameter names appear in the same order as the method signature, config first and
    // listener second.
    proxy.moduleApiMonitor.onProxyApiEnter("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "startDownload", new String[] { "com.bytedance.ttgame.module.download.api.DownloadConfig", "com.bytedance.ttgame.module.download.api.IDownloadListener" }, "int");
    // The listener is handed to the delegate unchanged, so its callbacks come from DownloadService
    // and are not reported to the monitor by this class.
    int result = proxy.startDownload(config, listener);
    proxy.moduleApiMonitor.onProxyApiExit("download:impl:DEFAULT", "com.bytedance.ttgame.module.download.api.IDownloadService", "com.bytedance.ttgame.module.download.DownloadService", "startDownload", new String[] { "com.bytedance.ttgame.module.download.api.DownloadConfig", "com.bytedance.ttgame.module.download.api.IDownloadListener" }, "int");
    return result;
  }
}

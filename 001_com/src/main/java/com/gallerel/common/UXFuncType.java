package com.gallerel.common;

/**
 * @ 组件命名规范
 * @apiNote
 * 组件拆分为2部分
 * <ul>
 *     <li><b>1.渠道</b></li>
 *     <li><b>2.功能</b></li>
 * </ul>
 * @apiNote  说明
 * <ul>
 *     <li><b>1.渠道</b> 区分渠道，比如小米、华为等</li>
 *     <li><b>2.功能</b> 区分功能，。比如渠道账户：付、激活等</li>
 * </ul>
 */
public interface UXFuncType {
    /***
     * 功能定义
     */

    String SDKCONFIG = "sdkconfig";  // SDKCONFIG 配置
    String PLUGIN = "pluginMgr";  // PLUGIN 组件
    String CHANNEL = "channel";  // CHANNEL 渠道相关
    String ACCOUNT = "account";  // ACCOUNT 账户相关
    String DATA = "data";  // DATA 数据相关
    /**
     * The value is "commom", and PLUGIN's is the mixed-case "pluginMgr"; these are ids, so match
     * them exactly.
     */
    String COMMON = "commom";  // COMMON 公用相关
    String DEVICE = "device"; // DEVICE 设备相关


}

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
public interface UXChannelType {
    /***
     * 渠道（SDK）
     * 渠道组件定义规范："xx"
     */
    String DX = "officialandriod";  // 官方组件
    /**
     * These strings are channel ids, not display names; keep them exactly as written, including
     * DX's "officialandriod" and the digit-only ids "4399" and "360".
     */
    String NUBIA = "nubia";  // 努比亚组件
    String MeiZu = "meizu";  //魅族组件
    String OC4399 = "4399";  //4399组件
    String Uc = "uc";  //UC组件
    String UcOnline = "uconline";  //UcOnline组件
    String YingYongBao = "yingyongbao";  //应用宝组件
    String Taptap = "taptap"; //taptap组件
    String BaiDu = "baidu"; //百度组件
    String Vivo = "vivo"; //Vivo组件
    String Rrtv = "rrtv"; //rrtv组件
    String KUAISHOU = "ksgame"; //快手组件
    String Honor = "honor"; //荣耀组件
    /**
     * Several constant names differ from their values (HuaWei is "huaweihms", Quick is
     * "quicksdk"), so search by value when tracing a channel.
     */
    String HuaWei = "huaweihms"; //华为组件
    String Quick = "quicksdk"; //quicksdk组件
    String XiaoMi = "xiaomi"; //小米组件
    String Oppo = "oppo"; //OPPO组件
    String OppoOnline = "oppoonline"; //OppoOnline组件
    String OppoAstore = "oppoastore"; //OppoAstore组件
    String DROI = "droi"; //droi组件
    String SogouOnline = "sogouonline"; //搜狗组件
    String DouYin = "douyin"; // 抖音组件
    /**
     * DuoKu's id is "dkonline".
     */
    String DuoKu = "dkonline";
    String CoolPad = "coolpad";
    String QiHoo = "360";
    String HYKB = "kuaibao";//快爆
    String LEIDIAN = "leidian";//雷电游戏渠道id
    String MUMU = "mumu";//MUMU渠道id
    String SAMSUNG = "samsung";//三星应用商店
    String MengDou = "mengdou";
    String BILIBILI = "bilibili";//哔哩哔哩
    String Lenovo = "lenovo";
    String Huya = "huya"; // 虎牙组件
    String Game8U = "game8u";


}

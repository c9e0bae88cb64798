/*
 * Forwards game-analytics calls to the Umeng SDK from one shared instance. init must run first: it
 * takes the logging switch from XCKConfigure, starts the SDK for a phone device with the given
 * channel, and turns on automatic page collection. The other methods pass their arguments straight
 * to UMGameAgent or MobclickAgent.
 */
package com.lantetia.tirisfirebasesdk.module.ugame;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

public class UGameUtil {

    private static UGameUtil uGameUtil = null;
    public static UGameUtil getInstance(){
        if(uGameUtil == null){
            synchronized (UGameUtil.class){
                if(uGameUtil == null){
                    uGameUtil = new UGameUtil();
                }
            }
        }
        return  uGameUtil;
    }

    /**
     * 初始化统计，设置日志显示
     * @param context
     * @param channelID
     */
    public void init(Context context,String channelID){
        UMConfigure.setLogEnabled(XCKConfigure.getIntance().isIsLog());
        // The last argument, the push secret, is passed as null.
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channelID,UMConfigure.DEVICE_TYPE_PHONE, null );
        // 设置页面收集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * 充值
     * @param source 支付渠道
     * @param coinNumber 获取的游戏币数量
     * @param price 充值的金额
     */
    public void pay(int source, double coinNumber, double price){
        // The SDK takes the values in a different order from this method: price, then coins, then
        // source.
        UMGameAgent.pay(price,coinNumber,source);
        GCLogger.debug("source = "+source+" , number = "+coinNumber+",price = "+price);
    }

    public void onEvent(Context context){
        // Records a fixed event id with no extra attributes.
        UMGameAgent.onEvent(context, "UnableGetSerial");
    }

    /**
     * 设置uid 一个uid对应一个客户
     * @param id
     */
    public void onProfileSignIn(String id) {
        UMGameAgent.onProfileSignIn(id);
    }

    public void onProfileSignIn(String provider, String id) {
        UMGameAgent.onProfileSignIn(provider, id);
    }

    /**
     * 退出时调用
     */
    public void onProfileSignOff() {
        UMGameAgent.onProfileSignOff();
    }


    public void onPaused(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * The page start is recorded before the resume, and onPageEnd calls them in the opposite
     * order, so a page is logged inside each session span.
     */
    public void onPageStart(Context context,String activityName){
        MobclickAgent.onPageStart(activityName);
        MobclickAgent.onResume(context);
    }

    public void onPageEnd(Context context,String activityName){
        MobclickAgent.onPause(context);
        MobclickAgent.onPageEnd(activityName);
    }
}

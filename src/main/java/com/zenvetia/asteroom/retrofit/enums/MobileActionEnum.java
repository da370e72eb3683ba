/*
 * Integer action codes running 0 to 13, each used once with no gaps. Unlike the String code
 * classes in this package, these are ints, so they work with == and as switch case labels.
 */
package com.zenvetia.asteroom.retrofit.enums;

//移動端行為，0-離開, 1-檢視VR, 2-離開VR, 3-驗證失敗自動退出, 4-加入新pano, 5-加入新plan, 6-更新pano, 7-加入圖像物件, 8-加入文字物件, 9-加入Logo, 10-加入音訊, 11-內容需要更新離開, 12-專案不存在, 13-分享專案。
public class MobileActionEnum {
    public static final int Exit=0;
    public static final int GoVR=1;
    public static final int ExitVR=2;
    public static final int Unauthorized=3;
    public static final int AddPano=4;
    public static final int AddPlan=5;
    public static final int UpdatePano=6;
    public static final int AddImageToImageObject=7;
    public static final int AddImageToDescObject=8;
    public static final int AddImageToLogoList=9;
    public static final int AddAudioToEditProjectInfo=10;


    public static final int ExitAndNeedUpdateProject=11;
    public static final int ProjectDoesNotExist=12;
    public static final int ShareProject=13;


}

/*
 * Keeps the app's health-sign records in memory as static maps and saves them as XML files in a
 * Ucare folder on external storage. There are two record maps keyed by sign code: the user's own,
 * and a friend copy that is used whenever IndicatorActivity.mHealthShared is non-null.
 * getMeasureData must run first: it builds both maps from the strId table and loads or creates
 * datamy.xml for the user's own map. setConfig merges the server's sign configuration into both
 * maps. setLastData keeps the newest reading for each sign. A separate device list is cached and
 * saved to device.xml.
 */
package com.vellanex.Ucare.Data;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.vellanex.Ucare.Indicator.IndicatorActivity;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.protocal.WsObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * All state is static, so every caller in the process shares the same maps and device cache.
 * Within this class, only deleteAllData sets them back to null.
 */
public class MyUntilData {
    /**
     * Folder name placed directly under the external storage root; getFilePath creates it on
     * demand.
     */
    private static final String APP_PATH = "Ucare";

    static final String TAG="MyUntilData";

    /** appconfig file */
    private static final String APP_DATA_CONFIG = "datamy.xml";
    private static final String APP_DEVICE="device.xml";
    private static final String APP_REPORT="report";
    /**
     * Produces text such as date, a literal T, the time to the second, and a numeric zone like
     * +0800. Milliseconds are dropped. SimpleDateFormat is not synchronized, so this one shared
     * instance must not be used by several threads at once.
     */
    private static SimpleDateFormat mformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Returns the shared instance itself, so changing its pattern or time zone changes every parse
     * and format in this class.
     */
    public static SimpleDateFormat getDateFormat()
    {
        return mformatter;
    }

    /**
     * Groups the user's own records by strTypecode. The lists hold the same HealthObj instances
     * that mMeasureData holds. It stays null until setConfig runs or an existing datamy.xml is
     * loaded.
     */
    private static HashMap<String,List<Object>> mTypeMeasure=null;
    /**
     * Grouping for the friend view. getTypeMeasurement merges into it on every call while
     * mHealthShared is set.
     */
    private static HashMap<String,List<Object>> mTypeMeasureFriend=null;
    /**
     * Keyed by sign-code string. It is non-null only after getMeasureData, which also creates
     * mFriendMeasureData at the same moment.
     */
    private static HashMap<String, Object> mMeasureData = null;
    private static HashMap<String, Object> mFriendMeasureData = null;
    // Each row: sign code key, setting icon, unit key, min, max, indicator icon
    private static int[][] strId = {{R.string.config_key_weight, R.drawable.setting_weight,R.string.unit_key_weight,25,300,R.drawable.ind_weight},
            {R.string.config_key_tizhi, R.drawable.setting_constitution,R.string.unit_key_tizhi,1,4,R.drawable.ind_constitution},
            {R.string.config_key_dbp, R.drawable.setting_pressure,R.string.unit_key_dbp,50,100,R.drawable.ind_pressure},
            {R.string.config_key_first, R.drawable.setting_ecg,R.string.unit_key_first,0,0,R.drawable.ind_ecg},
            {R.string.config_key_height, R.drawable.setting_height,R.string.unit_key_height,10,230,R.drawable.ind_height},
            {R.string.config_key_hr, R.drawable.setting_pulse,R.string.unit_key_hr,0,300,R.drawable.ind_pulse},
            {R.string.config_key_huxi, R.drawable.setting_respiratory_rate,R.string.unit_key_huxi,50,130,R.drawable.ind_respiratory_rate},
            {R.string.config_key_mailv, R.drawable.setting_respiratory_rate,R.string.unit_key_mailv,20,130,R.drawable.ind_pulse},
            {R.string.config_key_sbp, R.drawable.setting_pressure,R.string.unit_key_sbp,70,190,R.drawable.ind_pressure},
            {R.string.config_key_tiwen, R.drawable.setting_tiwen,R.string.unit_key_tiwen,35,42,R.drawable.ind_tiwen},
            {R.string.config_key_xuetang, R.drawable.setting_blood_sugar,R.string.unit_key_xuetang,2,10,R.drawable.ind_blood_sugar},
            {R.string.config_key_xuetong, R.drawable.setting_ketonemia,R.string.unit_key_xuetong,0,200,R.drawable.ind_ketonemia},
            {R.string.config_key_xueyang, R.drawable.setting_blood_oxygen,R.string.unit_key_xueyang,0,100,R.drawable.ind_blood_oxygen},
            {R.string.config_key_second, R.drawable.setting_ecg,R.string.unit_key_second,0,0,R.drawable.ind_ecg},
            {R.string.config_key_bmi, R.drawable.setting_bmi,R.string.unit_key_bmi,1000,6000,R.drawable.ind_bmi},
            {R.string.config_key_basalmetabolism, R.drawable.setting_basalmetabolism,R.string.unit_key_basalmetabolism,0,100,R.drawable.ind_basalmetabolism},
            {R.string.config_key_fatcontent, R.drawable.setting_fat_content,R.string.unit_key_fatcontent,0,100,R.drawable.ind_fat_content},
            {R.string.config_key_bodymass, R.drawable.setting_tizhi,R.string.unit_key_bodymass,1,5,R.drawable.ind_tizhi},
            {R.string.config_key_bodytype, R.drawable.setting_tixing,R.string.unit_key_bodytype,1,5,R.drawable.ind_tixing},
            {R.string.config_key_blooduricacid, R.drawable.setting_xuniaosuan,R.string.unit_key_blooduricacid,50,400,R.drawable.ind_xuniaosuan},
            {R.string.config_key_chol, R.drawable.setting_tizhi,R.string.unit_key_mmoll,0,10,R.drawable.ind_tizhi},
            {R.string.config_key_hdlchol, R.drawable.setting_tizhi,R.string.unit_key_mmoll,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_trig, R.drawable.setting_tizhi,R.string.unit_key_mmoll,0,3,R.drawable.ind_tizhi},
            {R.string.config_key_calcldl, R.drawable.setting_tizhi,R.string.unit_key_mmoll,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_sg, R.drawable.setting_tizhi,R.string.unit_key_sg,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_ph, R.drawable.setting_tizhi,R.string.unit_key_ph,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_pro, R.drawable.setting_tizhi,R.string.unit_key_pro,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_glu, R.drawable.setting_tizhi,R.string.unit_key_glu,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_ket, R.drawable.setting_tizhi,R.string.unit_key_ket,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_bil, R.drawable.setting_tizhi,R.string.unit_key_bil,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_ubg, R.drawable.setting_tizhi,R.string.unit_key_ubg,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_leu, R.drawable.setting_tizhi,R.string.unit_key_leu,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_bld, R.drawable.setting_tizhi,R.string.unit_key_bld,0,5,R.drawable.ind_tizhi},
            {R.string.config_key_shuifen, R.drawable.setting_tizhi,R.string.unit_key_fatcontent,1,100,R.drawable.ind_tizhi},
            {R.string.config_key_jirou, R.drawable.setting_tizhi,R.string.unit_key_fatcontent,1,100,R.drawable.ind_tizhi},
            {R.string.config_key_gutou, R.drawable.setting_tizhi,R.string.unit_key_fatcontent,1,100,R.drawable.ind_tizhi},
            {R.string.config_key_kaluli, R.drawable.setting_tizhi,R.string.unit_key_basalmetabolism,1,100,R.drawable.ind_tizhi},
            {R.string.config_key_vc, R.drawable.setting_tizhi,R.string.unit_key_vc,0,5,R.drawable.ind_tizhi},
            };
    /**
     * Cached device list. It stays null while device.xml is missing, so getWsDevice checks the
     * file again on each call until a device is stored.
     */
    private static WsObject.WsDevice[] mHealthDevice=null;

    /**
     * Joins segments and adds a separator only when neither side of a joint already has one. For
     * example, ("/sd", "Ucare") gives "/sd/Ucare" and ("/sd/", "Ucare") gives "/sd/Ucare". A null
     * first segment gives null. At least one argument is required, because sub[0] is read
     * unconditionally.
     */
    private static String getFilePathName(String... sub) {

        String filePathName = sub[0];

        int len = sub.length;

        for (int i = 1; i < len; i++) {
            // Concatenation never produces null, so this only triggers when sub[0] itself was
            // null.
            if (filePathName == null) {
                filePathName = null;
                break;
            }
            if (filePathName.endsWith(File.separator)
                    || sub[i].startsWith(File.separator)) {
                filePathName += sub[i];
            } else {
                filePathName = filePathName + File.separator + sub[i];
            }
        }

        return filePathName;
    }

    /**
     * Returns the full path for a file inside the app folder without creating the file. The folder
     * is created with mkdir, which makes a single level, and the method returns null if that
     * fails.
     */
    public static String getFilePath(String name) {
        String outfile = MyUntilData.getFilePathName(Environment
                .getExternalStorageDirectory().getPath(), APP_PATH);

        File mOutputFile = new File(outfile);

        if (mOutputFile.exists() == false) {
            if (mOutputFile.mkdir() == false)
                return null;
        }
        return outfile + File.separator + name;
    }

    /**
     * Saves only the user's own map. The friend map is never written to disk by this class.
     */
    public static void writeMeasureData(){
        String strFile=getFilePath(APP_DATA_CONFIG);
        MyXMLParse.writeMeasureData(strFile,mMeasureData);
    }

    /**
     * Looks only at the first record grouped under the "ecg" type code in the active grouping. If
     * that group does not exist, the answer is false.
     */
    public static boolean isEcgShow(){
        boolean bRet=false;
        HashMap<String,List<Object>> mapObj=getTypeMeasurement();
        List<Object> lsObj=mapObj.get("ecg");
        if(lsObj!=null){
            HealthObj inObj= (HealthObj) lsObj.get(0);
            if(inObj.isVisable)
                bRet=true;
        }
        return bRet;

    }
    /**
     * In the user's own view, returns the stored grouping, which may still be null. In the shared
     * view, merges the friend map into the friend grouping on each call. Merging only adds
     * entries, so nothing is ever removed from a group.
     */
    public static HashMap<String,List<Object>> getTypeMeasurement(){
        if(IndicatorActivity.mHealthShared==null)
            return mTypeMeasure;
        else{
            if(mTypeMeasureFriend==null)
                mTypeMeasureFriend=new HashMap<String,List<Object>>();
            initTypeMeasurement(mTypeMeasureFriend,mFriendMeasureData);
            return mTypeMeasureFriend;
        }
    }
    /**
     * Adds each record with a non-null strTypecode to the list for that code, creating the list on
     * first use. A record is skipped if HealthObj.equals matches one already in the list. Records
     * without a type code are left out. A null argument makes the call do nothing.
     */
    private static void initTypeMeasurement(HashMap<String,List<Object>> alistType,HashMap<String,Object> listSign){
        if(alistType==null || listSign==null)
            return;
        HealthObj healthObj;
        List<Object> listType;
        Set<String> myset= listSign.keySet();
        Iterator myit= myset.iterator();
        String key;
        // Counts through the key set with a separate iterator. This works only because the map is
        // not modified during the loop.
        for(int h=0;h<myset.size();h++){
            key= (String) myit.next();
            healthObj= (HealthObj) listSign.get(key);
            if(healthObj.strTypecode!=null){
                listType= alistType.get(healthObj.strTypecode);
                if(listType!=null){
                    int n;
                    for(n=0;n<listType.size();n++){
                        HealthObj hObj= (HealthObj) listType.get(n);
                        if(hObj.equals(healthObj))
                            break;
                    }
                    // n reaches the list size only when no equal record was found.
                    if(n==listType.size())
                        listType.add(healthObj);
                } else{
                    listType=new ArrayList<Object>();
                    alistType.put(healthObj.strTypecode,listType);
                    listType.add(healthObj);
                }
            }

        }
    }
    /**
     * Merges server sign definitions into both maps. Known codes are marked configured and take
     * the server's name, type, type code, sign type and memo. Unknown codes get a new visible
     * record with generic icons and a 0–100 range. Both maps must already exist, so getMeasureData
     * has to run before this. Afterwards the user's own map is saved only in the own view, and its
     * grouping is rebuilt.
     */
    public static void setConfig(WsObject.WsHealthSignInfo[] healthSignInfo) {
        HealthObj obj;
        if(healthSignInfo==null|| healthSignInfo.length==0)
            return;
        for(int n=0;n<healthSignInfo.length;n++){
            WsObject.WsHealthSignInfo lobj=healthSignInfo[n];
            Log.e("health",lobj.signname+" type "+lobj.type+" status "+lobj.status);
            obj = (HealthObj) mMeasureData.get(lobj.signcode);
            if(obj!=null){
                obj.isConfig=true;
                obj.strName=lobj.signname;
                // Keeps the unit from the strId table when the server sends none.
                if(lobj.unit!=null)
                    obj.strUnit=lobj.unit;
                obj.Type=lobj.type;
                obj.strTypecode=lobj.typcode;
                obj.strSigntype=lobj.signtype;
                obj.memo=lobj.memo;
            } else{
                // A sign code missing from the strId table gets generic defaults. Its unit starts
                // empty and its sign type null.
                obj=new HealthObj();
                obj.Type=lobj.type;
                obj.memo=lobj.memo;
                obj.isVisable=true;
                obj.strValue=null;
                obj.strName=lobj.signname;
                obj.strSigncode=lobj.signcode;
                obj.resureImageid=R.drawable.setting_default;
                obj.strUnit="";
                obj.strDate=null;
                obj.isConfig=true;
                obj.dMin=0;
                obj.dMax=100;
                obj.strTypecode=lobj.typcode;
                obj.status=HealthObj.STATUS_NORMAL;
                obj.strSigntype=null;
                obj.indImageId=R.drawable.ind_default;
                mMeasureData.put(lobj.signcode,obj);
            }
            // Applies the same merge to the friend map, so either view recognises every configured
            // sign.
            obj= (HealthObj) mFriendMeasureData.get(lobj.signcode);
            if(obj!=null){
                obj.isConfig=true;
                obj.strName=lobj.signname;
                if(lobj.unit!=null)
                    obj.strUnit=lobj.unit;
                obj.Type=lobj.type;
                obj.strTypecode=lobj.typcode;
                obj.strSigntype=lobj.signtype;
                obj.memo=lobj.memo;
            } else{
                obj=new HealthObj();
                obj.Type=lobj.type;
                obj.memo=lobj.memo;
                obj.isVisable=true;
                obj.strValue=null;
                obj.strName=lobj.signname;
                obj.strSigncode=lobj.signcode;
                obj.resureImageid=R.drawable.setting_default;
                obj.strUnit="";
                obj.strDate=null;
                obj.isConfig=true;
                obj.dMin=0;
                obj.dMax=100;
                obj.strTypecode=lobj.typcode;
                obj.status=HealthObj.STATUS_NORMAL;
                obj.strSigntype=null;
                obj.indImageId=R.drawable.ind_default;
                mFriendMeasureData.put(lobj.signcode,obj);
            }
        }
        // Saved only while viewing the user's own data.
        if(IndicatorActivity.mHealthShared==null)
            writeMeasureData();
        // Only the user's own grouping is rebuilt here; getTypeMeasurement rebuilds the friend
        // grouping when it is asked for.
        if(mTypeMeasure==null)
            mTypeMeasure=new HashMap<String,List<Object>>();
        initTypeMeasurement(mTypeMeasure,mMeasureData);
    }

    /**
     * Writes each reading into the map for the active view, but only when its sign code is already
     * known. A stored value is replaced when the reading is at least as new as the stored date, or
     * when no date is stored. Text values win over the number. A number is rounded with "%.0f", so
     * 72.6 becomes "73". Status and device id are copied along with the value.
     */
    public static void setLastData(WsObject.WsHealthSignData[] healthSignData) {
        if(healthSignData==null|| healthSignData.length==0)
            return;
        HashMap<String,Object> lMapData;
        if(IndicatorActivity.mHealthShared==null){
            lMapData=mMeasureData;
        }else{
            lMapData=mFriendMeasureData;
        }
        for(int n=0;n<healthSignData.length;n++){
            WsObject.WsHealthSignData lobj=healthSignData[n];
            // Nothing to store when both the text and the numeric value are absent.
            if(lobj.values==null && lobj.value==null)
                continue;
            // A reading without a time cannot be compared with the stored date, so it is dropped.
            if(lobj.addtime==null)
                continue;
            HealthObj obj = (HealthObj) lMapData.get(lobj.signcode);
            if(obj!=null){
                if(obj.strDate!=null && obj.strDate.length()!=0){
                    try {
                        // The stored date has whole seconds only. A stored ...:05 parses to 5.000
                        // s, so an incoming reading at 5.300 s counts as newer and replaces it.
                        Date lDate=mformatter.parse(obj.strDate);
                        Log.e("mylog", obj.strSigncode + mformatter.format(lobj.addtime) + "    " + mformatter.format(lDate));
                        // Uses >=, so within one batch a later entry with the same time overwrites
                        // an earlier one.
                        if(lobj.addtime.getTime()>=lDate.getTime()){
                            obj.strDate=mformatter.format(lobj.addtime);
                            if(lobj.values==null)
                                obj.strValue=String.format("%.0f",lobj.value);
                            else
                                obj.strValue=lobj.values;
                            obj.status=lobj.status;
                            obj.strDeviceid=lobj.deviceidentifier;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else{
                    obj.strDate=mformatter.format(lobj.addtime);
                    if(lobj.values==null)
                        obj.strValue=String.format("%.0f",lobj.value);
                    else
                        obj.strValue=lobj.values;
                    obj.status=lobj.status;
                    obj.strDeviceid=lobj.deviceidentifier;
                }
            }
        }
        // Only the user's own view is saved.
        if(IndicatorActivity.mHealthShared==null)
            writeMeasureData();
    }

    /**
     * Builds or loads the maps first, then starts an upload of queued measurements with no
     * callback.
     */
    public static void init(Activity act){
        getMeasureData(act);
        uploadDataToserver(null);
    }
    /**
     * The first call builds both maps from strId, using the string resource as the sign code. Each
     * friend record is a separate object with the same code, icons, unit and range, so updating
     * one map never touches the other. The user's own map is then filled from datamy.xml if it
     * exists, and grouped; otherwise the defaults are written out. Later calls skip all of this
     * and ignore act, and return the map for the active view.
     */
    public static HashMap<String, Object> getMeasureData(Activity act) {
        HealthObj obj, objFriend;

        if (mMeasureData == null) {
            mMeasureData = new HashMap<String, Object>();
            mFriendMeasureData= new HashMap<String, Object>();
            for (int n = 0; n < strId.length; n++) {
                obj = new HealthObj();
                // The resolved string is both the map key and strSigncode, so server sign codes
                // match these records only when the strings are equal.
                mMeasureData.put(act.getString(strId[n][0]), obj);
                obj.isVisable = true;
                obj.strValue = null;
                // The name stays null until setConfig supplies the server's sign name.
                obj.strName=null;
                obj.strSigncode=act.getString(strId[n][0]);
                obj.resureImageid = strId[n][1];
                obj.strUnit = act.getString(strId[n][2]);
                obj.strDate = null;
                obj.isConfig = true;
                obj.dMin = strId[n][3];
                obj.dMax = strId[n][4];
                obj.strTypecode=null;
                obj.status=HealthObj.STATUS_NORMAL;
                obj.strSigntype=null;
                obj.indImageId=strId[n][5];

                objFriend=new HealthObj();
                objFriend.isVisable=true;
                objFriend.isConfig=true;
                objFriend.strValue=obj.strValue;
                objFriend.strName=obj.strName;
                objFriend.strSigncode=obj.strSigncode;
                objFriend.resureImageid=obj.resureImageid;
                objFriend.indImageId=obj.indImageId;
                objFriend.strUnit=obj.strUnit;
                objFriend.strDate=null;
                objFriend.dMax=obj.dMax;
                objFriend.dMin=obj.dMin;
                objFriend.strTypecode=obj.strTypecode;
                objFriend.status=obj.status;
                objFriend.strSigntype=obj.strSigntype;
                mFriendMeasureData.put(act.getString(strId[n][0]),objFriend);
            }


            String strFile = getFilePath(APP_DATA_CONFIG);
            if (strFile == null) {
                MyXMLParse.writeMeasureData(strFile, mMeasureData);
            } else {
                File noteFile = new File(strFile);
                if (noteFile.exists()) {
                    try {
                        MyXMLParse.readMeasureData(new FileInputStream(noteFile), mMeasureData);
                        // The grouping is built only when the file was read. On a fresh install it
                        // remains null until setConfig runs.
                        if(mTypeMeasure==null)
                            mTypeMeasure=new HashMap<String,List<Object>>();
                        initTypeMeasurement(mTypeMeasure,mMeasureData);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyXMLParse.writeMeasureData(strFile, mMeasureData);
                }
            }

        }
        if(IndicatorActivity.mHealthShared==null)
            return mMeasureData;
        else
            return mFriendMeasureData;
    }
    /**
     * Last sign name passed to addValueByManual. setObjValue reuses it as the name for its
     * uploads, so it is shared across all keys.
     */
    private static String name;
    /**
     * Only queues an upload, with a fixed device id string and strValue passed as both value and
     * values. The local maps are not changed.
     */
    public static void addValueByManual(String strValue,final String strKey,String mStringName,Date date){
        name=mStringName;
        String formatTime=mformatter.format(date);
        UploadMeasurment.addMeasurement("00000000", strKey, strValue,strValue,mStringName,formatTime);
    }
    /**
     * Updates only the user's own record, stamped with the current time, and saves the file. It
     * then queues the upload with both the raw and the text value. Nothing happens if the maps
     * have not been built or the key is unknown.
     */
    public static void setObjValue(String strDevice,String strValue,String strValues, final String strKey){
        if(mMeasureData!=null) {
            HealthObj obj;
            obj= (HealthObj) mMeasureData.get(strKey);
            if (obj != null) {
                Date curDate = new Date(System.currentTimeMillis());
                String str = mformatter.format(curDate);
                obj.strDate = str;
                obj.strValue = strValues;
                obj.strDeviceid=strDevice;
                String strFile = getFilePath(APP_DATA_CONFIG);
                MyXMLParse.writeMeasureData(strFile, mMeasureData);
                UploadMeasurment.addMeasurement(strDevice, strKey, strValue,strValues,name,str);
            }
        }
    }
    /**
     * Collects the records of the active view whose type code is "ecg". Records the server has not
     * configured have no type code and are skipped. The order follows HashMap iteration and is not
     * defined. The maps must already exist.
     */
    public static List<HealthObj> getEcgs(){
        List<HealthObj> listret=new ArrayList<HealthObj>();
        Set<String> myset;
        HealthObj healthobj;
        HashMap<String,Object> map;
        if(IndicatorActivity.mHealthShared==null)
        {
            myset=mMeasureData.keySet();
            map=mMeasureData;
        }
        else
        {
            myset=mFriendMeasureData.keySet();
            map=mFriendMeasureData;
        }
        Iterator myit= myset.iterator();
        String key;
        for(int h=0;h<myset.size();h++){
            key= (String) myit.next();
            healthobj= (HealthObj) map.get(key);
            if(healthobj==null)
                continue;
            if(healthobj.strTypecode==null)
                continue;
            if(healthobj.strTypecode.equals("ecg"))
                listret.add(healthobj);
        }
        return listret;
    }

    /**
     * Reads device.xml lazily. It returns null when the folder cannot be made or the file is
     * absent. A failed open leaves the cache null, so the read is tried again on the next call.
     */
    public static WsObject.WsDevice[] getWsDevice(){
        if(mHealthDevice==null){
            String strFile = getFilePath(APP_DEVICE);
            if (strFile == null) return null;
            File noteFile = new File(strFile);
            if (noteFile.exists()) {
                try {
                    mHealthDevice=MyXMLParse.readDevice(new FileInputStream(noteFile));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
        return mHealthDevice;
    }
    /**
     * Replaces the first stored device with the same type, changing the cached array in place, or
     * appends the new device to a copy one element longer. For example, with [A type x, B type y],
     * pushing C of type y gives [A, C], and pushing D of type z gives [A, B, D]. wsDevice.type
     * must be non-null.
     */
    public static void pushWsDevice(WsObject.WsDevice wsDevice){
        WsObject.WsDevice[] devices=getWsDevice();
        if(devices!=null && devices.length>0){
            // Allocated before the search. It is left unused when a matching type returns early.
            WsObject.WsDevice[] wsO=new WsObject.WsDevice[devices.length+1];
            int n;
            for(n=0;n<devices.length;n++){
                if(wsDevice.type.equals(devices[n].type)){
                    devices[n]=wsDevice;
                    setWsDevice(devices);
                    return;
                } else{
                    wsO[n]=devices[n];
                }
            }
            wsO[devices.length]=wsDevice;
            setWsDevice(wsO);

        } else{
            WsObject.WsDevice[] wsO={wsDevice};
            setWsDevice(wsO);
        }
    }
    /**
     * A null array is ignored and leaves the cache as it was. Otherwise the cache is replaced and
     * written to device.xml.
     */
    public static void setWsDevice(WsObject.WsDevice[] wsDevice){
        if(wsDevice!=null){
            mHealthDevice=wsDevice;
            String strFile = getFilePath(APP_DEVICE);
            MyXMLParse.writeDevice(strFile,wsDevice);
        }
    }
    public static boolean hasMeasurement(){
        return UploadMeasurment.hasMeasurement();
    }
    /**
     * Passes the callback straight to UploadMeasurment, where init passes null, and returns its
     * result.
     */
    public static boolean uploadDataToserver(UploadMeasurment.UploadMeasurementCallBack callback){
        Log.e(TAG, "uploadData to server");
        return UploadMeasurment.uploadMeasurementToServer(callback);
    }
    /**
     * Deletes both XML files and clears the device cache, the user's own grouping and both record
     * maps. The next getMeasureData therefore rebuilds the table defaults and writes a new
     * datamy.xml. mTypeMeasureFriend and name are not cleared here.
     */
    public static void deleteAllData(){
        File noteFile,xmlFile;
        String strFile = getFilePath(APP_DATA_CONFIG);
        // No path means the app directory could not be made, so there is no file to delete.
        if (strFile != null) {
            xmlFile = new File(strFile);
            if (xmlFile.exists()) {
                xmlFile.delete();
            }
            strFile=getFilePath(APP_DEVICE);
            noteFile = new File(strFile);
            if (noteFile.exists()) {
                noteFile.delete();
            }
        }
        // With mMeasureData null, setObjValue does nothing and setConfig needs getMeasureData to
        // run again before it is called.
        mHealthDevice=null;
        mTypeMeasure=null;
        mMeasureData=null;
        mFriendMeasureData=null;
    }
}

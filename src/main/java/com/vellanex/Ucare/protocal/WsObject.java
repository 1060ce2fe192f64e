/*
 * Holds the data shapes used by the member API. Each nested static class has only public instance
 * fields and no methods, and the request and response classes in the api packages embed them as
 * fields. Types also nest inside one another: WsHealthSignHisData holds lists of WsHealthSignInfo,
 * WsHealthSignDataList and WsHealthStatistic, and WsNewData gathers eleven of these types in one
 * object. No state is shared and no call order applies, since objects are simply filled field by
 * field.
 */
package com.vellanex.Ucare.protocal;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class WsObject {


    /**
     * Login body built by login.Request; every field is a String, timestamp included, so any time
     * formatting happens before it is set.
     */
    public static class WsAccountInfo {
        public String user;
        public String pwd;
        public String deviceToken;
        public String timestamp;
    }

    /**
     * changepwd sends this type as its request body and login returns it as its response body, so
     * a field added here shows up in both. archiveId is an Integer that stays null when unset,
     * while integral is an int that reads 0 instead.
     */
    public static class WsAccount {
        public String user;
        public String pwd;
        public String newPwd;
        public String name;
        public Integer archiveId;
        public String token;
        public int integral;
        public String headurl;
        public String member;
    }

    public static class WsPerfectInformationOne {
        public int id;
        public String name;
        public int gender;
        public String datebirth;
        public String profession;
        public int marriage;
        public int weight;
        public int height;
        public String city;
        public String mobilephone;
        public String email;
        public String consultant;
        public String leaguerid;
        public String photo;
        public String birthday;
    }

    /**
     * Returned as Response.Result by changepwd and chat add; code is an int, so a reply without it
     * leaves 0 rather than null.
     */
    public static class WsResult {
        public String msg;
        public int code;
    }

    public static class WsSharezhibiao {
        public Integer customerid;
        public Integer friendid;
        public Integer sharefriendindicators;
        public Integer sharefriendindreport;
    }

    /**
     * friendid is boxed and can be null, so unboxing it into an int throws NullPointerException;
     * the four int share flags default to 0 instead.
     */
    public static class WsShareFriend {
        public String name;
        public Integer friendid;
        public String nickname;
        public String imgurl;
        public String remarks;
        public int sharefriendindreport;
        public int fieldshareyoudinreport;
        public int sharefriendindicators;
        public int fieldshareyoudindicators;
    }

    public static class WsDevice {
        public String type;
        public String name;
        public String mac;
    }

    public static class WsFriendMsg {
        public Integer ucsername;
        public Integer friendid;
        public String photo;
        public String friendname;
        public int refuse;
    }

    /**
     * Wraps one WsMsg under Result, which stays null until assigned, so readers check it before
     * reaching the counters.
     */
    public static class WsMsgobj {
        public WsMsg Result;
    }

    public static class WsMsg {

        public int indicatorsinfo;
        public int reportinfo;
        public int goodfriendinfo;
        public int tipsinfo;
        public int consultationinfo;
        public String content;
    }



    /*
     *  获取健康档案拓展功能
     */
    public static class WsHealthArchiveSurvey {
        public Integer archiveId;
        public Integer surveylibraryid;
        public String value;
    }

    /*
     *  获取健康档案基本信息
     */
    public static class WsHealthArchive {
        public Integer id;
	    //姓名
        public String username;
	    //会员名
        public String loginname;
	    //性别
        public Integer gender;
	    //出生日期
        public Date birthday;
	    //证件类型
        public String idtype;
	    //证件号码
        public String idnumber;
	    //工作单位
        public String workunits;
	    //档案码
        public String archivenumber;
	    //职业
        public String profession;
        //婚姻状态
        public Integer marital;
        //学历
        public String education;
	    //国籍
        public String nationality;
	    //居民身份
        public String citizenship;
        //手机
        public String mobilephone;
        //办公电话
        public String officephone;
        //住宅电话
        public String homephone;
	    //C端居住地址
        public String address;
	    //邮编
        public String zipcode;
	    //邮箱地址
        public String email;
	    //财富等级
        public Integer level;
	    //管家id
        public Integer consultantid;
	    //头像地址
        public String photo;

        /**
         * Same element type as WsNewData.HealthArchiveSurvey and
         * WsHealthInvestigation.HealthArchiveSurvey, so survey values can travel inside the
         * archive or beside it.
         */
        public List<WsHealthArchiveSurvey> HealthArchiveSurvey;
    }

    /**
     * Read by all four chat list responses: as a single object in listsingle and
     * listsingletimestamp, and as a list in list and listtimestamp.
     */
    public static class WsOnlineConsultationDetail {
        public Integer themeid;
        public Integer id;
        public String content;
        public Date addtime;
        public Integer who;  //(0:客户;  1客服)
        public String photo;
        public String doctorheadurl;
    }


    /**
     * As ints, the three counters read 0 when absent, so a zero count and a missing one look the
     * same.
     */
    public static class WsHealthStatistic {
        public String signcode;
        public int normal;
        public int warning;
        public int alarm;
        public Integer archiveId;
    }

    /**
     * value and interval are boxed Doubles that can be null, while type and status are ints that
     * default to 0.
     */
    public static class WsHealthSignData {
        public Integer id;
        public Double value;
        public Double interval;
        public String values;
        public String memo;
        public String unit;
        public String signname;
        public String deviceidentifier;
        //数据添加的时间
        public Date addtime;
        public String signtype;
        public int type;
        public int status;
        public String typecode;
        public Integer archiveId;
        public String signcode;
    }

    public static class WsHealthSignInfo {
        public Integer type;
        public Integer status;
        public String signcode;
        public String signname;
        public String signtype;
        /**
         * Spelled typcode here but typecode in WsHealthSignData and WsHealthSignHisData, so
         * copying between these types maps the two names by hand.
         */
        public String typcode;
        public String unit;
        public String memo;
    }

    public static class WsHealthSignDataList {
        public String signcode;
        public List<WsHealthSignData> HealthSignData;
    }

    public static class WsHealthSignHisData {
        public String signtype;
        public String typecode;
        public List<WsHealthSignInfo> HealthSignInfo;
        public List<WsHealthSignDataList> HealthSignDataList;
        public List<WsHealthStatistic> HealthStatistic;
    }

    public static class WsHealthInvestigation {
        public List<WsHealthArchiveSurvey> HealthArchiveSurvey;
    }


    /**
     * srcarchiveid is an Integer that can be null, but distarchiveid is an int that reads 0 when
     * unset, so each side needs its own absence check.
     */
    public static class WsHealthShare {
        public Integer status;
        public Integer signdata;
        public Integer report;
        public String srcloginname;
        public String srcusername;
        public Integer srcarchiveid;
        public String distloginname;
        public String distusername;
        public int distarchiveid;

    }

    public static class WsHealthTip {
        public int id;
        public String title;
        public String tags;
        public int type;
        public Integer reportid;
        public Date addtime;
        public Integer archiveId;
        public int isfavorite;
        public Integer isread;
        public String content;
        public Integer consultantid;
    }

    public static class WsHealthReport {
        public Integer id;
        public String content;
        public String overview;
        public Integer archiveId;
        public Date addtime;
        public Integer score;
        public Integer consultantid;
    }

    public static class WsSurveyLibrary {
        public Integer id;
        //对应surveylibraryid
        public Integer isradio;
        public String namefirst;
        public String namesecond;
        public Integer type;
        public Integer status;
        public String value;
        public Integer required;
        public String memo;
    }

    public static class WsFriendMsgWhetherAdd {
        public Integer customerid;
        public Integer friendid;
        public String friendname;
        public Integer refuse; // 接受 1 拒绝 0
        public String remarks;
    }

    public static class WsBuyHistoryTwo {
        public String servicename;
        public Date startdate;
        public Date enddate;
        public Integer servicestatus;
    }

    public static class WsBuyHistoryThree {
        public String buyservice; //服务名称
        public String orderid;//订单号
        public int dealPrice;  //成交价
        public Date paymentdate;//购买日期
        public Date enddate;//结束日期
        public Integer servicestatus;
        public Date founddate;
        public Integer servicecyc;


    }

    /**
     * Innermost level of a three-level tree: WsRegistrationHealthArchivesOne lists OneTwo entries
     * under first, and each OneTwo lists these under second. checked is a boxed Boolean, so if
     * (checked) throws NullPointerException when it is null.
     */
    public static class WsRegistrationHealthArchivesOneThree implements Serializable{
        public int id;
        public String name;
        public Boolean checked;
    }

    public static class WsRegistrationHealthArchivesOneTwo implements Serializable{
        public int id;
        public String name;
        // 是否多选 false 否 true 是
        public Boolean multiple;
        public List<WsRegistrationHealthArchivesOneThree> second;
    }

    /**
     * With no explicit serialVersionUID, Java derives one from the class shape, so adding or
     * removing a field breaks reading instances serialized earlier. All three levels must stay
     * Serializable for the whole tree to serialize.
     */
    public static class WsRegistrationHealthArchivesOne implements Serializable{
        public int id;
        public String name;
        public List<WsRegistrationHealthArchivesOneTwo> first;
    }

    public static class WsRegistrationHealthArchives{
        /**
         * A field named List is legal because Java keeps type and variable names apart; inside
         * this class a bare List in an expression means this field.
         */
        public List<WsRegistrationHealthArchivesOne> List;
    }

    public static class WsSendRegistrationHealthArchives{
        public WsSendRegistrationHealthArchives1 Submit;
    }

    public static class WsSendRegistrationHealthArchives1{
        public int customerid;
        public String checkid;
    }

    public static class WsVerificationCodeOne{
        public int code;
        public String msg;
        public String orderid;
        public int customerid;
    }

    public static class WsPeople{
        public String oldpwd;
        public String pwd;
        public String peopledm;
    }

    public static class WsHealthConsultation{
        public String title;
        public double score;
        public Date startdate;
        public Integer orgid;
        public Integer themeid;
        public Boolean redpoint;
    }

    public static class WsOnlineConsultationTheme{
        public String title;
        public Date addtime;
        public Integer archiveId;
        public String archiveusername;
        public Integer id;
        public Integer needcall;
        //是否需要电话
        public Integer consultantid;
        public Integer orgid;
        public Integer status;
        //状态
        public Integer score;
        public String images;
    }

    /**
     * add.Request preallocates this body; archiveId and themeid here carry the same kind of ids
     * that add.send also writes into the path.
     */
    public static class WsOnlineConsultationDetailAdd{
        public Integer archiveId;
        public String content;
        public Integer themeid;
    }
    

    public static class WsNewHealthReport implements Serializable{
        /**
         * The fixed serialVersionUID keeps earlier serialized instances readable after compatible
         * field changes, so it must stay the same unless old data is meant to stop loading.
         */
        private static final long serialVersionUID = -576644236313834708L;
        public Integer reportid;
        public Date addtime;
        public Integer goodid;
        public Integer orgid;
        public String goodname;
        public String organizationname;
        public String overview;
        public Integer percentage;
        public double score;
        public double level;
        public String contentmd5;
        public String content;
    }
    

    public static class WsBuyService{
        public List<WsBuyServiceone> buylist;
        public Integer cycle;
        public Integer goodsid;
        public Integer orgid;
        public Integer total;
        public String invoicetitle;
        public String billingdetails;
        public String address;
    }

    public static class WsBuyServiceone{
        public Integer productid;

    }

    public static class WsSelectionMechanism{
        public String logourl;
        public String organizationname;
        public double score;
        public Integer orgid;
    }

    /**
     * Java serialization of this object succeeds only while the element type WsHealthServicethree
     * stays Serializable too.
     */
    public static class WsHealthServiceTwo  implements Serializable{
        public Integer goodsid;
        public String goodsname;
        public String memo;
        public String logourl;
        public Integer orgid;
        public String organizationname;
        public List<WsHealthServicethree> buyoptionslist;
        public double orgscore;
    }

    public static class WsHealthServicethree  implements Serializable{
        public String name;
        public Integer priceofmonth;
        public Integer productid;
    }

    public  static class WsVersion{
        public String appUrl;
        public String datasheetUrl;
        public String contentDescription;
        //类型（1-android  2-ios  3-wp）
        public int type;
        //版本号，整数类型
        public Integer version;
        //该版本状态（1-正常版本 2-强制升级 3-停止服务）
        public Integer state;
    }
    //信息重组
    public static class WsNewData {
        /**
         * Nothing here creates these lists or HealthArchive, so any field left unassigned stays
         * null.
         */
        public WsHealthArchive HealthArchive;
        public List<WsHealthArchiveSurvey> HealthArchiveSurvey;
        public List<WsHealthSignInfo> HealthSignInfo;
        public List<WsHealthTip> HealthTip;
        public List<WsHealthReport> HealthReport;
        public List<WsHealthShare> HealthShare;
        public List<WsHealthSignData> HealthSignData;
        public List<WsHealthSignHisData> HealthSignHisData;
        public List<WsSurveyLibrary> SurveyLibrary;
        public List<WsOnlineConsultationDetail> OnlineConsultationDetail;
        public List<WsOnlineConsultationTheme> OnlineConsultationTheme;
    }
}

/*
 * Holds the string constants shared by the network layer. Result codes are compared with the
 * "result" field of replies, business codes go out as "bizCode" through Parameters, and the URLs
 * name the endpoints. Result codes and business codes are separate sets, and the same string can
 * appear in both: "1001" is ResultCode_UserCodeOrPassError and also BizCode_Login. A value must
 * therefore only be compared against the group it belongs to. Both response handlers check
 * FrequentRequest, SystemError, UserNoExist and ParamsError by name but then treat them as
 * ordinary failures.
 */
package com.calnonor.intelligent.communit.net;

public class NetConstants {
	/**
	 * The only code PropertyAsyncHttpResponseHandler treats as success. PropertyHttpCallback also
	 * accepts "1" and ResultCode_CommitPaymentError as success.
	 */
	public static final String ResultCode_Successed = "0";
	
	/*账号或者密码错误*/
	public static final String ResultCode_UserCodeOrPassError = "1001";
	/*账号已存在*/
	public static final String ResultCode_UserExist = "1002";
	/*账号不存在*/
	public static final String ResultCode_UserNoExist = "1003";
	/*验证码发送失败*/
	public static final String ResultCode_CheckCodeSendFailed = "1004";
	/*验证码错误*/
	public static final String ResultCode_CheckCodeError = "1005";
	public static final String ResultCode_PasswordError = "1006";
	/*房屋绑定失败*/
	public static final String ResultCode_HouseBindingError = "1008";
	/**
	 * Result code, distinct from BizCode_AddCarInfo ("1011"), which is the request code for the
	 * same action.
	 */
	public static final String ResultCode_AddCarInfoError = "1009";
	/*已签到，不可再签*/
	public static final String ResultCode_HasSigned = "1010";
	
	
	/*今天已经摇号领券，不可再领*/
	public static final String ResultCode_HasGotShakIngDiscount = "1021";
	
	/*已经分享过，不可再分享*/
	public static final String ResultCode_HasBeenShared = "1011";
	/*小豆个数不足*/
	public static final String ResultCode_CalnonorCountLessError = "1040";
	
	/*缴费接口出错*/
	public static final String ResultCode_CommitPaymentError = "1031";
	
	/*请求太频繁*/
	public static final String ResultCode_FrequentRequest = "4040";
	/*系统错误*/
	public static final String ResultCode_SystemError = "4000";
	/*参数错误*/
	public static final String ResultCode_ParamsError = "9000";
	
	/**
	 * 用户相关的接口
	 */
	public static final String BizCode_Login = "1001";//登录
	/**
	 * Sent as "bizCode" by Parameters.getJson, so each value must match what the server expects
	 * exactly; matching is by string, not number.
	 */
	public static final String BizCode_Register = "1002";//注册
	public static final String BizCode_UpdatePassword = "1004";//更改密码
	public static final String BizCode_RetrievePassword = "1005";//找回密码
	public static final String BizCode_GetUserInfo = "1006";//获取用户信息
	public static final String BizCode_UserInfoUpate = "1007";//用户信息更改
	
	public static final String BizCode_BindingHouse = "1008";//绑定房屋信息
	public static final String BizCode_AddCarInfo = "1011";//添加车辆位置信息
	/**
	 * The values in this group are not in declaration order ("1011" comes before "1009"), so
	 * search by name rather than assume a sequence.
	 */
	public static final String BizCode_GetPaymentInfo = "1009"; //物业信息
	public static final String BizCode_GetVillageInfo = "1010"; //获取可绑定小区列表信息
	public static final String BizCode_GetNoPayParkingFeeInfo = "1012"; //获取未缴纳停车信息
	public static final String BizCode_GetNoPayHeatingingFeeInfo = "1013"; //获取未缴纳采暖信息
	public static final String BizCode_ConfirmOrderInfo = "1014"; //确认缴费信息
	public static final String BizCode_GetAllNoPayInfo = "1015"; //获取停车费采暖费信息
	
	/*签到*/
	public static final String BizCode_SignCode = "1016";
	
	
	/**
	 * The same string as ResultCode_CommitPaymentError, which PropertyHttpCallback counts as a
	 * success result.
	 */
	public static final String BizCode_GetCheckCode = "1031";//获取验证码
	public static final String BizCode_IsCheckCode = "1036";//验证验证码是否正确
	public static final String BizCode_UserIsExist = "1035";//验证用户是否存在
	
	
	
	
	
	/**
	 * 洗车相关的接口
	 */
	public static final String BizCode_CarWashStep1 = "3030";  //第一步
	public static final String BizCode_CarWashStep2 = "3031";  //第二步
	public static final String BizCode_CarWashJudge = "3033";  //洗车校验
	/**
	 * Spelled with an upper-case prefix, unlike its neighbours; references must use this exact
	 * name.
	 */
	public static final String BIZCODE_CancelWashCar = "3034";  //取消订单
	public static final String BizCode_CarWashOrderState = "3035";  //洗车订单状态
	public static final String BizCode_CarWashOrderDetail = "3036";    //洗车订单详情
	
	/**
	 * 保洁相关的接口
	 */
	public static final String BizCode_CleaningTypeInfo = "3040";  //获取清洁门类信息
	public static final String BizCode_SaveCleaningOrderInfo = "3041";  //保存保洁订单信息
	public static final String BizCode_CancelCleanOrder = "3045";  //取消保洁订单信息
	/**
	 * "3044" is checked before an order is saved with "3041", and cancelling uses "3045".
	 */
	public static final String BizCode_CommitCleanJudge = "3044";  //下单验证
	
	public static final String BizCode_CleaningOrderState = "3046";  //保洁订单状态
	public static final String BizCode_CleaningOrderDetail = "3047";    //保洁订单详情
	
	/**
	 * 物业相关的接口
	 */
	public static final String BizCode_GetPropertyList = "2016";  //获取物业列表
	/**
	 * Used by MsgFragment.getPropertyOrder, whose reply must hold the fee_* fields that fragment
	 * copies into extras.
	 */
	public static final String BizCode_GetPropertyDetail = "2018";  //获取物业详情
	
	/**
	 * 报修相关的接口
	 */
	public static final String BizCode_GetRepairList = "2010";  //获取报修列表
	/**
	 * A list code, detail code, submit code, confirm code and pre-confirm check code, in the same
	 * pattern as the complaint group below.
	 */
	public static final String BizCode_GetRepairDetails = "2011";  //获取报修详情
	public static final String BizCode_CommitRepair = "2012";  //报修单提交
	public static final String BizCode_ConfirmRepairFinish = "2013";//确认报修已完成
	public static final String BizCode_ConfirmRepairJudge = "2014";  //提交完成前校验
	
	
	/**	 
	 * 投诉相关的接口
	 */
	public static final String BizCode_GetComplaintList = "2020";  //获取投诉列表
	/**
	 * Follows the repair group pattern one step higher: list, details, submit, confirm and check.
	 */
	public static final String BizCode_GetComplaintInfo = "2021";  //获取投诉详情
	public static final String BizCode_CommitComplaint = "2022";  //提交投诉信息
	public static final String BizCode_ConfirmFinishComplaint = "2023";//确认投诉已完成
	public static final String BizCode_ConfirmComplaintJudge = "2024";  //确认投诉已完成校验
	
	/**	 
	 * 摇一摇
	 */
	public static final String BizCode_ShakingGetOrder = "3011";//摇一摇获取订单
	public static final String BizCode_ShakingGetDiscount = "3010";//摇一摇获取优惠券
	
	/**	 
	 * 福利相关
	 */
	public static final String BizCode_BusinessSharedInfo = "3001";
	public static final String BizCode_BusinessGetCalnonor = "3002";
	
	/**
	 *业务 相关
	 */
	public static final String BizCode_ServiceTypeInfo = "3020"; // 获取服务类型信息
	/**
	 * The reply to "3020" gives the service type that this request takes as input.
	 */
	public static final String BizCode_GetServiceInfo = "3021"; // 根据服务类型获取服务网点信息
	
	/**
	 * 公告，消息
	 */
	public static final String BizCode_GetNoticeList = "1100"; // 获取公告列表
	/**
	 * MsgFragment's list request passes its business code as a literal instead of a constant from
	 * this class.
	 */
	public static final String BizCode_GetNoticeDetails = "1101"; // 获取公告详情
	public static final String BizCode_GetCalnonorRecord = "1111"; // 小豆获取、使用记录信息
	
	
	/*获取版本信息*/
	public static final String BizCode_GetVersionInfo = "5001";
	/*获取广告状态*/
	public static final String BizCode_GetBanner = "5003";
	
	
	/*意见反馈信息*/
	public static final String BizCode_AddFeedback = "5002";
	

	/**
	 * Both type-list codes are in the "50xx" range with the version, banner and feedback codes.
	 */
	public static final String BizCode_GetRepairTypes = "5010";
	
	public static final String BizCode_GetComplaintTypes = "5011";
	
	
	/*退款*/
	public static final String BizCode_Refund = "3099";
	/**
	 * The "3098"/"3099" pair sits just below BizCode_InsertJPushID ("3100").
	 */
	public static final String BizCode_Get_Coin = "3098";
	
	
	
	public static final String BizCode_InsertJPushID = "3100";
	
	/*洗车单价*/
	public static final String BizCode_CarWash_Unit_price = "5004";
	
	/**
	 * 服务接口的URL
	 */
	public static final String Url = "http://203.0.113.10:8080/HomeService/dataService.html";

	
	/**
	 * 图片上传的URL
	 */
	public static final String UploadUrl = "http://203.0.113.10:8080/HomeService/uploadFile.html";
	
	
	/**
	 * gage服务器
	 */
	public static final String NETWORK_IP = "networkIp";
	/**
	 * Plain key strings with mixed casing. Lookups are case-sensitive, so any reader must use
	 * these constants and not retype the text.
	 */
	public static final String CONNECT_STATUS = "connectStatus";
	public static final String CONNECT_PORT = "connectPort";
	public static final String DEVICE_INFO = "deviceinfo";
	public static final String BINDING_PHONE_INFO = "bindingphoneinfo";
	/*路灯*/
	public static final String DEVICE_STATUS = "devicestatus";
	public static final String STATUS = "status";
	public static final String NAME = "name";
	
	/**
	 * The constant name is spelled PARAMTER; the value it holds is spelled normally.
	 */
	public static final String PARAMTER_CONFIG = "parameterconfig";
	
	
	public static final String ERROR_TYPE = "errorType";
	public static final String PHONE_NUMBER = "phoneNumber";
		
	/*路灯GAGE*/
	public static final String DATA_COLLECTION = "datacollection";
	/**
	 * Field names for one reading record. Each must equal the key used by the servlet endpoints
	 * below.
	 */
	public static final String SOLAR_SN = "solarSn";
	public static final String SENSOR_TYPE = "sensorType";
	public static final String INSIDE_TEMPERATURE = "insideTemperature";
	public static final String INSIDE_HUMIDITY = "insideHumidity";
	public static final String TOTAL_ELEC = "totalElec";            // 累积耗电
	public static final String TOTAL_CHARGE = "totalCharge";        // 累积充电
	public static final String ILLUMINANCE = "illuminance";
	public static final String HEATING_STATUS = "heatingStatus";
	public static final String HEATING_TEMPERATURE = "heatingTemperature"; 
	public static final String PM = "pm";
	public static final String ZIGBEE_DEVICE_INFO = "zigbeedeviceinfo";
	public static final String ADDRESS = "address";
	public static final String WATER_GAGE = "waterGage";
    public static final String WATER_TEMPERATURE = "waterTemperature";
    public static final String WATER_GAGE_ALARM = "waterGageAlarm";
    public static final String OUTSIDE_TEMPERATURE = "outsideTemperature";
    public static final String OUTSIDE_HUMIDITY = "outsideHumidity";
    public static final String UPLOAD_TIME = "uploadTime";
    public static final String TABLE_NAME = "tableName";

    
    /*获取最新一条的GAGE值*/
    public static final String GAGE_URL = "http://203.0.113.10:8080/CalnoNorServlet/GetRecentGage";
    
    /**
     * These servlet URLs and the service URLs above all repeat the host in full. None is built
     * from a shared base, so moving the server means editing every URL constant.
     */
    public static final String GETALL_URL = "http://203.0.113.10:8080/CalnoNorServlet/GetAll";
    public static final String INSERT_URL = "http://203.0.113.10:8080/CalnoNorServlet/Insert";
    public static final String SEARCH_URL = "http://203.0.113.10:8080/CalnoNorServlet/Search";
    
    /**
     * Notify callback addresses, one for each paid service: property, car wash and cleaning.
     */
    public static final String CallbackUrl_Property = "http://203.0.113.10:8080/HomeService/Alipay/notify_url.jsp";
	public static final String CallbackUrl_Carwash = "http://203.0.113.10:8080/HomeService/Alipay/notify_carWashing.jsp";

	
	public static final String CallbackUrl_Clean = "http://203.0.113.10:8080/HomeService/Alipay/notify_clean.jsp";
	
	
}

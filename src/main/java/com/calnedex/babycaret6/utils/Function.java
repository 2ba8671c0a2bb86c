/*
 * Numeric command codes for the server protocol, grouped by module: login, users, devices,
 * contacts, schools, SMS, fences, settings, alarms, messages, pushes and broadcasts. Fields in an
 * interface are implicitly public static final, so the repeated modifiers change nothing, and a
 * class implementing Function can use the names unqualified. Codes are not unique across groups:
 * several names share one value. A switch over a received code therefore cannot list both names as
 * case labels, and the meaning of such a value depends on which exchange it arrives in.
 */
package com.calnedex.babycaret6.utils;

/**
 * 指令编号
 */
public interface Function
{
	/**
	 * 应用模块
	 */
	// 子系统编号
	public static final int SUBSYSTEM_T6 = 1000;// T6.

	/**
	 * 指令
	 */
	// 登录模块
	public static final int USER_REGISTER_CODE = 1010;// 验证码
	/**
	 * The unprefixed login codes step by 10 from 1010 to 1070. They are separate from the
	 * FUNC_USER_ codes below.
	 */
	public static final int USER_REGISTER = 1020;// 注册
	public static final int USER_LOGIN = 1030;// 登录
	public static final int USER_FORGET_PWD_CODE = 1040;// 忘记密码
	public static final int USER_FORGOT_PASSWD = 1050;// 忘记密码
	public static final int USER_MODIFY = 1060;// 修改密码
	public static final int USER_LOGOUT = 1070;// 注销
	
	// 用户管理模块
	public static final int FUNC_USER_REGISTER = 1100;// 用户注册
	/**
	 * FUNC_USER_ codes run in steps of one from 1100 to 1106. Every FUNC_ block follows the same
	 * pattern, for example 1201–1204 and 1301–1317.
	 */
	public static final int FUNC_USER_LOGIN = 1101;// 用户登录
	public static final int FUNC_USER_LOGOUT = 1102;// 用户退出
	public static final int FUNC_USER_PROFILE = 1103;// 用户资料修改
	public static final int FUNC_USER_GET_PASSWD = 1104;// 获取密码
	public static final int FUNC_USER_CODE = 1105;// 验证码
	public static final int FUNC_FORGET_CODE = 1106;// 忘记密码验证码
	
	// 设备管理模块
	public static final int DEVICE_ADD = 1110;// 添加手表
	public static final int DEVICE_DEL = 1120;// 删除手表
	public static final int DEVICE_MODIFY = 1130;// 修改手表详细资料
	public static final int DEVICE_QUERY = 1140;// 查询手表资料
	
	// 应用模块
	public static final int APP_ROOT_ADD_USER = 1205;// 添加家长终端
	public static final int APP_ROOT_DEL_USER = 1210;// 删除家长终端
	public static final int APP_ROOT_TRANSFER = 1211;// 转移家长权限
	public static final int APP_GET_CUR_LOCATION = 1215;// 实时定位
	public static final int APP_GET_INFOCENTER = 1220;// 获取信息中心
	public static final int APP_LISTEN = 1225;// 环境监听
	public static final int APP_CAMERA = 1230;// 远程拍照
	public static final int APP_GET_WATCH = 1235;// 手表信息获取
	public static final int APP_SET_WATCH = 1240;// 手表任务下载
	public static final int APP_GET_AUDIO_LIST = 1245;// 获取音频列表
	public static final int APP_GET_AUDIO = 1250;// 获取音频
	public static final int APP_SET_PORTRAIT = 1255;// 设置手表头像
	public static final int APP_GET_PORTRAIT = 1260;// 读取手表头像
	public static final int APP_QUERY_USER = 1263;// 家长终端查询
	public static  final int APP_GET_PHOTO = 1266;//获取照片
	public static final int APP_GET_PHOTO_LIST = 1267;//获取照片列表
	public static final int APP_FIND_WATCH = 1270;// 手表寻找
	public static final int APP_REBOOT_WATCH = 1272;// 手表重启
	public static final int APP_POWEROFF_WATCH = 1275;// 手表关机
	public static final int APP_GET_LOCATION_LIST = 1280;// 轨迹查询
	public static final int APP_SEND_AUDIO = 1290;// 发送音频
	public static final int APP_VERSION_UPGRADE = 1295;//手表远程升级
	/**
	 * The value 1840 is also held by APP_DEL_DEVICE_ACK, PUSH_DEVICE_PHOTO and
	 * DEVICE_SMS_QUERY_ACK. A received 1840 alone does not tell which of the four was meant.
	 */
	public static final int APP_ADD_USER_ACK = 1840;// 添加家长终端应答
	public static final int APP_DEL_DEVICE_ACK = 1840;// 删除手表应答

	//联系人管理模块
	public static final int FUNC_CONTACT_ADD = 1201;//新增联系人
	public static final int FUNC_CONTACT_DEL = 1202;//删除联系人
	public static final int FUNC_CONTACT_MODIFY = 1203;//修改联系人
	public static final int FUNC_CONTACT_QUERY = 1204;//联系人列表查询
	public static final int CONTACT_ADD = 1300;//新增联系人
	/**
	 * 1310 is the same value as FUNC_DEVICE_TALK.
	 */
	public static final int CONTACT_DEL = 1310;//删除联系人
	public static final int CONTACT_MODIFY = 1320;//修改联系人
	public static final int CONTACT_QUERY = 1330;//联系人列表查询
	/**
	 * 1305 is the same value as FUNC_DEVICE_ADD_OTHER in the device block.
	 */
	public static final int DEVICE_ADD_USER = 1305;//添加手表
	
	//学校模块
	public static final int FUNC_SCHOOL_ADD = 1401;//新建学校
	public static final int FUNC_SCHOOL_DEL = 1402;//删除学校
	public static final int FUNC_SCHOOL_MODIFY = 1403;//修改学校资料
	public static final int FUNC_SCHOOL_QUERY = 1404;//学校列表

	//短信公共模块
	public static final int FUNC_SMS_QUERY = 1701;//查询短信列表
	
	/**
	 * 1400 sits directly below the school codes 1401–1404 but belongs to the SMS group.
	 */
	public static final int SMS_QUERY_LIST = 1400;//查询短信列表
	public static final int SMS_SETTING = 1410;//设置短信参数
	public static final int SMS_QUERY = 1420;//查询短信参数
	
	//围栏模块
	public static final int FUNC_FENCE_ADD = 1501;//新建围栏
	public static final int FUNC_FENCE_DEL = 1502;//删除围栏
	public static final int FUNC_FENCE_MODIFY = 1503;//修改围栏
	public static final int FUNC_FENCE_QUERY = 1504;//查询围栏

	public static final int FENCE_ADD = 1600;//新建围栏
	public static final int FENCE_DEL = 1610;//删除围栏
	public static final int FENCE_MODIFY = 1620;//修改围栏
	public static final int FENCE_QUERY = 1630;//查询围栏
	
	//设置模块
	public static final int FUNC_SETTING_ADD = 1601;//新建设置
	public static final int FUNC_SETTING__DEL = 1602;//删除设置
	public static final int FUNC_SETTING__MODIFY = 1603;//修改设置
	public static final int FUNC_SETTING__QUERY = 1604;//查询设置
	
	//闹钟模块
	public static final int FUNC_ALARM__ADD = 1801;//新建闹钟
	public static final int FUNC_ALARM__DEL = 1802;//删除闹钟
	public static final int FUNC_ALARM__MODIFY = 1803;//修改闹钟
	public static final int FUNC_ALARM__QUERY = 1804;//查询闹钟

	/**
	 * The unprefixed alarm codes 1500 and 1510 sit next to the fence codes 1501–1504, not next to
	 * the FUNC_ALARM__ codes at 1801–1804.
	 */
	public static final int ALARM_MODIFY = 1500;//修改闹钟
	public static final int ALARM_QUERY = 1510;//查询闹钟

	//设备管理模块
	public static final int FUNC_DEVICE_ADD = 1301;//添加设备
	public static final int FUNC_DEVICE_DEL = 1302;//删除设备
	public static final int FUNC_DEVICE_MODIFY = 1303;//修改设备
	public static final int FUNC_DEVICE_QUERY = 1304;//设备列表查询
	public static final int FUNC_DEVICE_ADD_OTHER = 1305;//设备添加 通知其他手机用户
	public static final int FUNC_DEVICE_CALL = 1306;//设备 回拨电话
	public static final int FUNC_DEVICE_PHOTO = 1307;//设备 拍照
	public static final int FUNC_DEVICE_SET_QUERY = 1308; //设备 设置查询
	public static final int FUNC_DEVICE_SET_UPDATE = 1309; //设备 设置更新
	public static final int FUNC_DEVICE_TALK = 1310;//设备 手机与手表对讲
	public static final int FUNC_DEVICE_FIND = 1311;//设备 查找设备
	public static final int FUNC_DEVICE_RESTART = 1312;//设备 手表重启/关机
	public static final int FUNC_DEVICE_CLOSE = 1313;//设备 关闭拍照/录音账号
	public static final int FUNC_DEVICE_PHOTO_QUERY = 1314;//设备 照片查询
	public static final int FUNC_DEVICE_LOCUS = 1315;//设备 轨迹查询
	public static final int FUNC_DEVICE_MANAGER = 1316;// 手表信息获取
	public static final int FUNC_DEVICE_LOCATION = 1317;// 实时定位

	//消息模块
	public static final int FUNC_SMS_DEL = 1707;//删除消息
	public static final int FUNC_MESSAGE_CHECK = 1708;//查询消息
	public static final int FUNC_MESSAGE_SET = 1709;//设置消息
	/**
	 * 1710 is shared with DEVICE_LOCATION and BROADCAST_GREETING_MSG.
	 */
	public static final int FUNC_MESSAGE_QUERY = 1710;//查询消息
	public static final int FUNC_PHOTO_SHOOT_DOWNLOAD= 1711;//手表拍照下载
	
	//告警推送模块
	public static final int PUSH_SOS_ALARM = 1800;//SOS报警器推送
	public static final int PUSH_POWER_ALARM = 1805;//电量告警器推送
	public static final int PUSH_DROP_ALARM = 1810;//摔倒告警器推送
	public static final int PUSH_PICKUP_ALARM = 1815;//暴力拆卸告警器推送
	/**
	 * 1830 is the same value as PUSH_DEVICE_AUDIO.
	 */
	public static final int DEVICE_CAMERA_ACK = 1830;//拍照命令应答
	public static final int PUSH_SMS_FEE = 1850;//手表上报短信余额和流量

	//Push模块
	public static final int PUSH_FENCE_ALARM = 1820;//电子围栏告警推送
	public static final int PUSH_DEVICE_AUDIO = 1830;//语音发送推送
	public static final int PUSH_DEVICE_PHOTO = 1840;//拍照推送（其他终端）
	public static final int PUSH_ROOT_TRANSFER = 1860;//转移家长权限推送
	/**
	 * 1870 is the same value as APP_ROOT_TRANSFER_MSG.
	 */
	public static final int PUSH_ROOT_DEL_DEVICE = 1870;//删除家长终端推送
	public static final int PUSH_ROOT_ADD_USER = 1880;//添加家长终端推送
	
	//设备公共模块
	public static final int DEVICE_LOCATION = 1710;//定位
	public static final int DEVICE_CHAT = 1820;//设备发送语音消息
	public static final int DEVICE_SMS_QUERY_ACK = 1840;//查询应答
	
	//推送消息
	public static final int FUNC_PHOTO_UPLOAD = 1703;//照片上传
	public static final int FUNC_PHOTO_DOWNLOAD = 1704;//照片下载
	public static final int FUNC_VOICE_UPLOAD = 1705;//语音上传
	public static final int FUNC_VOICE_DOWNLOAD = 1706;//语音下载
	/**
	 * The version query (1702) is declared after 1703–1706, so this block is not in numeric order.
	 */
	public static final int FUNC_VERSION_QUERY = 1702;//版本查询
	
	//广播模块
	public static final int BROADCAST_DEVICE_ON_OFF_LINE = 1700;// 设备上下线广播
	public static final int BROADCAST_URGENT_MSG = 1720;// 个人应急消息
	public static final int BROADCAST_GREETING_MSG = 1710;// 问候消息
	public static final int BROADCAST_MAINTENANCE_MSG = 1730;// 维保消息
	public static final int APP_ROOT_TRANSFER_MSG = 1870;// 消息-转移家长权限
}

/*
 * Represents one chat message tied to a device, in text, image or voice form; it extends JsonBase
 * and is Serializable. Three constructors build the text, image and voice forms, and each one
 * formats the given Date into the date string. The no-argument form leaves everything unset for
 * setters. Some setters also update other fields: setContent also sets message, setmsgType parses
 * into type, and setIsSend turns "1" or "0" into the Boolean flag. The constants name the numbers
 * that the type and state fields hold.
 */
package com.calnedex.babycaret6.bean;

import com.dratara.jsom.JsonBase;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Gps_Message extends JsonBase implements Serializable{

	private String 		msg_id;
	private String      imei;			//该消息绑定的设备
	private Integer 	type; 			//消息的类型  0 文字消息  1 图片消息 2 表情消息 3语音消息
	private String      fromUserName;   //发送消息的人的名字
	private String 		message; 		//消息的内容
	/**
	 * content and message are kept equal by setContent and by the text and voice constructors;
	 * setMessage changes message alone.
	 */
	private String      content;
	private String      voice_length;   //语音消息使用
	private String      FileName;       //语音消息使用
	private String      NetUrl;
	private String 		to;
	private String 		date; 			//消息发送的日期
	private String      send_time;      //消息的时间
	/**
	 * getFromUserAvatar and setFromUserAvatar read and write this field.
	 */
	private String      img;
	/**
	 * The Date that the constructors format into date.
	 */
	private Date        time;
	private Integer 	state; 			//成功、失败、发送中
	private String 		toUserName;
	private String      toUserAvatar;
	/**
	 * isSend and isRead are Booleans that may be null; unboxing a null one in a condition throws
	 * NullPointerException.
	 */
	private Boolean     isSend;         //是否为己方发送的消息
	private Boolean     sendSucces;
	private Boolean     isRead;
	private String      LocalUrl;
	private String      isCome;
	/**
	 * A String field separate from the Boolean isRead; each has its own accessors, and setting one
	 * leaves the other unchanged.
	 */
	private String      isread;
	private String      msgType;
	/**
	 * A primitive, so it defaults to 0 rather than null.
	 */
	private int         date_len;
	private ImageMessageBody ImageBody;	//图片比消息也使用对象
	
	
	/**
	 * Values for type; for example setmsgType("3") stores 3, which is MSG_TYPE_VOICE.
	 */
	public static final int MSG_TYPE_TEXT 		= 	0;
	public static final int MSG_TYPE_PHOTO 	    = 	1;
	public static final int MSG_TYPE_FACE 		= 	2;
	public static final int MSG_TYPE_VOICE 		= 	3;
	/**
	 * Values for state: success is 1, sending is 0 and failure is negative.
	 */
	public static final int MSG_STATE_SUCCESS 	= 	1;
	public static final int MSG_STATE_FAIL 		= 	-1;
	public static final int MSG_STATE_SENDING 	= 	0;
	
	private String      source;
	private String      tx_state;
	private String      id;
	
	
	
	/**
	 * 文字消息使用这个构造函数
	 * @param type
	 * @param state
	 * @param fromUserName
	 * @param img
	 * @param toUserName
	 * @param toUserAvatar
	 * @param content
	 * @param isSend
	 * @param sendSucces
	 * @param time
	 */
	public Gps_Message(Integer type, Integer state, String fromUserName, String img, String toUserName,
			String toUserAvatar, String content,
			 Boolean isSend, Boolean sendSucces,
			Date time)
	{
		super();
		this.type               = type;
		this.state              = state;
		this.fromUserName       = fromUserName;
		this.img                = img;
		this.toUserName         = toUserName;
		this.toUserAvatar       = toUserAvatar;
		this.content            = content;
		// Mirrors the text into message so that getContent and getMessage return the same value.
		this.message            = content;
		this.isSend             = isSend;
		this.sendSucces         = sendSucces;
		this.time               = time;
		// The pattern puts two spaces between the date and the time, and the hour uses 24-hour
		// form, so 9:05 in the evening ends in "21:05"; time must not be null, because it is
		// formatted here.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		this.date               = mSimpleDateFormat.format(time);
	}

	
	/**
	 * 图片消息使用这个构造函数
	 * @param type
	 * @param state
	 * @param fromUserName
	 * @param img
	 * @param toUserName
	 * @param toUserAvatar
	 * @param ImageBody
	 * @param LocalUrl
	 * @param isSend
	 * @param sendSucces
	 * @param time
	 */
	public Gps_Message(Integer type, Integer state, String fromUserName, String img, 
			String toUserName,
			String toUserAvatar, ImageMessageBody ImageBody,
			String LocalUrl, Boolean isSend,
			Boolean sendSucces, Date time)
	{
		super();
		this.type               = type;
		this.state              = state;
		this.fromUserName       = fromUserName;
		this.img                = img;
		this.toUserName         = toUserName;
		this.toUserAvatar       = toUserAvatar;
		// The image form sets ImageBody and LocalUrl but leaves content and message null.
		this.ImageBody          = ImageBody;
		this.LocalUrl           = LocalUrl;
		this.isSend             = isSend;
		this.sendSucces         = sendSucces;
		this.time               = time;
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		this.date               = mSimpleDateFormat.format(time);
	}
	
	
	
	
	/**
	 * 语音消息使用这个构造函数
	 * @param type
	 * @param state
	 * @param fromUserName
	 * @param img
	 * @param toUserName
	 * @param toUserAvatar
	 * @param content
	 * @param voice_length
	 * @param LocalUrl
	 * @param isSend
	 * @param isRead
	 * @param sendSucces
	 * @param time
	 */
	public Gps_Message(Integer type, Integer state, String fromUserName, String img, 
			        String toUserName,String toUserAvatar, String content,
			        String voice_length,
					String LocalUrl, Boolean isSend, 
					Boolean isRead, Boolean sendSucces,
					Date time)
	{
		super();
		this.type               = type;
		this.state              = state;
		this.fromUserName       = fromUserName;
		this.img                = img;
		this.toUserName         = toUserName;
		this.toUserAvatar       = toUserAvatar;
		this.content        	= content;
		this.message        	= content;
		this.voice_length       = voice_length;
		this.LocalUrl           = LocalUrl;
		this.isSend             = isSend;
		this.sendSucces         = sendSucces;
		this.time               = time;
		// Of the three filled constructors, only the voice form sets isRead.
		this.isRead             = isRead;
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		this.date               = mSimpleDateFormat.format(time);
	}
	/**
	 * All object fields start null and date_len starts at 0.
	 */
	public Gps_Message()
	{
		super();
	}
	public String getContent()
	{
		return content;
	}
	public String getDate()
	{
		return date;
	}
	public String getFileName()
	{
		return FileName;
	}
	public String getFromUserAvatar()
	{
		return img;
	}
	public String getFromUserName()
	{
		return fromUserName;
	}
	public String getId()
	{
		return id;
	}
	public ImageMessageBody getImageBody()
	{
		return ImageBody;
	}
	public String getImei()
	{
		return imei;
	}
	public String getIsCome()
	{
		return isCome;
	}
	public Boolean getIsRead()
	{
		return isRead;
	}
	public Boolean getIsSend()
	{
		return isSend;
	}
	public String getIsread()
	{
		return isread;
	}
	public String getLocalUrl()
	{
		// In TVoiceListener, whether this path exists decides between playing at once and
		// downloading first.
		return LocalUrl;
	}
	public String getMessage()
	{
		return message;
	}
	public String getMsg_id()
	{
		return msg_id;
	}
	public String getNetUrl()
	{
		return NetUrl;
	}
	public Boolean getSendSucces()
	{
		return sendSucces;
	}
	public String getSend_time()
	{
		return send_time;
	}
	public String getSource()
	{
		return source;
	}
	public Integer getState()
	{
		return state;
	}
	public Date getTime()
	{
		return time;
	}
	public String getTo()
	{
		return to;
	}
	public String getToUserAvatar()
	{
		return toUserAvatar;
	}
	public String getToUserName()
	{
		return toUserName;
	}
	public String getTx_state()
	{
		return tx_state;
	}
	/**
	 * Returns an Integer, so comparing it with an int unboxes it and throws NullPointerException
	 * when it is null.
	 */
	public Integer getType()
	{
		return type;
	}
	public String getVoice_length()
	{
		return voice_length;
	}
	public String getmsgType()
	{
		return msgType;
	}
	public void setContent(String content)
	{
		this.content = content;
		this.message = content;
	}
	public void setDate(String date)
	{
		this.date = date;
	}
	public void setFileName(String fileName)
	{
		FileName = fileName;
	}
	public void setFromUserAvatar(String avatar)
	{
		this.img = avatar;
	}
	public void setFromUserName(String fromUserName)
	{
		this.fromUserName = fromUserName;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public void setImageBody(ImageMessageBody imageBody)
	{
		ImageBody = imageBody;
	}
	public void setImei(String imei)
	{
		this.imei = imei;
	}
	public void setIsCome(String isCome)
	{
		this.isCome = isCome;
	}
	public void setIsRead(Boolean isRead)
	{
		this.isRead = isRead;
	}
	public void setIsSend(String isSend)
	{
		// Takes a String although getIsSend returns a Boolean; only "1" and "0" change the flag,
		// any other text keeps the previous value, and a null argument throws NullPointerException
		// at equals.
		if (isSend.equals("1"))
		{
			this.isSend = true;
		}
		if (isSend.equals("0"))
		{
			this.isSend = false;
		}
	}
	public void setIsread(String isread)
	{
		this.isread = isread;
	}
	public void setLocalUrl(String localUrl)
	{
		LocalUrl = localUrl;
	}
	public void setMessage(String message)
	{
		// Changes message only, so afterwards content may differ from it.
		this.message = message;
	}
	public void setMsg_id(String msg_id)
	{
		this.msg_id = msg_id;
	}
	public void setNetUrl(String netUrl)
	{
		NetUrl = netUrl;
	}
	public void setSendSucces(Boolean sendSucces)
	{
		this.sendSucces = sendSucces;
	}
	public void setSend_time(String send_time)
	{
		this.send_time = send_time;
	}
	public void setSource(String source)
	{
		this.source = source;
	}
	public void setState(Integer state)
	{
		this.state = state;
	}
	public void setTime(Date time)
	{
		// date is not recomputed, so call setDate as well to keep the two matching.
		this.time = time;
	}
	public void setTo(String to)
	{
		this.to = to;
	}
	public void setToUserAvatar(String toUserAvatar)
	{
		this.toUserAvatar = toUserAvatar;
	}
	public void setToUserName(String toUserName)
	{
		this.toUserName = toUserName;
	}
	public void setTx_state(String tx_state)
	{
		this.tx_state = tx_state;
	}
	public void setType(Integer type)
	{
		this.type = type;
	}
	public void setVoice_length(String voice_length)
	{
		this.voice_length = voice_length;
	}
	public void setmsgType(String msgType)
	{
		this.msgType = msgType;
		// msgType is stored before parsing, so a non-numeric or null value leaves msgType updated,
		// keeps the old type and throws NumberFormatException.
		this.type = Integer.parseInt(msgType);
	}


	public int getDate_len()
	{
		return date_len;
	}


	public void setDate_len(int date_len)
	{
		this.date_len = date_len;
	}


	
	
}

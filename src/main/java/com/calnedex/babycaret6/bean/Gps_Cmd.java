/*
 * Carries a device's settings and command switches as strings: ower_user, call_back_num, phone,
 * msg, imei, serial_num, url, ip, port, language and zone, the time values, the cmd_ switches and
 * keypad. It extends JsonBase and is Serializable. Every field has a plain getter and setter with
 * no checks or conversion. The long constructor fills only the time fields, the cmd_ fields and
 * keypad; the other fields are left null for setters to fill.
 */
package com.calnedex.babycaret6.bean;

import com.dratara.jsom.JsonBase;

import java.io.Serializable;

public class Gps_Cmd extends JsonBase implements Serializable{
	/**
	 * Every field is a String, so numbers such as port, and on/off switches, are held as text and
	 * are not parsed here.
	 */
	private String ower_user;
	private String call_back_num;
	private String phone;
	private String msg;
	private String imei;
	private String serial_num;
	private String url;
	private String ip;
	private String port;
	private String language;
	private String zone;
	/**
	 * The four time fields are stored exactly as given; this class never checks their format.
	 */
	private String disable_time;
	private String on_time;
	private String off_time;
	private String show_time;
	/**
	 * The cmd_ values are stored as given; nothing in this class reads or interprets them.
	 */
	private String cmd_answer;
	private String cmd_call_position;
	private String cmd_call_somatosensory;
	private String cmd_reserve_power;
	private String cmd_disable_work;
	private String cmd_time_on_off;
	private String cmd_reject_strange;
	private String cmd_prevent_shedding;
	private String cmd_incomming_ring;
	private String cmd_incomming_vibration;
	private String cmd_sms_ring;
	private String cmd_sms_vibration;
	
	
	/**
	 * Each accessor pair below returns or replaces the stored reference directly, with no
	 * validation.
	 */
	public String getOwer_user() {
		return ower_user;
	}
	public void setOwer_user(String ower_user) {
		this.ower_user = ower_user;
	}
	public String getCall_back_num() {
		return call_back_num;
	}
	public void setCall_back_num(String call_back_num) {
		this.call_back_num = call_back_num;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getSerial_num() {
		return serial_num;
	}
	public void setSerial_num(String serial_num) {
		this.serial_num = serial_num;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public String getDisable_time() {
		return disable_time;
	}
	public void setDisable_time(String disable_time) {
		this.disable_time = disable_time;
	}
	public String getOn_time() {
		return on_time;
	}
	public void setOn_time(String on_time) {
		this.on_time = on_time;
	}
	public String getOff_time() {
		return off_time;
	}
	public void setOff_time(String off_time) {
		this.off_time = off_time;
	}
	public String getShow_time() {
		return show_time;
	}
	public void setShow_time(String show_time) {
		this.show_time = show_time;
	}
	public String getCmd_answer() {
		return cmd_answer;
	}
	public void setCmd_answer(String cmd_answer) {
		this.cmd_answer = cmd_answer;
	}
	public String getCmd_call_position() {
		return cmd_call_position;
	}
	public void setCmd_call_position(String cmd_call_position) {
		this.cmd_call_position = cmd_call_position;
	}
	public String getCmd_call_somatosensory() {
		return cmd_call_somatosensory;
	}
	public void setCmd_call_somatosensory(String cmd_call_somatosensory) {
		this.cmd_call_somatosensory = cmd_call_somatosensory;
	}
	public String getCmd_reserve_power() {
		return cmd_reserve_power;
	}
	public void setCmd_reserve_power(String cmd_reserve_power) {
		this.cmd_reserve_power = cmd_reserve_power;
	}
	public String getCmd_disable_work() {
		return cmd_disable_work;
	}
	public void setCmd_disable_work(String cmd_disable_work) {
		this.cmd_disable_work = cmd_disable_work;
	}
	public String getCmd_time_on_off() {
		return cmd_time_on_off;
	}
	public void setCmd_time_on_off(String cmd_time_on_off) {
		this.cmd_time_on_off = cmd_time_on_off;
	}
	public String getCmd_reject_strange() {
		return cmd_reject_strange;
	}
	public void setCmd_reject_strange(String cmd_reject_strange) {
		this.cmd_reject_strange = cmd_reject_strange;
	}
	public String getCmd_prevent_shedding() {
		return cmd_prevent_shedding;
	}
	public void setCmd_prevent_shedding(String cmd_prevent_shedding) {
		this.cmd_prevent_shedding = cmd_prevent_shedding;
	}
	public String getCmd_incomming_ring() {
		return cmd_incomming_ring;
	}
	public void setCmd_incomming_ring(String cmd_incomming_ring) {
		this.cmd_incomming_ring = cmd_incomming_ring;
	}
	public String getCmd_sms_ring() {
		return cmd_sms_ring;
	}
	public void setCmd_sms_ring(String cmd_sms_ring) {
		this.cmd_sms_ring = cmd_sms_ring;
	}
	public String getCmd_sms_vibration() {
		return cmd_sms_vibration;
	}
	public void setCmd_sms_vibration(String cmd_sms_vibration) {
		this.cmd_sms_vibration = cmd_sms_vibration;
	}
	public String getCmd_incomming_vibration() {
		return cmd_incomming_vibration;
	}
	public void setCmd_incomming_vibration(String cmd_incomming_vibration) {
		this.cmd_incomming_vibration = cmd_incomming_vibration;
	}
	/**
	 * keypad's accessors come before its declaration, which Java allows for fields anywhere in the
	 * class body.
	 */
	public String getKeypad() {
		return keypad;
	}
	public void setKeypad(String keypad) {
		this.keypad = keypad;
	}
	/**
	 * Declared after the accessors but still set by the long constructor and, as a non-transient
	 * field, part of the serialized state.
	 */
	private String keypad;
	
	/**
	 * All arguments are positional Strings, so swapping two, such as on_time and off_time, still
	 * compiles and stores the values in the wrong fields.
	 */
	public Gps_Cmd(String disable_time, String on_time, String off_time,
			String show_time, String cmd_answer, String cmd_call_position,
			String cmd_call_somatosensory, String cmd_reserve_power,
			String cmd_disable_work, String cmd_time_on_off,
			String cmd_reject_strange, String cmd_prevent_shedding,
			String cmd_incomming_ring, String cmd_incomming_vibration,
			String cmd_sms_ring, String cmd_sms_vibration,
			String keypad) {
		super();
		this.disable_time = disable_time;
		this.on_time = on_time;
		this.off_time = off_time;
		this.show_time = show_time;
		this.cmd_answer = cmd_answer;
		this.cmd_call_position = cmd_call_position;
		this.cmd_call_somatosensory = cmd_call_somatosensory;
		this.cmd_reserve_power = cmd_reserve_power;
		this.cmd_disable_work = cmd_disable_work;
		this.cmd_time_on_off = cmd_time_on_off;
		this.cmd_reject_strange = cmd_reject_strange;
		this.cmd_prevent_shedding = cmd_prevent_shedding;
		this.cmd_incomming_ring = cmd_incomming_ring;
		this.cmd_incomming_vibration = cmd_incomming_vibration;
		this.cmd_sms_ring = cmd_sms_ring;
		this.cmd_sms_vibration = cmd_sms_vibration;
		this.keypad = keypad;
	}
	/**
	 * All fields start null.
	 */
	public Gps_Cmd() {
		super();
	}
	
	
	
}

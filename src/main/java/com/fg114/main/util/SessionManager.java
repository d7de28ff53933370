/*
 * Holds the app-wide session in one shared instance. The login flags, user, city and home-page
 * caches go through load and save, which store them as JSON strings under fixed preference keys.
 * Renaming a DTO's fields therefore changes how older stored data maps. The picture results,
 * upload type and common data are plain fields that start fresh with each process.
 */
package com.fg114.main.util;

import android.content.Context;

import com.fg114.main.app.data.CityInfo;
import com.fg114.main.service.dto.MainPageInfoPack5DTO;
import com.fg114.main.service.dto.QaMainPage2DTO;
import com.fg114.main.service.dto.QaUploadPicResultListDTO;
import com.fg114.main.service.dto.SoftwareCommonData;
import com.fg114.main.service.dto.UserInfoDTO;

/**
 * The session: the user and login state, the city and the cached home pages are kept as JSON in
 * the preferences (so they survive a restart); the picture channels live in memory only.
 */
public class SessionManager {

	private static final SessionManager instance = new SessionManager();

	// City used until the user picks one
	private static final CityInfo DEFAULT_CITY = new CityInfo("200000", "上海", "");

	// Pictures uploaded or picked, waiting for the screen that asked for them
	private QaUploadPicResultListDTO qaUploadPicResultListDTO;

	// Upload path of the picture screen: 1 native, 2 h5 (wap)
	private int picUploadType = 1;

	private final SoftwareCommonData softwareCommonData = new SoftwareCommonData();

	public static SessionManager getInstance() {
		return instance;
	}

	/** Logged in, with the user's info complete (nick name given). */
	public boolean isRealUserLogin(Context ctx) {
		// Both flags must be true: a logout clears both, and a half-finished login sets only
		// isRealUserLogin to false.
		return SharedprefUtil.getBoolean(ctx, "isUserLogin", false)
				&& SharedprefUtil.getBoolean(ctx, "isRealUserLogin", false);
	}

	/** Marks a login whose user info is still incomplete (false) or complete (true). */
	public void setIsRealUserLogin(Context ctx, boolean value) {
		SharedprefUtil.saveBoolean(ctx, "isRealUserLogin", value);
	}

	/** Logs in (a full login until setIsRealUserLogin(false) says otherwise) or out. */
	public void setIsUserLogin(Context ctx, boolean value) {
		// Call this before setIsRealUserLogin(false), since it overwrites that flag with the same
		// value.
		SharedprefUtil.saveBoolean(ctx, "isUserLogin", value);
		SharedprefUtil.saveBoolean(ctx, "isRealUserLogin", value);
	}

	/** The user; an empty UserInfoDTO when there is none. */
	public UserInfoDTO getUserInfo(Context ctx) {
		UserInfoDTO user = load(ctx, "userInfo", UserInfoDTO.class);
		// Never null, so callers can read the user's fields without a check.
		return user == null ? new UserInfoDTO() : user;
	}

	public void setUserInfo(Context ctx, UserInfoDTO userInfo) {
		// A null userInfo removes the key, so getUserInfo returns an empty user again.
		save(ctx, "userInfo", userInfo);
	}

	/** The chosen city, or the default city. */
	public CityInfo getCityInfo(Context ctx) {
		CityInfo city = load(ctx, "cityInfo", CityInfo.class);
		// Edits to a returned city are stored only through setCityInfo.
		return city == null ? DEFAULT_CITY : city;
	}

	public void setCityInfo(Context ctx, CityInfo cityInfo) {
		save(ctx, "cityInfo", cityInfo);
	}

	public QaMainPage2DTO getQaMainPageDTO() {
		// The caches use the application context, so they can be read and written without a
		// screen; the getters return null when nothing is stored.
		return load(ContextUtil.getContext(), "qaMainPageDTO", QaMainPage2DTO.class);
	}

	public void setQaMainPageDTO(QaMainPage2DTO dto) {
		save(ContextUtil.getContext(), "qaMainPageDTO", dto);
	}

	public MainPageInfoPack5DTO getMainPageInfoPackDTO() {
		return load(ContextUtil.getContext(), "mainPageInfoPackDTO", MainPageInfoPack5DTO.class);
	}

	public void setMainPageInfoPackDTO(MainPageInfoPack5DTO dto) {
		save(ContextUtil.getContext(), "mainPageInfoPackDTO", dto);
	}

	public QaUploadPicResultListDTO getQaUploadPicResultListDTO() {
		return qaUploadPicResultListDTO;
	}

	public void setQaUploadPicResultListDTO(QaUploadPicResultListDTO dto) {
		qaUploadPicResultListDTO = dto;
	}

	public int getPicUploadType(Context ctx) {
		// ctx is not used: the value lives only in memory and is back to 1 after a restart.
		return picUploadType;
	}

	public void setPicUploadType(Context ctx, int type) {
		picUploadType = type;
	}

	public SoftwareCommonData getSoftwareCommonData() {
		return softwareCommonData;
	}

	private static <T> T load(Context ctx, String key, Class<T> cls) {
		String json = SharedprefUtil.getString(ctx, key, null);
		// A key that was never saved gives null, which each getter turns into its own default or
		// passes on.
		return json == null ? null : JsonUtils.fromJson(json, cls);
	}

	private static void save(Context ctx, String key, Object value) {
		SharedprefUtil.saveString(ctx, key, value == null ? null : JsonUtils.toJson(value));
	}
}

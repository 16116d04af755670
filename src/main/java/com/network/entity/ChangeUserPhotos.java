/*
 * Request object for changing a user's avatar, whose values sit in public fields.
 */
package com.network.entity;

/**
 * 更改用户头像 实体类
 */
public class ChangeUserPhotos {
    public String vendor_id;        //供应商ID
    public String device_flag;           //APP标识
    public String mobile_phone;     //用户手机号
    public int user_id;              //用户ID
    public String user_photos;        //更改后的用户头像
    public String user_role;         //身份标识
    public String token;            //token

    
    public ChangeUserPhotos(){}
    /**
     * Fixes vendor_id and device_flag to constant strings. The argument photos is stored in
     * user_photos and type in user_role.
     */
    public ChangeUserPhotos(String phone,int userid,String photos,String type,String token){
        this.vendor_id="中国";
        this.device_flag="USER";
        this.mobile_phone=phone;
        this.user_id=userid;
        this.user_photos=photos;
        this.user_role=type;
        this.token=token;
    }
    /**
     * Copies all seven values unchanged, for callers that need a different vendor_id or
     * device_flag.
     */
    public ChangeUserPhotos(String vendor_id, String device_flag, String mobile_phone,
                           int user_id, String user_photos, String user_role, String token) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_photos = user_photos;
        this.user_role = user_role;
        this.token = token;
    }
}
